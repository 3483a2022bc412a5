package billing;

public final class ResultCallbackAdapter implements g1.g_2 {
    public final z5.g_2<g1.i_2> resultChannel;
    public final r5.a_2<i5.i_2> disconnectCallback;

    public ResultCallbackAdapter(z5.h_2 resultChannel, DisconnectHandler disconnectCallback) {
        this.resultChannel = resultChannel;
        this.disconnectCallback = disconnectCallback;
    }

    @Override
    public final void a(g1.i_2 result) {
        s5.i_2.e(result, "result");
        // The result is sent only while resultChannel.a() holds, and is dropped otherwise. A
        // failure while sending goes to i5.f_2.a instead of propagating.
        if (this.resultChannel.a()) {
            try {
                ((l5.d_2) resultChannel).o(result);
            } catch (Throwable e) {
                i5.f_2.a(e);
            }
        }
    }

    @Override
    public final void b() {
        if (resultChannel.a()) {
            // The disconnect callback runs before null is sent on the channel.
            disconnectCallback.c();
            try {
                ((l5.d_2) resultChannel).o(null);
            } catch (Throwable e) {
                i5.f_2.a(e);
            }
        }
    }
}
