/*
 * Parses params[1] and params[2] as ints into fields e and f of a target cast to k_2.c.c_2.
 */
package graphics;

public final class SizeLoader implements k_2.c.a_2 {
    public final String[] params;

    public SizeLoader(String[] params) {
        this.params = params;
    }

    @Override
    public final void a(Object target) {
        k_2.c.c_2 data = (k_2.c.c_2) target;
        data.e = Integer.parseInt(params[1]);
        data.f = Integer.parseInt(params[2]);
    }
}
