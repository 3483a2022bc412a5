/*
 * Checks the theme rotation and the timed colour blend between two ThemeColors. The JSON loads
 * three themes into the settings, of which only two are in rotation, and nextTheme cycles through
 * those two, skipping "off". fadeStep rebuilds every blended colour from "from" and interpolates
 * towards "to", so each result depends only on the remaining time and not on earlier frames.
 */
package app.theme.palette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.tordevan.evtarel.core.themeserialization.Theme;
import com.tordevan.evtarel.core.themeserialization.Themes;

import org.junit.Test;

import app.color2.ColorConversions;

/** The theme rotation and the colour fade, driven as the Visualizer drives them each frame. */
public class ThemeFadeTest {
   /**
    * The middle theme has inRotation false, so the rotation must never return it.
    */
   private static final String THEMES = "{\"themes\":["
         + "{\"name\":\"red\",\"inRotation\":true,\"mainColor\":-65536,\"artistNameColor\":-65536},"
         + "{\"name\":\"off\",\"inRotation\":false,\"mainColor\":-16711936},"
         + "{\"name\":\"blue\",\"inRotation\":true,\"mainColor\":-16776961,\"artistNameColor\":-16776961}]}";

   @Test
   public void rotationMovesToTheNextThemeInRotationAndColoursFadeOverTheSetTime() {
      Themes.Companion.fromJson(THEMES).toSettings$core();
      Theme first = Settings2.palette.nextTheme();
      Theme second = Settings2.palette.nextTheme();
      assertEquals("blue", first.getName());
      assertEquals("red", second.getName());
      // The third call gives blue again: the rotation wraps around and skips off.
      assertEquals("blue", Settings2.palette.nextTheme().getName());

      ThemeColors from = new ThemeColors();
      ThemeColors blended = new ThemeColors();
      ThemeColors to = new ThemeColors();
      from.applyTheme(second);
      blended.copyFrom(from);
      to.applyTheme(first);
      // The 0.8 s fade, counted down like a frame timer.
      float timer = 0.8f;
      // 25 steps of 0.016 s leave 0.4 s, halfway through; pow2 at 0.5 gives 0.5, so every channel
      // sits between its two ends.
      for (int frame = 0; frame < 25; frame++) {
         timer -= 0.016f;
         fadeStep(from, blended, to, timer);
      }
      // fadeStep sets colours in place, so bar keeps seeing the values from later steps.
      Color bar = blended.eqBars[0];
      assertTrue(bar.r > 0.05f && bar.r < 0.95f && bar.b > 0.05f && bar.b < 0.95f);
      assertTrue(blended.artistNameColor.b > 0.05f && blended.artistNameColor.r < 0.95f);
      // This runs until timer is at or below 0, where the clamp makes progress 1 and blended
      // matches to.
      while (timer > 0) {
         timer -= 0.016f;
         fadeStep(from, blended, to, timer);
      }
      assertEquals(0f, bar.r, 0.02f);
      assertEquals(1f, bar.b, 0.02f);
      assertEquals(1f, blended.artistNameColor.b, 0.02f);
      assertEquals(0f, blended.artistNameColor.r, 0.02f);
   }

   @Test
   public void stringsFollowMainWithoutSecondariesAndCopyingTakesEverySectionsColours() {
      // One theme has a secondary colour and non-monochrome strings and swirls; the other has no
      // secondaries and its own main colour.
      Theme twoColours = new Theme("two");
      twoColours.setStringsMonochrome(false);
      twoColours.setSwirlsMonochrome(false);
      twoColours.getSecondaryColors().addColor(0xFFFFFF00);
      Theme plain = new Theme("plain");
      plain.setStringsMonochrome(false);
      plain.setMainColor(0xFFFF0000);
      plain.getSecondaryColors().clear();

      ThemeColors colors = new ThemeColors();
      colors.applyTheme(twoColours);
      ThemeColors copy = new ThemeColors();
      copy.copyFrom(colors);
      // copyFrom must carry the swirl bar colours too, not only the main sections.
      assertEquals(colors.swirlsBars[5], copy.swirlsBars[5]);
      colors.applyTheme(plain);
      // With no secondaries, both string colours fall back to the main colour.
      assertEquals(Color.RED, colors.stringsColor1);
      assertEquals(Color.RED, colors.stringsColor2);
   }

   private static void fadeStep(ThemeColors from, ThemeColors blended, ThemeColors to, float remaining) {
      // The elapsed share of 0.8 s, clamped to 0..1 and eased by pow2; for example, 0.4 s
      // remaining gives 0.5, and 0 or less gives 1.
      float progress = Interpolation.pow2.apply(MathUtils.clamp((0.8f - remaining) / 0.8f, 0f, 1f));
      for (int i = 0; i < blended.allColors.size; i++) {
         Color color = blended.allColors.get(i);
         // Each step starts again from the source colour, so the interpolation does not compound
         // across frames.
         color.set(from.allColors.get(i));
         ColorConversions.interpolate(color, to.allColors.get(i), progress);
      }
   }
}
