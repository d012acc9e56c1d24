/*
 * Calls the engine by name. The first argument must carry the name, an optional second map
 * argument is turned entry by entry into plain values, and g7_2.k is applied to the engine's
 * result.
 */
package app.eval;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class FunctionCall extends k3_2 {
    public final e4_2 engine;

    public FunctionCall(e4_2 engine) {
        this.engine = engine;
    }

    @Override
    public final s6_2<?> b(d6.t_2 context, s6_2<?>... args) {
        h6.p_2.a(args.length > 0);
        h6.p_2.a(args[0] instanceof e7_2);
        String str = ((e7_2) args[0]).b;
        HashMap<String, Object> hashMap = new HashMap<>();
        // A second argument equal to y6_2.h counts as absent and leaves the map empty.
        if (args.length >= 2 && args[1] != y6_2.h) {
            h6.p_2.a(args[1] instanceof c7_2);
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) ((c7_2) args[1]).a).entrySet()) {
                h6.p_2.j(!(entry.getValue() instanceof InstructionValue));
                h6.p_2.j(!g7_2.j((s6_2) entry.getValue()));
                hashMap.put((String) entry.getKey(), ((s6_2) entry.getValue()).a());
            }
        }
        return g7_2.k(this.engine.a(str, hashMap));
    }
}
