package app.theme.palette;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.ObjectSet;

import ktx.assets.Asset;

import ktx.assets.AssetGroup;

/**
 * A scene's own assets: a KTX asset group on an AssetManager of its own, under the scene's folder.
 */
public abstract class SceneGroup extends AssetGroup implements Disposable {
    /** The group's asset manager and its members, for the scenes that queue their assets by hand. */
    public final AssetManager manager;
    public final ObjectSet<Asset<?>> registry;

    public SceneGroup(String name) {
        this(new AssetManager(), name);
    }

    // The option is set on the config after the superclass has been built with it.
    private SceneGroup(AssetManager config, String name) {
        super(config, name);
        config.getLogger().setLevel(Logger.ERROR);
        manager = config;
        registry = getMembers();
    }

    public final void resetAll() {
        // Every child is deactivated before any is reactivated, and the group itself activates
        // last.
        for (Asset<?> child : getMembers()) {
            child.unload();
        }
        for (Asset<?> child : getMembers()) {
            child.load();
        }
        finishLoading();
    }

    @Override
    public final void dispose() {
        // Disposing only deactivates the children; they stay in the list and the group itself is
        // left as is.
        for (Asset<?> screenChild : getMembers()) {
            screenChild.unload();
        }
    }
}
