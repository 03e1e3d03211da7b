/*
 * Stand-in for the loader of a native-code protector, which would load the native bodies of the
 * methods it protects. Those methods are written in Java now, so there is nothing to load.
 */
package np.dcc.protect;

public final class EntryPoint {

    private EntryPoint() {
    }

    public static void stub(int id) {
    }
}
