/*
 * Script function that takes no arguments and returns the context's package name as a string
 * value; a null argument array or any argument fails the precondition checks.
 */
package app.eval;

import android.content.Context;

import interpreter.EvaluationContext;
import common.Preconditions;

public final class PackageNameFunction implements Function {

    public final Context context;

    public PackageNameFunction(Context context) {
        this.context = context;
    }

    @Override
    public final Value<?> evaluate(EvaluationContext evaluationContext, Value<?>... args) {
        Preconditions.checkArgument(args != null);
        Preconditions.checkArgument(args.length == 0);
        return new StringValue(context.getPackageName());
    }
}
