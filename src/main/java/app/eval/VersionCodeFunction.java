/*
 * Script function that takes no arguments and returns the app's own version code from the package
 * manager as a number. If the package lookup fails, it logs a warning and returns undefined.
 */
package app.eval;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import text.StringLengths;

/**
 * Returns the app's version code as a number value.
 */
public final class VersionCodeFunction implements Function {
  public final Context context;
  public VersionCodeFunction(Context c) {
    h6.p_2.h(c);
    context = c;
  }

  @Override
  public final Value<?> evaluate(runtime.EvaluationContext ctx, Value<?>... args) {
    h6.p_2.a(args != null);
    h6.p_2.a(args.length == 0);
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0);
      return new NumberValue((double) packageInfo.versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      String pName = context.getPackageName();
      String message = e.getMessage();
      // 25 is the length of the fixed text "Package name " plus " not found. ", so the builder is
      // sized for the whole message.
      int capacity = StringLengths.plusLength(message, StringLengths.plusLength(pName, 25));
      Logger.warn(
          new StringBuilder(capacity)
              .append("Package name ")
              .append(pName)
              .append(" not found. ")
              .append(message)
              .toString());
      return ValueConstants.UNDEFINED;
    }
  }
}
