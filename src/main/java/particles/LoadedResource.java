/*
 * Deserializes a loaded asset file from JSON: the dependency list under "assets" and the asset
 * itself under "resource", plus "unique" and "data" sections of IndexBatch entries that are read
 * and type-checked but not kept. IndexBatch appends integer indices into its IntList, and
 * AssetEntry turns a file name and class name into something a loader can request.
 */
package particles;

import com.badlogic.gdx.utils.GdxRuntimeException;
import reflection.ClassLookupException;
import utils.Globals;
import utils.IntList;
import utils.JsonCodec;
import utils.JsonNode;
import utils.KeyValueMap;
import utils.ObjectList;

import java.lang.reflect.Array;
import java.util.Iterator;

public final class LoadedResource<T> implements JsonCodec.Serializable {
     public ObjectList<AssetEntry> dependencies;
     public T resource;

     public LoadedResource() {
          new KeyValueMap<>();
          Array.newInstance(IndexBatch.class, 3);
          dependencies = new ObjectList<>();
     }

     @Override
     public void read(JsonCodec json, JsonNode jsonData) {
          // Each map value is cast to IndexBatch and touched with getClass, so a wrong type or a
          // null value throws while reading.
          KeyValueMap.Entries unique = json.readValue(KeyValueMap.class, null, jsonData.get("unique")).entries();
          unique.getClass();
          while (unique.hasNext()) {
               ((IndexBatch) ((KeyValueMap.Entry) unique.next()).value).getClass();
          }

          Iterator batches = json.readValue(ObjectList.class, IndexBatch.class, jsonData.get("data")).iterator();

          while (batches.hasNext()) {
               IndexBatch batch = (IndexBatch) batches.next();
               batch.getClass();
          }

          this.dependencies.addAll(json.readValue(ObjectList.class, AssetEntry.class, jsonData.get("assets")));
          // No type is given, so the class of the resource comes from the JSON itself.
          this.resource = json.readValue(null, null, jsonData.get("resource"));
     }

     public static final class IndexBatch implements JsonCodec.Serializable {
          public IntList indices;

          public IndexBatch() {
               new KeyValueMap<>();
               this.indices = new IntList();
          }

          @Override
          public void read(JsonCodec json, JsonNode jsonData) {
               json.readValue(KeyValueMap.class, null, jsonData.get("data"));
               IntList indices = this.indices;
               int[] values = json.readValue(int[].class, null, jsonData.get("indices"));
               // Append the read indices, growing the backing array when it is too small.
               int length = values.length;
               int[] items = indices.items;
               // Growth picks the largest of 8, the needed size and 1.75 times the current size.
               // Example: size 10, capacity 10, 5 more values gives newSize 15 > 10, so the array
               // is resized to max(8, 15, 17) = 17.
               int newSize = indices.size + length;
               System.arraycopy(values, 0, newSize > items.length
                       ? indices.resize(Math.max(Math.max(8, newSize), (int) (indices.size * 1.75F))) : items,
                       indices.size, length);
               indices.size += length;
          }
     }

     public static final class AssetEntry<T> implements JsonCodec.Serializable {
          public String fileName;
          public Class<T> assetType;

          @Override
          public void read(JsonCodec json, JsonNode jsonData) {
               this.fileName = (String) json.readValue(String.class, null, jsonData.get("filename"));

               String name = (String) json.readValue(String.class, null, jsonData.get("type"));

               try {
                    // The type name is resolved to a class; a lookup failure is rethrown as an
                    // unchecked exception naming the missing class.
                    this.assetType = Globals.forName(name);
               } catch (ClassLookupException e) {
                    throw new GdxRuntimeException("Class not found: " + name, e);
               }
          }
     }
}
