/*
 * Takes no arguments and returns the device's Android API level as a double in a w6_2.
 */
package app.eval;

import android.os.Build;

public final class SdkVersionFunction implements j3_2 {
    @Override
    public final s6_2<?> a(d6.t_2 context, s6_2<?>... args) {
        h6.p_2.a(args != null);
        h6.p_2.a(args.length == 0);
        return new w6_2((double) Build.VERSION.SDK_INT);
    }
}
