/*
 * Declares three no-argument callbacks, resume, pause and update, none returning a value.
 */
package app.theme.palette;

public interface Lifecycle {
    void resume();

    void pause();

    void update();
}
