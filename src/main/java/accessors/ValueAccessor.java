package accessors;

/** The accessor of tweened ZoneData values, by which a kill names the tweens it ends. */
public interface ValueAccessor {
}
