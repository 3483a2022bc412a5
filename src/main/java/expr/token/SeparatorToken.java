package expr.token;

/**
 * A token of this class represents a separator between function arguments.
 */
public final class SeparatorToken extends Token {

    /**
     * Type code 7 marks a separator. The token carries no other data.
     */
    public SeparatorToken() {
        super(7);
    }
}
