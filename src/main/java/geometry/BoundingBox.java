/*
 * An axis-aligned box whose set method sorts each axis so that min never exceeds max. It then
 * recomputes the cached center and dimensions from the two corners. The extend method grows the
 * corners to take in a point and calls set again to refresh the cached values.
 */
package geometry;

import com.badlogic.gdx.math.Vector3;

import java.io.Serializable;

/** A vec3 axis aligned bounding box. Always made up of [min]&[max] corners */
public final class BoundingBox implements Serializable{

    public final Vector3 min = new Vector3();
    public final Vector3 max = new Vector3();
    public final Vector3 center = new Vector3();
    public final Vector3 dimensions = new Vector3();

    static {
        new Vector3();
    }

    public BoundingBox () {
        this.min.set(0.0f, 0.0f, 0.0f);
        this.max.set(0.0f, 0.0f, 0.0f);
        // Passing its own corners works because every argument is evaluated before each set call
        // writes.
        this.set(min, max);
    }

    public final void set (Vector3 minimum, Vector3 maximum) {
        // Each axis is sorted on its own. For example, (1,5,0) and (3,2,4) give a min of (1,2,0)
        // and a max of (3,5,4).
        this.min.set(minimum.x < maximum.x ? minimum.x : maximum.x, minimum.y < maximum.y ? minimum.y : maximum.y,
                minimum.z < maximum.z ? minimum.z : maximum.z);
        this.max.set(minimum.x > maximum.x ? minimum.x : maximum.x, minimum.y > maximum.y ? minimum.y : maximum.y,
                minimum.z > maximum.z ? minimum.z : maximum.z);

        // Continuing that example, the center is the midpoint (2,3.5,2) and the dimensions are max
        // minus min, (2,3,4).
        this.center.set(min).add(max).scl(0.5f);
        this.dimensions.set(this.max).sub(this.min);
    }

    public final void extend(Vector3 point){
        min.set(min.x > point.x ? point.x : min.x, min.y > point.y ? point.y : min.y,
                min.z > point.z ? point.z : min.z);
        // For example, the box (0,0,0)-(1,1,1) extended by (2,-1,0.5) becomes (0,-1,0)-(2,1,1).
        max.set(Math.max(max.x, point.x), Math.max(max.y, point.y), Math.max(max.z, point.z));
        // Rerunning set refreshes center and dimensions, which would otherwise keep their old
        // values.
        this.set(min, max);
    }

    @Override
    public final String toString () {
        final StringBuilder strb = new StringBuilder();
        // Prints as "[min|max]", using the string form of Vector3.
        strb.append('[').append(this.min).append('|').append(this.max).append(']');
        return strb.toString();
    }
}
