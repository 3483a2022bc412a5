/*
 * Defines ten built-in color themes and hands them out with localized names. Each private factory
 * starts from createTheme, which records only the name's string resource, then sets an id, text,
 * main, secondary and background colors and several style flags. The static themes list runs every
 * factory once at class initialization, in id order 0 to 9, and loadThemes later adds those same
 * Theme objects to a fresh Themes and writes their names from the given Context.
 */
package app.settings;

import android.content.Context;

import com.tordevan.evtarel.core.themeserialization.SecondaryColors;
import com.tordevan.evtarel.core.themeserialization.Theme;
import com.tordevan.evtarel.core.themeserialization.Themes;
import com.tordevan.audioglowfs.R;

import java.util.List;

public final class ThemePresets {
    /**
     * Being static, this list and its Theme instances are shared by every loadThemes call, so a
     * change made to a loaded theme also shows in this list and in other loads.
     */
    public static final List<Theme> themes = kotlin.collections.CollectionsKt.listOf(new Theme[]{
            createSpectrum(),
            createDeepBlue(),
            createOutrun(),
            createEmbers(),
            createThemeBorealis(),
            createAustralis(),
            createNavy(),
            createRose(),
            createPurpleRain(),
            createVeridian()});

    /**
     * Names the preset themes from their string resources and returns them all in a collection.
     *
     * @param context A Context used to resolve the string resources of preset theme names.
     */
    public static Themes loadThemes(Context context) {
        Themes loadedThemes = new Themes();
        for (Theme theme : themes) {
            loadedThemes.getThemes().add(theme);
            // Names are resolved on every load through the Context, so they follow that Context's
            // resources; the resource id comes from createTheme.
            theme.setName(context.getString(theme.getDefaultAndroidResourceId()));
        }

        return loadedThemes;
    }

    /**
     * Returns a Theme whose only preset value is the string resource id later used for its name;
     * callers fill in the rest.
     */
    public static Theme createTheme(int appStringID) {
        Theme theme = new Theme();
        theme.setDefaultAndroidResourceId(appStringID);
        return theme;
    }

    private static Theme createSpectrum() {

        Theme theme = createTheme(R.string.def_theme_spectrum);

        // Ids 0 through 9 are assigned in the same order the factories appear in the themes list.
        theme.setId(0);

        // The long literal cast to int keeps its low 32 bits as an ARGB value, so 0xFFFFFFFFL
        // becomes -1 and any alpha of 0xFF gives a negative int.
        theme.setArtistNameColor((int) 0xFFFFFFFFL);
        theme.setTrackNameColor((int) 0xFFFFFFFFL);
        theme.setTrackNameUseModifiedMainColor(false);
        theme.setMainColor((int) 0xFF0030CCL);

        SecondaryColors theseSecondaryColors = theme.getSecondaryColors();
        // Clearing first means the entries added below replace whatever list the new Theme started
        // with rather than appending to it.
        theseSecondaryColors.clear();
        theseSecondaryColors.addHex(0xFFCC0000L); //Red
        theseSecondaryColors.addHex(0xFFFF8A00L); //Orange
        theseSecondaryColors.addHex(0xFF00EB16L); //Green
        theseSecondaryColors.addHex(0xFF8D0BD0L); //Purple
        theseSecondaryColors.addHex(0xFF0030CCL); //Main color
        // The count is set independently of how many entries were added: five here, count 3.
        theme.getSecondaryColors().setCount(3);
        theme.setBackgroundColor((int) 0xFF000000L);
        theme.setEqBarsMonochrome(false);
        // Retro color washout is off in all ten presets.
        theme.setRetroColorWashout(false);
        theme.setRetroOmitSecondaryColor(true);
        theme.setAuroraBright(false);
        theme.setStringsMonochrome(true);
        // The phosphor flag copies the eq-bars flag just set, so changing setEqBarsMonochrome
        // above also changes it.
        theme.setPhosphorMonochrome(theme.getEqBarsMonochrome());

        return theme;
    }

    private static Theme createDeepBlue() {
        Theme theme = createTheme(R.string.def_theme_deepblue);

        theme.setId(1);

        theme.setArtistNameColor((int) 0xFFE3F6FFL);
        theme.setTrackNameColor((int) 0xFF91C5D7L);
        theme.setTrackNameUseModifiedMainColor(false);
        theme.setMainColor((int) 0xFF0099CCL);
        // With no secondary colors, the whole list is filled black and the count set to 0; Navy
        // follows the same pattern.
        theme.getSecondaryColors().fillBlack();
        theme.getSecondaryColors().setCount(0);
        theme.setBackgroundColor((int) 0xFF0A0535L);
        theme.setEqBarsMonochrome(false);
        theme.setRetroColorWashout(false);
        theme.setRetroOmitSecondaryColor(false);
        // Deep Blue is the only preset with the aurora brightness flag on.
        theme.setAuroraBright(true);
        theme.setStringsMonochrome(true);
        theme.setPhosphorMonochrome(theme.getEqBarsMonochrome());

        return theme;
    }

    private static Theme createOutrun() {
        Theme theme = createTheme(R.string.def_theme_outrun);

        theme.setId(2);

        theme.setArtistNameColor((int) 0xFF33FFA8L);
        theme.setTrackNameColor((int) 0xFF98F9D0L);
        theme.setTrackNameUseModifiedMainColor(false);
        theme.setMainColor((int) 0xFFFF20FBL);

        SecondaryColors theseSecondaryColors = theme.getSecondaryColors();
        theseSecondaryColors.clear();
        theseSecondaryColors.addHex(0xFF33FFFFL);
        // After one added color, fillRemainderBlack pads the rest of the list, and the count of 1
        // matches the entries added.
        theseSecondaryColors.fillRemainderBlack();
        theme.getSecondaryColors().setCount(1);
        theme.setBackgroundColor((int) 0xFF1B0844L);
        theme.setEqBarsMonochrome(false);
        theme.setRetroColorWashout(false);
        theme.setRetroOmitSecondaryColor(false);
        theme.setAuroraBright(false);
        // Outrun, Embers, Purple Rain and Veridian turn the strings monochrome flag off; the other
        // six turn it on.
        theme.setStringsMonochrome(false);
        theme.setPhosphorMonochrome(theme.getEqBarsMonochrome());

        return theme;
    }

    private static Theme createEmbers() {
        Theme theme = createTheme(R.string.def_theme_embers);

        theme.setId(3);

        theme.setArtistNameColor((int) 0xFFFFFFFFL);
        theme.setTrackNameColor((int) 0xFFFFFFFFL);
        // Embers is the first preset to set the track-name modified-main-color flag; Rose, Purple
        // Rain and Veridian also set it.
        theme.setTrackNameUseModifiedMainColor(true);
        theme.setMainColor((int) 0xFFFFAD00L);
        SecondaryColors theseSecondaryColors = theme.getSecondaryColors();
        theseSecondaryColors.clear();
        theseSecondaryColors.addHex(0xFFCC0000L); //Red
        theseSecondaryColors.fillRemainderBlack();
        theme.getSecondaryColors().setCount(1);
        theme.setBackgroundColor((int) 0xFF2E0000L);
        theme.setEqBarsMonochrome(false);
        theme.setRetroColorWashout(false);
        theme.setRetroOmitSecondaryColor(false);
        theme.setAuroraBright(false);
        theme.setStringsMonochrome(false);
        theme.setPhosphorMonochrome(theme.getEqBarsMonochrome());

        return theme;
    }

    private static Theme createThemeBorealis() {
        Theme theme = createTheme(R.string.def_theme_borealis);

        theme.setId(4);

        theme.setArtistNameColor((int) 0xFFFFFFFFL);
        theme.setTrackNameColor((int) 0xFF9DBAFFL);
        theme.setTrackNameUseModifiedMainColor(false);
        theme.setMainColor((int) 0xFFA6E95BL);
        SecondaryColors theseSecondaryColors = theme.getSecondaryColors();
        theseSecondaryColors.clear();
        theseSecondaryColors.addHex(0xFF0092FFL); //Blue
        theseSecondaryColors.addHex(0xFF0059FFL);
        theseSecondaryColors.fillRemainderBlack();
        // Two added colors are padded black and counted as 2; Australis uses the same two-color
        // layout.
        theme.getSecondaryColors().setCount(2);
        theme.setBackgroundColor((int) 0xFF003266L);
        // Borealis, Australis and Rose set eq bars monochrome, and the copy below turns their
        // phosphor flag on too.
        theme.setEqBarsMonochrome(true);
        theme.setRetroColorWashout(false);
        theme.setRetroOmitSecondaryColor(false);
        theme.setAuroraBright(false);
        theme.setStringsMonochrome(true);
        theme.setPhosphorMonochrome(theme.getEqBarsMonochrome());

        return theme;
    }

    private static Theme createAustralis() {
        Theme theme = createTheme(R.string.def_theme_australis);

        theme.setId(5);

        theme.setArtistNameColor((int) 0xFFFFFFFFL);
        theme.setTrackNameColor((int) 0xFFCA9DFFL);
        theme.setTrackNameUseModifiedMainColor(false);
        theme.setMainColor((int) 0xFF8FEE25L);
        SecondaryColors theseSecondaryColors = theme.getSecondaryColors();
        theseSecondaryColors.clear();
        theseSecondaryColors.addHex(0xFF00FF5BL); //Green
        theseSecondaryColors.addHex(0xFF00FFF7L);
        theseSecondaryColors.fillRemainderBlack();
        theme.getSecondaryColors().setCount(2);
        theme.setBackgroundColor((int) 0xFF1A0048L);
        theme.setEqBarsMonochrome(true);
        theme.setRetroColorWashout(false);
        theme.setRetroOmitSecondaryColor(false);
        theme.setAuroraBright(false);
        theme.setStringsMonochrome(true);
        theme.setPhosphorMonochrome(theme.getEqBarsMonochrome());

        return theme;
    }

    private static Theme createNavy() {
        Theme theme = createTheme(R.string.def_theme_navy);

        theme.setId(6);

        theme.setArtistNameColor((int) 0xFFFFFFFFL);
        theme.setTrackNameColor((int) 0xFFA0B4FFL);
        theme.setTrackNameUseModifiedMainColor(false);
        theme.setMainColor((int) 0xFFC5D1FFL);
        theme.getSecondaryColors().fillBlack();
        theme.getSecondaryColors().setCount(0);
        theme.setBackgroundColor((int) 0xFF031455L);
        theme.setEqBarsMonochrome(false);
        theme.setRetroColorWashout(false);
        theme.setRetroOmitSecondaryColor(false);
        theme.setAuroraBright(false);
        theme.setStringsMonochrome(true);
        theme.setPhosphorMonochrome(theme.getEqBarsMonochrome());

        return theme;
    }

    private static Theme createRose() {
        Theme theme = createTheme(R.string.def_theme_rose);

        theme.setId(7);

        theme.setArtistNameColor((int) 0xFFFFFFFFL);
        theme.setTrackNameColor((int) 0xFFFFFFFFL);
        theme.setTrackNameUseModifiedMainColor(true);
        theme.setMainColor((int) 0xFFFF383EL);
        SecondaryColors theseSecondaryColors = theme.getSecondaryColors();
        theseSecondaryColors.clear();
        theseSecondaryColors.addHex(0xFF36CA00L);
        theseSecondaryColors.fillRemainderBlack();
        theme.getSecondaryColors().setCount(1);
        theme.setBackgroundColor((int) 0xFF260006L);
        theme.setEqBarsMonochrome(true);
        theme.setRetroColorWashout(false);
        // Rose and Spectrum are the only presets that omit the retro secondary color.
        theme.setRetroOmitSecondaryColor(true);
        theme.setAuroraBright(false);
        theme.setStringsMonochrome(true);
        theme.setPhosphorMonochrome(theme.getEqBarsMonochrome());

        return theme;
    }

    private static Theme createPurpleRain() {
        Theme theme = createTheme(R.string.def_theme_purplerain);

        theme.setId(8);

        theme.setArtistNameColor((int) 0xFFFFFFFFL);
        theme.setTrackNameColor((int) 0xFFFFFFFFL);
        theme.setTrackNameUseModifiedMainColor(true);
        theme.setMainColor((int) 0xFFA220FFL);
        // One added color, black padding and count 1 follow the layout shared with Outrun, Embers,
        // Rose and Veridian.
        SecondaryColors theseSecondaryColors = theme.getSecondaryColors();
        theseSecondaryColors.clear();
        theseSecondaryColors.addHex(0xFFB370E5L);
        theseSecondaryColors.fillRemainderBlack();
        theme.getSecondaryColors().setCount(1);
        theme.setBackgroundColor((int) 0xFF180129L);
        theme.setEqBarsMonochrome(false);
        theme.setRetroColorWashout(false);
        theme.setRetroOmitSecondaryColor(false);
        theme.setAuroraBright(false);
        theme.setStringsMonochrome(false);
        // Phosphor is set false directly rather than copied, which gives the same value since eq
        // bars are also false here.
        theme.setPhosphorMonochrome(false);

        return theme;
    }

    private static Theme createVeridian() {
        Theme theme = createTheme(R.string.def_theme_veridian);

        theme.setId(9);

        theme.setArtistNameColor((int) 0xFFFFFFFFL);
        theme.setTrackNameColor((int) 0xFFFFFFFFL);
        theme.setTrackNameUseModifiedMainColor(true);
        theme.setMainColor((int) 0xFF20FFA5L);
        SecondaryColors theseSecondaryColors = theme.getSecondaryColors();
        theseSecondaryColors.clear();
        theseSecondaryColors.addHex(0xFF52BC84L);
        theseSecondaryColors.fillRemainderBlack();
        theme.getSecondaryColors().setCount(1);
        theme.setBackgroundColor((int) 0xFF030F0AL);
        theme.setEqBarsMonochrome(false);
        theme.setRetroColorWashout(false);
        theme.setRetroOmitSecondaryColor(false);
        theme.setAuroraBright(false);
        theme.setStringsMonochrome(false);
        // As in Purple Rain, phosphor is set directly to false, matching the eq-bars flag of
        // false.
        theme.setPhosphorMonochrome(false);

        return theme;
    }
}
