package expr.token;

/**
 * A token of this class represents an opening parenthesis.
 */
public final class OpenParenToken extends Token {

    /**
     * Type code 4 marks an opening parenthesis. The token carries no other data.
     */
    public OpenParenToken() {
        super(4);
    }
}
