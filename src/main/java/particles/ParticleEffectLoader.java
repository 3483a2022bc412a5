/*
 * Loads particle effect registries in two stages. getDependencies parses the effect file, parks
 * the parsed result in loadedEffects keyed by file name, and returns references for every asset it
 * depends on; loadSync later takes that parked result back out and returns its registry. Both
 * stages share loadedEffects under its lock, and loadSync needs getDependencies to have run first
 * for the same file name.
 */
package particles;

import assets.AssetRef;
import assets.AssetStore;
import assets.LoadParameters;
import files.FileEntry;
import graphics.RangesKt;
import influence.ParticleInfluencer;
import loaders.AsyncAssetLoader;
import app.particle.ParticleCountInitializer;
import utils.Globals;
import utils.JsonCodec;
import utils.KeyValueMap;
import utils.ObjectList;

public final class ParticleEffectLoader extends AsyncAssetLoader {
     /**
      * Parsed effects waiting between getDependencies and loadSync, each paired with the file name
      * it came from.
      */
     public ObjectList<KeyValueMap.Entry<String, LoadedResource<ParticleEffectRegistry>>> loadedEffects;

     public ParticleEffectLoader(RangesKt rangesKt) {
          super(rangesKt);
          this.loadedEffects = new ObjectList<>();
     }

     @Override
     public ObjectList getDependencies(String fileName, FileEntry file, LoadParameters parameter) {
          ParticleEffectParameter effectParam = (ParticleEffectParameter) parameter;
          JsonCodec parser = new JsonCodec();
          LoadedResource<ParticleEffectRegistry> effect = (LoadedResource<ParticleEffectRegistry>) parser.fromJson(file, LoadedResource.class);

          ObjectList deps;
          // The list is guarded by its own monitor because both loader stages touch it.
          synchronized (this.loadedEffects) {
               KeyValueMap.Entry<String, LoadedResource<ParticleEffectRegistry>> newEntry = new KeyValueMap.Entry<>();
               newEntry.key = fileName;
               newEntry.value = effect;
               loadedEffects.add(newEntry);
               deps = effect.dependencies;
          }

          ObjectList result = new ObjectList();
          for (Object o : deps) {
               LoadedResource.AssetEntry<?> dep = (LoadedResource.AssetEntry<?>) o;

               // A dependency path that does not resolve is replaced by a file of the same name
               // beside the effect file. Example: a missing textures/spark.png becomes spark.png
               // in the effect file's folder.
               if (!resolve(dep.fileName).exists()) {
                    dep.fileName = file.parent().child(Globals.files.internal(dep.fileName).name())
                            .path();
               }

               Class assetType = dep.assetType;
               LoadParameters depParam = null;

               // Only nested effect registries receive this loader's parameters.
               if (assetType == ParticleEffectRegistry.class)
                    depParam = effectParam;

               result.add(new AssetRef<>(dep.fileName, assetType, depParam));
          }
          return result;
     }

     @Override
     public void loadAsync(String fileName, FileEntry file, LoadParameters parameter) {
          ParticleEffectParameter param = (ParticleEffectParameter) parameter;
     }

     /** Descriptor of ParticleEffect itself has already been loaded here **/
     @Override
     public Object loadSync(AssetStore loader, String fileName, FileEntry file, LoadParameters parameter) {
          ParticleEffectParameter params = (ParticleEffectParameter) parameter;
          LoadedResource<ParticleEffectRegistry> loadedEffect = null;

          synchronized (this.loadedEffects) {
               ObjectList<KeyValueMap.Entry<String, LoadedResource<ParticleEffectRegistry>>> effects = this.loadedEffects;
               for (int i = 0; i < effects.size; ++i) {
                    KeyValueMap.Entry<String, LoadedResource<ParticleEffectRegistry>> effect = effects.get(i);
                    // Only the first entry with this name is taken and removed, so each loadSync
                    // consumes one parked result; if none exists, loadedEffect stays null and
                    // reading its resource throws.
                    if ((effect.key).equals(fileName)) {
                         loadedEffect = effect.value;
                         this.loadedEffects.removeIndex(i);
                         break;
                    }
               }
          }

          ParticleEffectRegistry registry = loadedEffect.resource;
          // Each descriptor's emitter, influencers and renderer are touched with getClass, so any
          // null part throws NullPointerException before the registry is returned.
          for (ParticleEffectDescriptor it : registry.effects) {
               ParticleCountInitializer emitter = it.emitter;
               emitter.getClass();
               ObjectList<ParticleInfluencer> influencers = it.influencers;
               for (ParticleInfluencer influencer : influencers) {
                    influencer.getClass();
               }
               it.renderer.getClass();
          }
          if (params != null) {
               for (ParticleEffectDescriptor it : registry.effects) {
                    throw new NullPointerException();
               }
          }
          return registry;
     }

     public static final class ParticleEffectParameter extends LoadParameters<ParticleEffectRegistry> {
     }
}
