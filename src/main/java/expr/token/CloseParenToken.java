package expr.token;

/**
 * A token of this class represents a closing parenthesis.
 */
public final class CloseParenToken extends Token {

    /**
     * Type code 5 marks a closing parenthesis. The token carries no other data.
     */
    public CloseParenToken() {
        super(5);
    }
}
