package app.theme.palette;

import com.badlogic.gdx.InputAdapter;

/**
 * Sits ahead of renderer input in the visualizer's processor chain and claims every key press.
 */
public final class KeyInputHandler extends InputAdapter {
   public KeyInputHandler(VisualizerBase visualizer) {}

   // Key presses are consumed without further action.
   @Override
   public final boolean keyDown(int keycode) {
      return true;
   }
}
