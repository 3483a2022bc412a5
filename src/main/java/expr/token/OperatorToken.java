/*
 * Wraps an exp4j Operator as an expression token with type code 2.
 */
package expr.token;

import net.objecthunter.exp4j.operator.Operator;

/**
 * A token of this class represents an operator.
 */
public final class OperatorToken extends Token {

    public final Operator operator;

    public OperatorToken(Operator operator) {
        super(2);
        // A null operator is rejected here, so the operator field is never null.
        if (operator == null) {
            throw new IllegalArgumentException("Operator is unknown for token.");
        }
        this.operator = operator;
    }
}
