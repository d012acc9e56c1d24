/*
 * Holds an instruction name and its argument list, and rejects a null name with
 * NullPointerException. Both a() and toString return text built by GameTypeHelper.concatFive from
 * "*", the name, ": " and the list's own text.
 */
package app.eval;

import com.quaravex.nitro.managers.GameTypeHelper;

import java.util.ArrayList;
import java.util.List;

public final class InstructionValue extends s6_2 {
    public final List<s6_2<?>> args;
    public final String name;

    public InstructionValue(String str, ArrayList arrayList) {
        if (str == null) {
            throw new NullPointerException("Instruction name must be a string.");
        }
        this.name = str;
        this.args = arrayList;
    }

    @Override
    public final Object a() {
        return toString();
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.args.toString());
        String str = this.name;
        return GameTypeHelper.concatFive(ba.EmptyRenderCallback.lengthPlus(valueOf, ba.EmptyRenderCallback.lengthPlus(str, 3)), "*", str, ": ", valueOf);
    }
}
