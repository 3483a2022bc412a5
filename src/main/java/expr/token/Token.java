/*
 * Base of expression tokens; each subclass fixes its integer type code.
 */
package expr.token;

public abstract class Token {
    public final int type;

    public Token(int type) {
        this.type = type;
    }
}
