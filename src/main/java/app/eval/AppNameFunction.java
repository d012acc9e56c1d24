/*
 * Script function that takes no arguments and returns the display label of the running application
 * as a string value. It reads the label from the package manager's application info for the
 * context's own package.
 */
package app.eval;

import android.content.Context;
import android.content.pm.PackageManager;

import interpreter.EvaluationContext;
import common.Preconditions;

public final class AppNameFunction implements Function {

    public final Context context;

    public AppNameFunction(Context context) {
        this.context = context;
    }

    @Override
    public final Value<?> evaluate(EvaluationContext evaluationContext, Value<?>... args) {
        String label;
        Preconditions.checkArgument(args != null);
        Preconditions.checkArgument(args.length == 0);
        try {
            PackageManager packageManager = context.getPackageManager();
            label = packageManager
                    .getApplicationLabel(
                            packageManager.getApplicationInfo(context.getPackageName(), 0))
                    .toString();
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find the app's own package, the function yields an
            // empty string instead of failing.
            label = "";
        }
        return new StringValue(label);
    }
}
