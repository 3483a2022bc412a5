/*
 * Callback that receives a created Visualizer; VisualizerController calls it from create.
 */
package app.engine;

import app.theme.palette.Visualizer;

/** Joins a created Visualizer, before its first frame. */
public interface VisualizerListener {
    void attach(Visualizer visualizer);
}
