/*
 * Fills annotated fields by reflection. load queues each @Asset field's path with the field's type
 * and remembers the container; the overridden finishLoading blocks until the queue is done, then
 * sets the fields and calls onAssetsLoaded. A field's path is the container's prefix followed by
 * the annotation's value, built the same way in load, unload and finishLoading.
 */
package content;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;

/**
 * An AssetManager that loads the @Asset fields of containers: load queues them, finishLoading
 * assigns the loaded assets to the fields and tells each container, unload lets them go.
 */
public class AssetAssigner extends AssetManager {
   /**
    * Containers loaded since the last finishLoading; emptied once their fields are set.
    */
   private final Array<AssetContainer> pending = new Array<>();

   public void load(AssetContainer container) {
      for (Field field : assetFields(container)) {
         Asset asset = field.getDeclaredAnnotation(Asset.class).getAnnotation(Asset.class);
         AssetLoaderParameters parameters = null;
         if (!asset.parameter().isEmpty()) {
            // Reads the named field from the same container and casts it; a missing field throws
            // GdxRuntimeException.
            parameters = (AssetLoaderParameters) get(container, field(container, asset.parameter()));
         }
         // For example, prefix "retro/" and value "sky.png" give "retro/sky.png".
         load(container.getAssetPathPrefix() + asset.value(), field.getType(), parameters);
      }
      pending.add(container);
   }

   public void unload(AssetContainer container) {
      for (Field field : assetFields(container)) {
         String path = container.getAssetPathPrefix() + field.getDeclaredAnnotation(Asset.class).getAnnotation(Asset.class).value();
         // Unloads only the paths that are loaded.
         if (isLoaded(path)) {
            unload(path);
         }
      }
   }

   @Override
   public void finishLoading() {
      // The base class blocks until every queued asset is loaded, so the get below finds each one.
      super.finishLoading();
      for (AssetContainer container : pending) {
         for (Field field : assetFields(container)) {
            String path = container.getAssetPathPrefix() + field.getDeclaredAnnotation(Asset.class).getAnnotation(Asset.class).value();
            try {
               field.set(container, get(path, field.getType()));
            } catch (ReflectionException e) {
               throw new GdxRuntimeException("Failed to assign " + path, e);
            }
         }
         container.onAssetsLoaded();
      }
      pending.clear();
   }

   private static Array<Field> assetFields(AssetContainer container) {
      Array<Field> fields = new Array<>();
      // Takes declared fields only, so annotated fields inherited from a superclass are not seen.
      for (Field field : ClassReflection.getDeclaredFields(container.getClass())) {
         if (field.isAnnotationPresent(Asset.class)) {
            // Makes private fields readable and writable.
            field.setAccessible(true);
            fields.add(field);
         }
      }
      return fields;
   }

   private static Field field(AssetContainer container, String name) {
      try {
         Field field = ClassReflection.getDeclaredField(container.getClass(), name);
         field.setAccessible(true);
         return field;
      } catch (ReflectionException e) {
         throw new GdxRuntimeException("No parameter field " + name, e);
      }
   }

   private static Object get(AssetContainer container, Field field) {
      try {
         return field.get(container);
      } catch (ReflectionException e) {
         throw new GdxRuntimeException(e);
      }
   }
}
