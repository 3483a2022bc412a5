/*
 * Loads the shared visual assets synchronously in the constructor and exposes them as public
 * fields. The atlas, fonts, shaders and vignette come from the @Asset-annotated fields. Each
 * annotation's parameter string names one of the loader-parameter fields below. The constructor
 * then reflects over its own declared fields and fills each region-typed field from the atlas by
 * field name, retrying with suffixes stripped. It then converts pixel sizes into world units for
 * bars, markers and the traveler sprite and builds the fixed shape and string-sprite arrays.
 * Everything is usable once the constructor returns.
 */
package com.tordevan.evtarel.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.reflect.Annotation;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import content.Asset;
import content.AssetAssigner;
import content.AssetContainer;
import content.RegionName;
import content.TextureAtlasCacher;

import java.util.ArrayList;
import java.util.List;

public class Assets implements Disposable, AssetContainer {
    /**
     * Pixels per world unit: a 32-pixel region is 32 / 106.66667 = 0.3 world units.
     */
    public static final float PIXEL_TO_WORLD_UNIT_RATIO = 106.66667F;
    public static final int RG_NUM_SHAPES = 4;
    @Asset("shared.pack")
    private TextureAtlas atlas;
    public TextureRegion auroraBgGlowRegion;
    public TextureRegion auroraColumnRegion;
    public TextureRegion auroraWindstreamRegion;
    public TextureRegion[] bars;
    public TextureRegion bokehParticle;
    @Asset(parameter = "fontParam", value = "bigfont.fnt")
    public BitmapFont fontBig;
    @Asset(parameter = "fontParam", value = "smallfont.fnt")
    public BitmapFont fontSmall;
    public TextureRegion glowLineEndcapRegion;
    public TextureRegion glowLineMiddleRegion;
    public TextureRegion glowLineTravelerRegion;
    public TextureRegion[] markers;
    public TextureRegion nearestWhiteRectRegion;
    public TextureRegion particleCloseRegion;
    public TextureRegion particleFarRegion;
    public TextureRegion phosphorBarRegion;
    @Asset("basic.vert")
    public ShaderProgram sBasic;
    @Asset(parameter = "glowVert", value = "bokeh_particle_premultiply.frag")
    public ShaderProgram sBokehParticlePremultiply;
    @Asset(parameter = "glowVert", value = "bokeh_particle_premultiply_inverse.frag")
    public ShaderProgram sBokehParticlePremultiplyInverse;
    @Asset("darken.vert")
    public ShaderProgram sDarken;
    @Asset("fullscreenBasic.vert")
    public ShaderProgram sFullscreenBasic;
    @Asset(parameter = "glowVert", value = "glow_additive.frag")
    public ShaderProgram sGlowAdditive;
    @Asset(parameter = "glowVert", value = "glow_opaque_premultiply.frag")
    public ShaderProgram sGlowOpaquePremultiply;
    @Asset(parameter = "glowVert", value = "glow_premultiply.frag")
    public ShaderProgram sGlowPremultiply;
    @Asset(parameter = "glowVert", value = "glow_premultiply_inverse.frag")
    public ShaderProgram sGlowPremultiplyInverse;
    @Asset("text.vert")
    public ShaderProgram sText;
    @Asset("transition.vert")
    public ShaderProgram sTransition;
    @Asset(parameter = "glowVert", value = "vertex_color.frag")
    public ShaderProgram sVertexColor;
    public TextureRegion[] stringsBokeh;
    public TextureRegion[] stringsMidBokeh;
    public TextureRegion swirlBgBlurLine;
    public TextureRegion swirlLoopRegion;
    public TextureRegion swirlLoopSdfRegion;
    @Asset(parameter = "bilinearTexParams", value = "vignette.png")
    public Texture vignetteTexture;
    /**
     * Field initializers run before the constructor body, so the objects named by the annotations'
     * parameter strings (glowVert, fontParam, bilinearTexParams) already exist when loading
     * starts.
     */
    private ShaderProgramLoader.ShaderProgramParameter glowVert = new GlowVertParams();
    private BitmapFontLoader.BitmapFontParameter fontParam = new FontParams();
    public TextureLoader.TextureParameter bilinearTexParams = new BilinearTexParams();
    private AssetAssigner assetManager = new AssetAssigner();
    public DrawData[] barDrawData;
    public Assets.DrawData[] markerDrawData;
    public TextureRegion[] trRetroGeometricShapes;
    public float glowLineTravelerWidth;
    public float glowLineTravelerHeight;
    public TextureRegion[] stringSprite;
    public static final int EQ_NUM_BARS = 18;
    public static final int EQ_NUM_MARKERS = 8;

    /**
     * Placement and size of one sprite in world units. The constructor arguments are stored in
     * declared order: offsetX, offsetY, size.
     */
    public static final class DrawData {
        public float offsetX;
        public float offsetY;
        public float size;

        public DrawData(float offsetX, float offsetY, float size) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.size = size;
        }
    }

    @Override
    public String getAssetPathPrefix() {
        return "";
    }

    @Override
    public void onAssetsLoaded() {
    }

    public Assets() {
        assetManager.getLogger().setLevel(Logger.ERROR);
        // This is a global libGDX switch. Setting a uniform or attribute that a shader lacks then
        // no longer throws, for every ShaderProgram, not just these.
        ShaderProgram.pedantic = false;
        // Loading has to be complete before the region pass below, because that pass reads
        // this.atlas.
        assetManager.load(this);
        assetManager.finishLoading();
        TextureAtlas atlas = this.atlas;
        Array<String> missingNames = new Array<>();
        // Assign atlas regions to the region fields by their names
        for (Field field : ClassReflection.getDeclaredFields(getClass())) {
            Class type = field.getType();
            // Arrays pass only if their element type is TextureRegion or AtlasRegion, so
            // DrawData[] is skipped. Non-array fields of any type pass here, but floats, shaders
            // and fonts match neither branch below and are ignored.
            if (!type.isArray() || type.getComponentType() == TextureRegion.class || type.getComponentType() == TextureAtlas.AtlasRegion.class) {
                String name = field.getName();
                Annotation annotation = field.getDeclaredAnnotation(RegionName.class);
                boolean trySuffixes;
                // A @RegionName value replaces the field name and turns off the suffix retries.
                if (annotation != null) {
                    name = annotation.getAnnotation(RegionName.class).value();
                    trySuffixes = false;
                } else {
                    trySuffixes = true;
                }
                // This catches TextureRegion and AtlasRegion fields. Object is excluded because it
                // is also assignable from AtlasRegion.
                if (type.isAssignableFrom(TextureAtlas.AtlasRegion.class) && type != Object.class) {
                    TextureAtlas.AtlasRegion region = atlas.findRegion(name);
                    if (trySuffixes) {
                        String[] suffixes = TextureAtlasCacher.REGION_SUFFIXES;
                        // Reads the first three region suffixes and stops as soon as a region is
                        // found. A suffix only applies when the name ends with it, and the retry
                        // looks up the name with that suffix cut off.
                        for (int i = 0; i < 3; i++) {
                            String suffix = suffixes[i];
                            if (region != null) {
                                break;
                            }
                            if (name.endsWith(suffix)) {
                                region = atlas.findRegion(name.substring(0, name.length() - suffix.length()));
                            }
                        }
                    }
                    // A missing region is not an error here. The field stays null and the name is
                    // logged once after the loop.
                    if (region == null) {
                        missingNames.add(name);
                    } else {
                        try {
                            TextureAtlasCacher.makeAccessible(field);
                            field.set(this, region);
                        } catch (ReflectionException e) {
                            throw new GdxRuntimeException("Failed to assign region for " + name, e);
                        }
                    }
                } else if (type == Array.class || type == List.class || type.isArray()) {
                    Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions(name);
                    if (trySuffixes) {
                        String[] suffixes = TextureAtlasCacher.ARRAY_SUFFIXES;
                        // Same retry scheme for multi-region fields, over the first five array
                        // suffixes, stopping once the result is non-empty.
                        for (int i = 0; i < 5; i++) {
                            String suffix = suffixes[i];
                            if (!regions.isEmpty()) {
                                break;
                            }
                            if (name.endsWith(suffix)) {
                                regions = atlas.findRegions(name.substring(0, name.length() - suffix.length()));
                            }
                        }
                    }
                    if (regions.isEmpty()) {
                        missingNames.add(name);
                    } else {
                        try {
                            TextureAtlasCacher.makeAccessible(field);
                            // An Array field receives the atlas result itself, while a List field
                            // gets a new ArrayList holding the same regions.
                            if (type == Array.class) {
                                field.set(this, regions);
                            } else if (type == List.class) {
                                ArrayList list = new ArrayList<>();
                                Array.ArrayIterator<TextureAtlas.AtlasRegion> iterator = regions.iterator();
                                while (iterator.hasNext()) {
                                    list.add(iterator.next());
                                }
                                field.set(this, list);
                            } else {
                                // toArray is given the runtime component type of the backing items
                                // array, which is what makes the cast to AtlasRegion[] hold.
                                TextureAtlas.AtlasRegion[] regionArray = (TextureAtlas.AtlasRegion[]) regions.toArray(regions.items.getClass().getComponentType());
                                if (type.getComponentType() == TextureAtlas.AtlasRegion.class) {
                                    field.set(this, regionArray);
                                } else if (type.getComponentType() == TextureRegion.class) {
                                    // The elements are copied into a real TextureRegion[] rather
                                    // than storing the AtlasRegion[] directly. That way, later
                                    // stores of plain TextureRegions into the field cannot fail
                                    // with ArrayStoreException.
                                    TextureRegion[] textureRegions = new TextureRegion[regionArray.length];
                                    System.arraycopy(regionArray, 0, textureRegions, 0, regionArray.length);
                                    field.set(this, textureRegions);
                                }
                            }
                        } catch (ReflectionException e) {
                            throw new GdxRuntimeException("Failed to assign regions for " + name, e);
                        }
                    }
                }
            }
        }
        if (!missingNames.isEmpty()) {
            Gdx.app.log("TextureAtlasCacher", "Could not find regions matching the name(s): " + missingNames);
        }
        // From here on, bars, markers, glowLineTravelerRegion and stringsBokeh are dereferenced,
        // so each must have resolved above or the constructor throws NullPointerException.
        this.barDrawData = new DrawData[this.bars.length];
        for (int i = 0; i < this.barDrawData.length; i++) {
            TextureRegion bar = this.bars[i];
            float height = bar.getRegionHeight() / PIXEL_TO_WORLD_UNIT_RATIO;
            // A bar 32 px high and 16 px wide gives height 0.3. offsetX is (0.45 - 0.3) / 2 =
            // 0.075, which centres it in 0.45 units. offsetY is 0.15 (the width) and size is 0.3.
            this.barDrawData[i] = new DrawData((0.45F - height) / 2.0F, bar.getRegionWidth() / PIXEL_TO_WORLD_UNIT_RATIO, height);
        }
        this.markerDrawData = new DrawData[this.markers.length];
        for (int i = 0; i < this.markerDrawData.length; i++) {
            TextureRegion marker = this.markers[i];
            int height = marker.getRegionHeight();
            // The first value is minus half the height. A 64 px marker gives -0.3, and size is
            // 0.6, so the marker is centred on its anchor.
            this.markerDrawData[i] = new DrawData(-height / PIXEL_TO_WORLD_UNIT_RATIO / 2.0F, marker.getRegionWidth() / PIXEL_TO_WORLD_UNIT_RATIO, height / PIXEL_TO_WORLD_UNIT_RATIO);
        }
        // The index order (triangle, square, pentagon, hexagon) is fixed, and the array length is
        // RG_NUM_SHAPES.
        this.trRetroGeometricShapes = new TextureRegion[RG_NUM_SHAPES];
        this.trRetroGeometricShapes[0] = this.atlas.findRegion("rgTriangle");
        this.trRetroGeometricShapes[1] = this.atlas.findRegion("rgSquare");
        this.trRetroGeometricShapes[2] = this.atlas.findRegion("rgPentagon");
        this.trRetroGeometricShapes[3] = this.atlas.findRegion("rgHexagon");
        this.trRetroGeometricShapes[0].getTexture().getWidth();
        this.glowLineTravelerWidth = this.glowLineTravelerRegion.getRegionWidth() / PIXEL_TO_WORLD_UNIT_RATIO;
        this.glowLineTravelerHeight = this.glowLineTravelerRegion.getRegionHeight() / PIXEL_TO_WORLD_UNIT_RATIO;
        // String sprites run from most blurred (index 0) to focused (index 2).
        this.stringSprite = new TextureRegion[3];
        this.stringSprite[0] = this.atlas.findRegion("stringBlurredSmall");
        this.stringSprite[1] = this.atlas.findRegion("stringBlurred");
        this.stringSprite[2] = this.atlas.findRegion("stringFocused");
        TextureRegion[] stringsBokeh = this.stringsBokeh;
        // This needs at least four bokeh regions. Slot 3 is overwritten to reuse the region at
        // slot 0.
        stringsBokeh[3] = stringsBokeh[0];
        // Positions are small fractional world-unit values, so integer rounding of glyph positions
        // would snap text by whole units.
        this.fontBig.setUseIntegerPositions(false);
        this.fontSmall.setUseIntegerPositions(false);
    }

    @Override
    public void dispose() {
        // Only the assigner that did the loading is disposed. The fields keep their references and
        // must not be drawn afterwards.
        this.assetManager.dispose();
    }
}
