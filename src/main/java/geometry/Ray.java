package geometry;

import e2.l_2;

import java.io.Serializable;

public final class Ray implements Serializable{

    public final l_2 origin = new l_2();
    public final l_2 direction = new l_2();

    static {
        new l_2();
    }

     public Ray () {
    }

    public Ray (l_2 origin, l_2 direction) {
        this.origin.j(origin);
        this.direction.i(direction.e, direction.f, direction.g).e();
    }

    @Override
    public boolean equals (Object o) {
        if (o == this) return true;
        // Only another Ray can be equal, and only when both origin and direction match.
        if (o == null || o.getClass() != Ray.class) return false;
        final Ray r = (Ray)o;
        return this.direction.equals(r.direction) && this.origin.equals(r.origin);
    }

    @Override
    public int hashCode () {
        // Uses the same two fields that equals compares, so equal rays get equal hashes.
        final int result = (direction.hashCode() + 73) * 73;
        return origin.hashCode() + result;
    }

    @Override
    public String toString () {
        return "ray [" + origin + ":" + direction + "]";
    }

}
