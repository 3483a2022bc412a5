package com.tordevan.evtarel.core;

import androidx.lifecycle.t_2;

import com.badlogic.gdx.utils.GdxRuntimeException;

import app.mesh.j_2;

import i3.a_2;
import i3.b_2;
import i3.e_2;
import i3.h_2;

import j2.g_2;

import java.util.ArrayList;
import java.util.List;

import k1.c;
import k1.o_2;

import p1.l_2;

import graphics.k_2;
import graphics.z_2;

/**
 * Fields are filled in two passes: annotated fields through the asset manager, then region fields
 * by reflection against the atlas.
 */
public class Assets implements j2.d_2, b_2 {
    /**
     * Pixels per world unit. For example, a 320 px region spans 320 / 106.66667 = 3.0 world units.
     */
    public static final float PIXEL_TO_WORLD_UNIT_RATIO = 106.66667F;
    /**
     * Must equal the four shapes looked up by name in the constructor.
     */
    public static final int RG_NUM_SHAPES = 4;
    @a_2("shared.pack")
    private k_2 atlas;
    public z_2 auroraBgGlowRegion;
    public z_2 auroraColumnRegion;
    public z_2 auroraWindstreamRegion;
    public z_2[] bars;
    public z_2 bokehParticle;
    @a_2(parameter = "fontParam", value = "bigfont.fnt")
    public q1.a_2 fontBig;
    @a_2(parameter = "fontParam", value = "smallfont.fnt")
    public q1.a_2 fontSmall;
    public z_2 glowLineEndcapRegion;
    public z_2 glowLineMiddleRegion;
    public z_2 glowLineTravelerRegion;
    public z_2[] markers;
    public z_2 nearestWhiteRectRegion;
    public z_2 particleCloseRegion;
    public z_2 particleFarRegion;
    public z_2 phosphorBarRegion;
    @a_2("basic.vert")
    public j_2 sBasic;
    @a_2(parameter = "glowVert", value = "bokeh_particle_premultiply.frag")
    public j_2 sBokehParticlePremultiply;
    @a_2(parameter = "glowVert", value = "bokeh_particle_premultiply_inverse.frag")
    public j_2 sBokehParticlePremultiplyInverse;
    @a_2("darken.vert")
    public j_2 sDarken;
    @a_2("fullscreenBasic.vert")
    public j_2 sFullscreenBasic;
    @a_2(parameter = "glowVert", value = "glow_additive.frag")
    public j_2 sGlowAdditive;
    @a_2(parameter = "glowVert", value = "glow_opaque_premultiply.frag")
    public j_2 sGlowOpaquePremultiply;
    @a_2(parameter = "glowVert", value = "glow_premultiply.frag")
    public j_2 sGlowPremultiply;
    @a_2(parameter = "glowVert", value = "glow_premultiply_inverse.frag")
    public j_2 sGlowPremultiplyInverse;
    @a_2("text.vert")
    public j_2 sText;
    @a_2("transition.vert")
    public j_2 sTransition;
    @a_2(parameter = "glowVert", value = "vertex_color.frag")
    public j_2 sVertexColor;
    public z_2[] stringsBokeh;
    public z_2[] stringsMidBokeh;
    public z_2 swirlBgBlurLine;
    public z_2 swirlLoopRegion;
    public z_2 swirlLoopSdfRegion;
    @a_2(parameter = "bilinearTexParams", value = "vignette.png")
    public l_2 vignetteTexture;
    private k1.j_2.a_2 glowVert = new GlowVertParams();
    private c.a_2 fontParam = new FontParams();
    public o_2.b_2 bilinearTexParams = new BilinearTexParams();
    private i3.d_2 assetManager = new i3.d_2();
    public DrawData[] barDrawData;
    public Assets.DrawData[] markerDrawData;
    public z_2[] trRetroGeometricShapes;
    public float glowLineTravelerWidth;
    public float glowLineTravelerHeight;
    public z_2[] stringSprite;
    /**
     * Not used for sizing; barDrawData and markerDrawData take their lengths from the loaded
     * arrays.
     */
    public static final int EQ_NUM_BARS = 18;
    public static final int EQ_NUM_MARKERS = 8;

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
        assetManager.m.a = 1;
        j_2.w = false;
        assetManager.K(this);
        assetManager.b();
        // Nothing here assigns atlas, so it must be set by the asset manager calls above before it
        // is read.
        k_2 atlas = this.atlas;
        j2.a_2 missingNames = new j2.a_2<>();
        // Assign atlas regions to the region fields by their names
        for (l2.a_2 field : g_2.x(getClass())) {
            Class type = field.d();
            // Only single fields and arrays of z_2 or k_2.a_2 are considered; other array fields
            // are skipped.
            if (!type.isArray() || type.getComponentType() == z_2.class || type.getComponentType() == k_2.a_2.class) {
                String name = field.c();
                t_2 annotation = field.b(e_2.class);
                boolean trySuffixes;
                if (annotation != null) {
                    name = ((e_2) annotation.b(e_2.class)).value();
                    // An annotated name is used exactly as given, with no suffix retries.
                    trySuffixes = false;
                } else {
                    trySuffixes = true;
                }
                // Single-region fields. Object is excluded so a plain Object field is not filled.
                if (type.isAssignableFrom(k_2.a_2.class) && type != Object.class) {
                    k_2.a_2 region = atlas.a(name);
                    if (trySuffixes) {
                        String[] suffixes = h_2.a;
                        // When the plain name finds nothing, each suffix in h_2.a is stripped in
                        // turn and retried. The loop stops at the first hit.
                        for (int i = 0; i < 3; i++) {
                            String suffix = suffixes[i];
                            if (region != null) {
                                break;
                            }
                            if (name.endsWith(suffix)) {
                                region = atlas.a(name.substring(0, name.length() - suffix.length()));
                            }
                        }
                    }
                    if (region == null) {
                        missingNames.a(name);
                    } else {
                        try {
                            h_2.a(field);
                            field.e(this, region);
                        } catch (l2.b_2 e) {
                            throw new GdxRuntimeException(androidx.activity.result.d_2.d("Failed to assign region for ", name), e);
                        }
                    }
                } else if (type == j2.a_2.class || type == List.class || type.isArray()) {
                    j2.a_2 regions = atlas.b(name);
                    if (trySuffixes) {
                        String[] suffixes = h_2.b;
                        for (int i = 0; i < 5; i++) {
                            String suffix = suffixes[i];
                            if (!regions.isEmpty()) {
                                break;
                            }
                            if (name.endsWith(suffix)) {
                                regions = atlas.b(name.substring(0, name.length() - suffix.length()));
                            }
                        }
                    }
                    if (regions.isEmpty()) {
                        missingNames.a(name);
                    } else {
                        try {
                            h_2.a(field);
                            if (type == j2.a_2.class) {
                                field.e(this, regions);
                            } else if (type == List.class) {
                                ArrayList list = new ArrayList<>();
                                j2.a_2.b_2 iterator = regions.iterator();
                                while (iterator.hasNext()) {
                                    list.add((k_2.a_2) iterator.next());
                                }
                                field.e(this, list);
                            } else {
                                k_2.a_2[] regionArray = (k_2.a_2[]) regions.k(regions.e.getClass().getComponentType());
                                if (type.getComponentType() == k_2.a_2.class) {
                                    field.e(this, regionArray);
                                } else if (type.getComponentType() == z_2.class) {
                                    // A fresh z_2[] is built, so the stored array's runtime type
                                    // matches the field type exactly.
                                    z_2[] textureRegions = new z_2[regionArray.length];
                                    System.arraycopy(regionArray, 0, textureRegions, 0, regionArray.length);
                                    field.e(this, textureRegions);
                                }
                            }
                        } catch (l2.b_2 e) {
                            throw new GdxRuntimeException(androidx.activity.result.d_2.d("Failed to assign regions for ", name), e);
                        }
                    }
                }
            }
        }
        // Missing regions are only logged. The field stays null, and bars, markers or stringsBokeh
        // then throw when used below.
        if (!missingNames.isEmpty()) {
            g_2.b.n("TextureAtlasCacher", "Could not find regions matching the name(s): " + missingNames);
        }
        this.barDrawData = new DrawData[this.bars.length];
        for (int i = 0; i < this.barDrawData.length; i++) {
            z_2 bar = this.bars[i];
            // For example, g = 32 gives 0.3 world units and offsetX = (0.45 - 0.3) / 2 = 0.075.
            float height = bar.g / PIXEL_TO_WORLD_UNIT_RATIO;
            this.barDrawData[i] = new DrawData((0.45F - height) / 2.0F, bar.f / PIXEL_TO_WORLD_UNIT_RATIO, height);
        }
        this.markerDrawData = new DrawData[this.markers.length];
        for (int i = 0; i < this.markerDrawData.length; i++) {
            z_2 marker = this.markers[i];
            int height = marker.g;
            // Offset is minus half the size. For example, g = 64 gives size 0.6 and offsetX -0.3.
            this.markerDrawData[i] = new DrawData(-height / PIXEL_TO_WORLD_UNIT_RATIO / 2.0F, marker.f / PIXEL_TO_WORLD_UNIT_RATIO, height / PIXEL_TO_WORLD_UNIT_RATIO);
        }
        this.trRetroGeometricShapes = new z_2[RG_NUM_SHAPES];
        // These lookups are unchecked; a null result is stored as is, and index 0 is dereferenced
        // right after.
        this.trRetroGeometricShapes[0] = this.atlas.a("rgTriangle");
        this.trRetroGeometricShapes[1] = this.atlas.a("rgSquare");
        this.trRetroGeometricShapes[2] = this.atlas.a("rgPentagon");
        this.trRetroGeometricShapes[3] = this.atlas.a("rgHexagon");
        this.trRetroGeometricShapes[0].a.l();
        z_2 glowLineTravelerRegion = this.glowLineTravelerRegion;
        this.glowLineTravelerWidth = glowLineTravelerRegion.f / PIXEL_TO_WORLD_UNIT_RATIO;
        this.glowLineTravelerHeight = glowLineTravelerRegion.g / PIXEL_TO_WORLD_UNIT_RATIO;
        this.stringSprite = new z_2[3];
        this.stringSprite[0] = this.atlas.a("stringBlurredSmall");
        this.stringSprite[1] = this.atlas.a("stringBlurred");
        this.stringSprite[2] = this.atlas.a("stringFocused");
        z_2[] stringsBokeh = this.stringsBokeh;
        // stringsBokeh needs at least four regions. Slot 3 is overwritten with slot 0's region.
        stringsBokeh[3] = stringsBokeh[0];
        this.fontBig.h = false;
        this.fontBig.g.b = false;
        this.fontSmall.h = false;
        this.fontSmall.g.b = false;
    }

    @Override
    public void dispose() {
        // Only the asset manager is disposed; the fields keep their references.
        this.assetManager.dispose();
    }
}
