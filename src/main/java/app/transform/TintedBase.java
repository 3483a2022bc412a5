package app.transform;

import graphics.Color2;

/**
 * Color starts as opaque black; subclasses compare it in their own equality checks.
 */
public abstract class TintedBase<T extends TintedBase<T>> {
   public final Color2 color = new Color2(0.0F, 0.0F, 0.0F, 1.0F);
}
