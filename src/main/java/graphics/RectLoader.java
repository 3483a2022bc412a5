/*
 * Parses params[1] to params[4] as ints into fields c, d, e and f of the target cast to k_2.c.c_2;
 * params[0] is not read.
 */
package graphics;

public final class RectLoader implements k_2.c.a_2 {
    public final String[] params;

    public RectLoader(String[] params) {
        this.params = params;
    }

    @Override
    public final void a(Object target) {
        k_2.c.c_2 data = (k_2.c.c_2) target;
        data.c = Integer.parseInt(params[1]);
        data.d = Integer.parseInt(params[2]);
        data.e = Integer.parseInt(params[3]);
        data.f = Integer.parseInt(params[4]);
    }
}
