package com.tordevan.evtarel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.tordevan.audioglowfs.FullScreenLWP;
import com.tordevan.evtarel.core.themeserialization.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.controls.ControlsFragment;
import app.theme.palette.Settings2;
import app.theme.palette.Visualizer;
import standin.ShadowGdxSurfaceView;

/**
 * Starts the launcher under Robolectric (README: mvn -q test -Dtest=Start), runs two seconds of
 * frames on the GPU stand-in and prints what the visualizer shows. Not a test: its name is outside
 * Surefire's default pattern, so only that command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        FullScreenLWP activity = Robolectric.buildActivity(FullScreenLWP.class).setup().get();
        ControlsFragment fragment = (ControlsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ShadowGdxSurfaceView view = Shadow.extract(((AndroidGraphics) fragment.getGraphics()).getView());
        int frames = 120;
        for (int i = 0; i < frames; i++) {
            view.drawFrame(1080, 1920);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        Visualizer visualizer = ReflectionHelpers.getField(fragment, "glowRenderer");
        Theme theme = (Theme) ((List<?>) Settings2.palette.items).get(Settings2.palette.size);
        String themeName = theme.getName() != null ? theme.getName()
                : RuntimeEnvironment.getApplication().getString(theme.getDefaultAndroidResourceId());
        System.out.println("frames: " + frames + " at 1080x1920, GL error: " + Gdx.gl.glGetError());
        System.out.println("style: " + visualizer.currentStyle + " (" + visualizer.renderer.getClass().getSimpleName() + ")");
        System.out.println("theme: " + themeName);
        String title = visualizer.metaData.artist.isEmpty() ? "(no track playing)"
                : visualizer.metaData.artist + " - " + visualizer.metaData.track;
        System.out.println("title: " + title + (Settings2.auroraEnabled ? "" : " (hidden)"));
    }
}
