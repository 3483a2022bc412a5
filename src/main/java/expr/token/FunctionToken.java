package expr.token;

import function.ExpressionFunction;

/**
 * A token of this class represents a function.
 */
public final class FunctionToken extends Token {

    public final ExpressionFunction function;

    /**
     * Type code 3 marks a function. The function is stored as given, null included.
     */
    public FunctionToken(ExpressionFunction function) {
        super(3);
        this.function = function;
    }
}
