/*
 * Holds a public field annotated with "circlePixels.vert", reached through a plain getter and
 * setter, and implements b with a constant "phosphor/" prefix and an empty onAssetsLoaded.
 */
package com.tordevan.evtarel.core.skeleton;

import a.a.c.b.a_2;
import a.a.c.b.b;
import a.c.a.o.v.m;

public final class SkeletonRenderer$LocalAssets implements b {
    @a_2("circlePixels.vert")
    public m circlePixelsShader;

    public final m getCirclePixelsShader() {
        return circlePixelsShader;
    }

    public final void setCirclePixelsShader(m circlePixelsShader) {
        this.circlePixelsShader = circlePixelsShader;
    }

    @Override
    public String getAssetPathPrefix() {
        return "phosphor/";
    }

    @Override
    public void onAssetsLoaded() {
        // The body is empty, so the call has no effect.
        ;
    }
}
