package app.startup;

/**
 * Wraps failures that happen while discovering or creating startup initializers.
 */
public final class StartupException extends RuntimeException {
    public StartupException(String message) {
        super(message);
    }

    public StartupException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * With only a cause, the message becomes the cause's toString().
     */
    public StartupException(Throwable throwable) {
        super(throwable);
    }

}
