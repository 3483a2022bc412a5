/*
 * Reports an unknown function or variable name with its position and the whole expression. It
 * builds the message once in the constructor and getMessage returns it.
 */
package expr.token;

public final class UnknownFunctionException extends IllegalArgumentException {

    public final String message;

    public UnknownFunctionException(String expression, int offset, int length) {
        // The end index is offset+length-1, capped at the string end. For example, "foo(x)" with
        // offset 0 and length 4 gives end 3, so the name is "foo".
        String function = expression.substring(offset, expression.length() >= offset + length - 1 ? offset + length - 1 : expression.length());
        this.message = new StringBuilder().append("Unknown function or variable '").append(function)
                .append("' at pos ").append(offset).append(" in expression '").append(expression).append("'").toString();
    }

    @Override
    public final String getMessage() {
        return message;
    }
}
