package expr.token;

/**
 * A token of this class represents a number.
 */
public final class NumberToken extends Token {

    /**
     * The value of the number.
     */
    public final double value;

    /**
     * Type code 1 marks a number. The value is stored unchanged.
     */
    public NumberToken(double value) {
        super(1);
        this.value = value;
    }
}
