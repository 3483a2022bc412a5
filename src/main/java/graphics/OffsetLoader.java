/*
 * Parses params[1] and params[2] as ints into fields c and d of the target, which is cast to
 * k_2.c.c_2.
 */
package graphics;

public final class OffsetLoader implements k_2.c.a_2 {
    public final String[] params;

    public OffsetLoader(String[] params) {
        this.params = params;
    }

    @Override
    public final void a(Object target) {
        k_2.c.c_2 data = (k_2.c.c_2) target;
        data.c = Integer.parseInt(params[1]);
        data.d = Integer.parseInt(params[2]);
    }
}
