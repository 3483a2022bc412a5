/*
 * Describes one visual theme: a name, an id, text and background colors, a main color with a list
 * of secondary colors, and per-effect flags. It is turned into JSON through the Gson instance
 * shared with Themes. Nearly all members read or write a single field. The one computed value is
 * the effective track name color, which either returns the stored color or builds a lighter, less
 * saturated version of the main color, using a static scratch Color and the hsvBuffer from
 * ColorMath.
 */
package com.tordevan.evtarel.core.themeserialization;

import android.graphics.Color;

import androidx.annotation.Keep;

import app.color.ColorMath;


@Keep
public final class Theme {
    public static final Companion Companion = new Companion();
    /**
     * Static scratch color that every call to getEffectiveTrackNameColor reuses, across all
     * instances; Gson ignores static fields, so it is never serialized.
     */
    private static final com.badlogic.gdx.graphics.Color TMP_C = new com.badlogic.gdx.graphics.Color();

    private String name;
    private boolean inRotation = true;
    /**
     * Marked transient, so Gson neither writes nor reads it; after parsing from JSON it stays 0
     * until set again.
     */
    private transient int defaultAndroidResourceId;

    /**
     * Stays at -1 until setId is called.
     */
    private int id = -1;
    private int artistNameColor = Color.WHITE;
    private int trackNameColor = Color.WHITE;
    private boolean trackNameUseModifiedMainColor = true;

    private int mainColor = 0xFF2020FF;
    private final SecondaryColors secondaryColors = new SecondaryColors();
    {
        // This instance initializer gives every new theme one secondary color, so getCount()
        // starts at 1 rather than 0.
        secondaryColors.addColor(0xFF2040FF);
    }
    private int backgroundColor = 0xFF000000;

    private boolean phosphorMonochrome;
    private boolean eqBarsMonochrome;
    private boolean etherMonochrome;
    private boolean auroraBright = true;
    private boolean stringsMonochrome = true;
    private boolean swirlsMonochrome;

    private boolean retroColorWashout;
    private boolean retroOmitSecondaryColor;

    public Theme() {
        // Gson builds objects through a no-arg constructor when one exists, so parsed themes start
        // here with an empty name before their fields are filled.
        this("");
    }

    public Theme(String name) {
        this.name = name;
    }

    public final int getArtistNameColor() {
        return this.artistNameColor;
    }

    public final boolean getAuroraBright() {
        return this.auroraBright;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final int getDefaultAndroidResourceId() {
        return this.defaultAndroidResourceId;
    }

    public final int getEffectiveTrackNameColor() {
        // When the flag is off, the stored track name color is returned unchanged.
        if (!this.trackNameUseModifiedMainColor) {
            return this.trackNameColor;
        }

        com.badlogic.gdx.graphics.Color trackNameColorModified = TMP_C;
        // Unpacks mainColor into float channels, each in the range 0 to 1.
        com.badlogic.gdx.graphics.Color.argb8888ToColor(trackNameColorModified, mainColor);
        // Saturation drops by 0.3 and is clamped at 0, so a main color with saturation 0.2 becomes
        // fully grey before it is brightened.
        float s = Math.max(0f, ColorMath.saturation(trackNameColorModified) - 0.3f);
        float[] hsv = ColorMath.hsvBuffer;
        trackNameColorModified.toHsv(hsv);
        hsv[1] = s;
        trackNameColorModified.fromHsv(hsv);
        // Converting back to HSV after the saturation change reads the values from the adjusted
        // color; value is then forced to 1 for full brightness, so a color whose saturation was
        // clamped to 0 comes out white.
        trackNameColorModified.toHsv(hsv);
        hsv[2] = 1f;
        trackNameColorModified.fromHsv(hsv);
        // Repacks the channels as ARGB by truncating each value times 255; an alpha of 1 puts 0xFF
        // in the top byte, which makes the int negative.
        return (int) (255f * trackNameColorModified.a) << 24 |
                (int) (255f * trackNameColorModified.r) << 16 |
                (int) (255f * trackNameColorModified.g) << 8 |
                (int) (255f * trackNameColorModified.b);
    }

    public final boolean getEqBarsMonochrome() {
        return this.eqBarsMonochrome;
    }

    public final boolean getEtherMonochrome() {
        return this.etherMonochrome;
    }

    public final int getId() {
        return this.id;
    }

    public final boolean getInRotation() {
        return this.inRotation;
    }

    public final int getMainColor() {
        return this.mainColor;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getPhosphorMonochrome() {
        return this.phosphorMonochrome;
    }

    public final boolean getRetroColorWashout() {
        return this.retroColorWashout;
    }

    public final boolean getRetroOmitSecondaryColor() {
        return this.retroOmitSecondaryColor;
    }

    public final SecondaryColors getSecondaryColors() {
        return this.secondaryColors;
    }

    public final boolean getStringsMonochrome() {
        return this.stringsMonochrome;
    }

    public final boolean getSwirlsMonochrome() {
        return this.swirlsMonochrome;
    }

    public final int getTrackNameColor() {
        return this.trackNameColor;
    }

    public final boolean getTrackNameUseModifiedMainColor() {
        return this.trackNameUseModifiedMainColor;
    }

    public final void setArtistNameColor(int argb) {
        this.artistNameColor = argb;
    }

    public final void setAuroraBright(boolean auroraBright) {
        this.auroraBright = auroraBright;
    }

    public final void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setDefaultAndroidResourceId(int defaultAndroidResourceId) {
        this.defaultAndroidResourceId = defaultAndroidResourceId;
    }

    public final void setEqBarsMonochrome(boolean monochrome) {
        this.eqBarsMonochrome = monochrome;
    }

    public final void setEtherMonochrome(boolean monochrome) {
        this.etherMonochrome = monochrome;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setInRotation(boolean inRotation) {
        this.inRotation = inRotation;
    }

    public final void setMainColor(int argb) {
        this.mainColor = argb;
    }

    public final void setName(String s) {
        this.name = s;
    }

    public final void setPhosphorMonochrome(boolean monochrome) {
        this.phosphorMonochrome = monochrome;
    }

    public final void setRetroColorWashout(boolean retroColorWashout) {
        this.retroColorWashout = retroColorWashout;
    }

    public final void setRetroOmitSecondaryColor(boolean retroOmitSecondaryColor) {
        this.retroOmitSecondaryColor = retroOmitSecondaryColor;
    }

    public final void setStringsMonochrome(boolean stringsMonochrome) {
        this.stringsMonochrome = stringsMonochrome;
    }

    public final void setSwirlsMonochrome(boolean swirlsMonochrome) {
        this.swirlsMonochrome = swirlsMonochrome;
    }

    public final void setTrackNameColor(int argb) {
        this.trackNameColor = argb;
    }

    public final void setTrackNameUseModifiedMainColor(boolean use) {
        this.trackNameUseModifiedMainColor = use;
    }

    public final String toJson() {
        // Uses the Gson instance declared in Themes, so the transient and static fields are left
        // out of the output.
        String json = Themes.gson.toJson(this);
        return json;
    }

    public String toString() {
        // Uses the identity hash, so the text tells instances apart by identity rather than by
        // their content.
        return "Theme " + System.identityHashCode(this) + ": " + name;
    }

    public static final class Companion {}
}
