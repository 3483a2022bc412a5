package app.theme.palette;

import engine.KeyInputAdapter;

/**
 * Sits ahead of renderer input in the visualizer's processor chain and claims every key press.
 */
public final class KeyInputHandler extends KeyInputAdapter {
   public KeyInputHandler(Visualizer visualizer) {}

   // Key presses are consumed without further action.
   @Override
   public final boolean keyDown(int keycode) {
      return true;
   }
}
