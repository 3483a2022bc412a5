package expr.token;

import net.objecthunter.exp4j.function.Function;

/**
 * A token of this class represents a function.
 */
public final class FunctionToken extends Token {

    public final Function function;

    /**
     * Type code 3 marks a function. The function is stored as given, null included.
     */
    public FunctionToken(Function function) {
        super(3);
        this.function = function;
    }
}
