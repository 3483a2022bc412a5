package app.theme.palette;

import config.SceneConfig;

import j2.d_2;

import scene.Child;

import scene.Group;

public abstract class SceneGroup extends Group implements d_2 {

    public SceneGroup(String name) {
        this(new SceneConfig(), name);
    }

    // The option is set on the config after the superclass has been built with it.
    private SceneGroup(SceneConfig config, String name) {
        super(config, name);
        config.options.mode = 1;
    }

    public final void resetAll() {
        // Every child is deactivated before any is reactivated, and the group itself activates
        // last.
        for (Child child : children) {
            child.deactivate();
        }
        for (Child child : children) {
            child.activate();
        }
        activate();
    }

    @Override
    public final void dispose() {
        // Disposing only deactivates the children; they stay in the list and the group itself is
        // left as is.
        for (Child screenChild : children) {
            screenChild.deactivate();
        }
    }
}
