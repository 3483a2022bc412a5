package expr.token;

/**
 * A token of this class represents a variable.
 */
public final class VariableToken extends Token {

    /**
     * The name of the variable.
     */
    public final String name;

    /**
     * Type code 6 marks a variable. The name is stored as given.
     */
    public VariableToken(String name) {
        super(6);
        this.name = name;
    }
}
