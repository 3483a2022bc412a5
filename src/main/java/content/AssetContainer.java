/*
 * Objects that AssetAssigner fills: each supplies a path prefix and is told when loading is done.
 */
package content;

/** An object whose @Asset fields AssetAssigner fills. */
public interface AssetContainer {
   String getAssetPathPrefix();

   /** Called once the fields are filled. */
   void onAssetsLoaded();
}
