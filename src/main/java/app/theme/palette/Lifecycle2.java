/*
 * Declares five no-argument callbacks that every implementer must provide.
 */
package app.theme.palette;

public interface Lifecycle2 {
  void prepare();

  void hide();

  void update();

  void reset();

  void update2();
}
