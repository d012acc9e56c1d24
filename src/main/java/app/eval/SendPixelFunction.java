/*
 * Script function that builds a URL from its first argument and appends query parameters taken
 * from an optional list of objects. It hands the URL to the sender, passing an optional third
 * argument along as a cache-busting id. Each send is logged, and the call always returns
 * undefined.
 */
package app.eval;

import android.net.Uri;

import java.util.Map;

import interpreter.EvaluationContext;

public final class SendPixelFunction extends ValueFunction {
  /**
   * Typed as UrlSender but cast back to DefaultUrlSender when sending; the constructor only
   * accepts that class, so the cast holds.
   */
  public final UrlSender sender;

  public SendPixelFunction(DefaultUrlSender sender) {
    this.sender = sender;
  }

  @Override
  public final Value<?> invoke(EvaluationContext ctx, Value... args) {
    h6.p_2.a(args.length > 0);
    Value uriArg = args[0];
    h6.p_2.a(!(uriArg instanceof ValueConstants));

    Value pushValues = args.length > 1 ? args[1] : ValueConstants.UNDEFINED;
    h6.p_2.a(pushValues == ValueConstants.UNDEFINED || pushValues instanceof ListValue);

    Value useCacheBuster = args.length > 2 ? args[2] : ValueConstants.UNDEFINED;
    h6.p_2.a(useCacheBuster == ValueConstants.UNDEFINED
        || !(useCacheBuster instanceof ValueConstants));

    Uri.Builder builder = Uri.parse(util.SubscriptionUtils.asString(uriArg)).buildUpon();
    if (pushValues != ValueConstants.UNDEFINED) {
      for (Value pushValue : ((ListValue) pushValues).elements) {
        h6.p_2.a(pushValue instanceof ObjectValue);
        ObjectValue tupleValue = (ObjectValue) pushValue;

        // Each entry's value is evaluated in the context before being turned into a string. Every
        // pair is appended as a query parameter in the map's iteration order.
        for (Map.Entry<Object, Value> e : ((Map<Object, Value>) tupleValue.entries).entrySet()) {
          builder.appendQueryParameter(e.getKey().toString(),
              util.SubscriptionUtils.asString(ValueUtils.evaluate(ctx, e.getValue())));
        }
      }
    }
    String urlToSend = builder.build().toString();
    Value result = ValueConstants.UNDEFINED;

    if (useCacheBuster == ValueConstants.UNDEFINED) {
      ((DefaultUrlSender) sender).send(urlToSend, null, null, null, null);
      String valueToPrint = String.valueOf(urlToSend);
      Logger.info(valueToPrint.length() != 0 ? "SendPixel: url = ".concat(valueToPrint)
          : new String("SendPixel: url = "));
    } else {
      // The cache-buster argument is converted to a string and passed as the sender's third
      // argument, which the log reports as uniqueId.
      String cacheBuster = util.SubscriptionUtils.asString(useCacheBuster);
      ((DefaultUrlSender) sender).send(urlToSend, null, cacheBuster, null, null);
      Logger.info(
          new StringBuilder(30 + urlToSend.length() + cacheBuster.length())
              .append("SendPixel: url = ")
              .append(urlToSend)
              .append(", uniqueId = ")
              .append(cacheBuster)
              .toString());
    }

    return result;
  }
}
