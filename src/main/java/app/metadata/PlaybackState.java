/*
 * Result type of resolveState. IdleState is a stateless shared instance, while PlayingState wraps
 * one TrackMetaData and takes its equality from it. A null result from resolveState is distinct
 * from both.
 */
package app.metadata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;
import meta.TrackMetaData;

public interface PlaybackState {
   /**
    * IdleState does not override equals, so two IdleState objects are equal only if they are the
    * same object; the code uses the shared INSTANCE.
    */
   public static final class IdleState implements PlaybackState {
      @NonNull
      public static final PlaybackState.IdleState INSTANCE = new PlaybackState.IdleState();
   }

   public static final class PlayingState implements PlaybackState {
      @NonNull
      public final TrackMetaData data;

      public PlayingState(@NonNull TrackMetaData data) {
         this.data = data;
      }

      @NonNull
      @Override
      public String toString() {
         return "PlayingMetaData(data=" + this.data + ")";
      }

      @Override
      public int hashCode() {
         // Matches equals: states with equal data have the same hash.
         return this.data.hashCode();
      }

      @Override
      public boolean equals(@Nullable Object other) {
         // The same reference is equal at once. Otherwise the other object is equal only if it is
         // a PlayingState whose data compares equal through TrackMetaData.equals.
         if (this != other) {
            if (other instanceof PlaybackState.PlayingState) {
               PlaybackState.PlayingState state = (PlaybackState.PlayingState) other;
               if (Intrinsics.areEqual(this.data, state.data)) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }
   }
}
