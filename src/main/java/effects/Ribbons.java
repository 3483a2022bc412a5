/*
 * Builds the glow line's quads once from two atlas regions: sixteen unit-wide middle segments and
 * two end caps. Every quad takes the middle region's height, so the line keeps one thickness from
 * end to end.
 */
package effects;

import com.badlogic.gdx.graphics.Color;
import com.tordevan.evtarel.core.Assets;

import app.effects.ColoredQuad;

/**
 * The glow line along the foot of the EQ bars: a gradient segment under each of the 16 bars and an
 * end cap at either end, coloured by the renderer each frame.
 */
public final class Ribbons {
   public final Color colorA = new Color();
   public final Color colorB = new Color();
   public final ColoredQuad[] singleColorQuads = new ColoredQuad[2];
   public final ColoredQuad[] gradientQuads = new ColoredQuad[16];

   public Ribbons(Assets assets) {
      float height = assets.glowLineMiddleRegion.getRegionHeight() / Assets.PIXEL_TO_WORLD_UNIT_RATIO;
      for (int i = 0; i < gradientQuads.length; i++) {
         // x runs -7.5, -6.5 … 7.5. Read as centres, these unit-wide segments tile -8 to 8, one
         // segment per bar.
         gradientQuads[i] = quad(assets, false, i - 7.5f, 1f, height);
      }
      float capWidth = assets.glowLineEndcapRegion.getRegionWidth() / Assets.PIXEL_TO_WORLD_UNIT_RATIO;
      // Each cap sits half its own width beyond ±8, just past the last segment. For example, a cap
      // 0.5 wide is centred at -8.25 on the left and 8.25 on the right.
      singleColorQuads[0] = quad(assets, true, -8f - capWidth / 2, capWidth, height);
      singleColorQuads[1] = quad(assets, true, 8f + capWidth / 2, capWidth, height);
      // Turned half a turn, so one region serves as both ends, mirrored.
      singleColorQuads[1].rotation = 180f;
   }

   private static ColoredQuad quad(Assets assets, boolean cap, float x, float width, float height) {
      ColoredQuad quad = new ColoredQuad();
      quad.setRegion(cap ? assets.glowLineEndcapRegion : assets.glowLineMiddleRegion);
      quad.setSize(width, height);
      quad.x = x;
      return quad;
   }
}
