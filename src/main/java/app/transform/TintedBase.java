/*
 * Gives subclasses a color field that starts as opaque black.
 */
package app.transform;

import com.badlogic.gdx.graphics.Color;

public abstract class TintedBase<T extends TintedBase<T>> {
   public final Color color = new Color(0.0F, 0.0F, 0.0F, 1.0F);
}
