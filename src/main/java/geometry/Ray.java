/*
 * A ray made of an origin and a direction. The two-argument constructor copies both and normalises
 * the direction. Equality and hash use both vectors.
 */
package geometry;

import com.badlogic.gdx.math.Vector3;

import java.io.Serializable;

public final class Ray implements Serializable{

    public final Vector3 origin = new Vector3();
    public final Vector3 direction = new Vector3();

    static {
        new Vector3();
    }

     public Ray () {
    }

    public Ray (Vector3 origin, Vector3 direction) {
        this.origin.set(origin);
        // The direction is copied and then scaled to unit length, so (0,0,2) is stored as (0,0,1).
        this.direction.set(direction.x, direction.y, direction.z).nor();
    }

    @Override
    public boolean equals (Object o) {
        if (o == this) return true;
        // The exact class is required, so instances of any other type never compare equal.
        if (o == null || o.getClass() != Ray.class) return false;
        final Ray r = (Ray)o;
        return this.direction.equals(r.direction) && this.origin.equals(r.origin);
    }

    @Override
    public int hashCode () {
        // Hash is the origin hash plus (direction hash + 73) * 73.
        final int result = (direction.hashCode() + 73) * 73;
        return origin.hashCode() + result;
    }

    @Override
    public String toString () {
        return "ray [" + origin + ":" + direction + "]";
    }

}
