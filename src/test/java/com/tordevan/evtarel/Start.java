/*
 * Runs the launcher for a fixed number of frames and prints its state, for a person reading the
 * console rather than for assertions. An optional style is made owned and picked through
 * Launcher's static own and pick before the Launcher is built, so its first rotation already
 * contains that style. After the frames it reads the visualizer, Settings2 and Gdx.gl, and leave()
 * ends the run.
 */
package com.tordevan.evtarel;

import com.badlogic.gdx.Gdx;
import com.tordevan.evtarel.core.themeserialization.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.controls.Launcher;
import app.theme.palette.BaseRenderer.RenderStyle;
import app.theme.palette.Settings2;
import app.theme.palette.Visualizer;
import iap.Pack;

/**
 * Starts the launcher under Robolectric (README: mvn -q test -Dtest=Start), runs two seconds of
 * frames on the GPU stand-in and prints what the visualizer shows. With -Dstyle=NAME only that
 * style is in the rotation; a style of a pack needs the pack, which the billing stand-in then
 * records as bought, as a test does. Not a test: its name is outside Surefire's default pattern,
 * so only that command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String picked = System.getProperty("style");
        // An empty -Dstyle= counts as no choice, and every style stays in the rotation.
        if (picked != null && !picked.isEmpty()) {
            // valueOf throws IllegalArgumentException for a name that is not a RenderStyle, which
            // ends the run.
            RenderStyle style = RenderStyle.valueOf(picked);
            // Strings and Aurora need MICROTONEMS, Phosphor and Ether need PHOSPHOR_AND_ETHER, and
            // any other style needs no pack.
            Pack pack = style == RenderStyle.Strings || style == RenderStyle.Aurora ? Pack.MICROTONEMS
                    : style == RenderStyle.Phosphor || style == RenderStyle.Ether ? Pack.PHOSPHOR_AND_ETHER : null;
            if (pack != null) {
                Launcher.own(pack);
                System.out.println("bought in the billing stand-in: " + pack.sku);
            }
            Launcher.pick(style);
        }
        Launcher launcher = new Launcher();
        // 120 frames are the two seconds the class describes, at 60 frames a second.
        int frames = 120;
        launcher.frames(frames);
        Visualizer visualizer = launcher.visualizer();
        // The shown theme is read from Settings2.palette's items at index palette.size.
        Theme theme = (Theme) ((List<?>) Settings2.palette.items).get(Settings2.palette.size);
        // A theme without a name of its own takes its name from its default string resource.
        String themeName = theme.getName() != null ? theme.getName()
                : RuntimeEnvironment.getApplication().getString(theme.getDefaultAndroidResourceId());
        System.out.println("frames: " + frames + " at 720x1280, GL error: " + Gdx.gl.glGetError());
        System.out.println("style: " + visualizer.currentStyle + " (" + visualizer.renderer.getClass().getSimpleName() + ")");
        System.out.println("theme: " + themeName);
        // An empty artist is taken to mean no track metadata has arrived.
        String title = visualizer.metaData.artist.isEmpty() ? "(no track playing)"
                : visualizer.metaData.artist + " - " + visualizer.metaData.track;
        System.out.println("title: " + title + (Settings2.showMetaData ? "" : " (hidden)"));
        launcher.leave();
    }
}
