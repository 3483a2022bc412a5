/*
 * Parses params[1] and params[2] as ints into fields g and h of the target, which is cast to
 * k_2.c.c_2.
 */
package graphics;

public final class OriginLoader implements k_2.c.a_2 {
    public final String[] params;

    public OriginLoader(String[] params) {
        this.params = params;
    }

    @Override
    public final void a(Object target) {
        k_2.c.c_2 data = (k_2.c.c_2) target;
        data.g = Integer.parseInt(params[1]);
        data.h = Integer.parseInt(params[2]);
    }
}
