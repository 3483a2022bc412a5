package geometry;

import e2.l_2;

import java.io.Serializable;

/** A vec3 axis aligned bounding box. Always made up of [min]&[max] corners */
public final class BoundingBox implements Serializable{

    public final l_2 min = new l_2();
    public final l_2 max = new l_2();
    public final l_2 center = new l_2();
    public final l_2 dimensions = new l_2();

    static {
        new l_2();
    }

    public BoundingBox () {
        this.min.i(0.0f, 0.0f, 0.0f);
        this.max.i(0.0f, 0.0f, 0.0f);
        this.set(min, max);
    }

    public final void set (l_2 minimum, l_2 maximum) {
        // Each component of min takes the smaller, and max the larger, of the two inputs' matching
        // components, so corners may be passed in either order.
        this.min.i(minimum.e < maximum.e ? minimum.e : maximum.e, minimum.f < maximum.f ? minimum.f : maximum.f,
                minimum.g < maximum.g ? minimum.g : maximum.g);
        this.max.i(minimum.e > maximum.e ? minimum.e : maximum.e, minimum.f > maximum.f ? minimum.f : maximum.f,
                minimum.g > maximum.g ? minimum.g : maximum.g);

        // center and dimensions are derived from min and max, so any change to the corners must go
        // through set to keep them in step.
        this.center.j(min).a(max).h(0.5f);
        this.dimensions.j(this.max).k(this.min);
    }

    /**
     * Grows the box just enough to hold the point. A point already inside leaves the box
     * unchanged.
     */
    public final void extend(l_2 point){
        min.i(min.e > point.e ? point.e : min.e, min.f > point.f ? point.f : min.f,
                min.g > point.g ? point.g : min.g);
        max.i(Math.max(max.e, point.e), Math.max(max.f, point.f), Math.max(max.g, point.g));
        this.set(min, max);
    }

    @Override
    public final String toString () {
        final StringBuilder strb = new StringBuilder();
        strb.append('[').append(this.min).append('|').append(this.max).append(']');
        return strb.toString();
    }
}
