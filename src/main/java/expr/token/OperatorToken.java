package expr.token;

import operator.ExpressionOperator;

/**
 * A token of this class represents an operator.
 */
public final class OperatorToken extends Token {

    public final ExpressionOperator operator;

    /**
     * Type code 2 marks an operator. A null operator throws IllegalArgumentException, so operator
     * is never null.
     */
    public OperatorToken(ExpressionOperator operator) {
        super(2);
        if (operator == null) {
            throw new IllegalArgumentException("Operator is unknown for token.");
        }
        this.operator = operator;
    }
}
