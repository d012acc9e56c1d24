/*
 * Pairs a read-only view of a property map with one value to push after evaluation, and prints
 * both for logging.
 */
package app.eval;

import java.util.Collections;
import java.util.Map;

public final class PropertySet {

  public final Map<String, PropertyValue> properties;

  public final PropertyValue pushAfterEvaluate;

  public PropertySet(Map<String, PropertyValue> properties, PropertyValue pushAfterEvaluate) {
    // unmodifiableMap wraps rather than copies the map. This set cannot change the map, but
    // changes made through the original map stay visible here.
    this.properties = Collections.unmodifiableMap(properties);
    this.pushAfterEvaluate = pushAfterEvaluate;
  }

  @Override
  public final String toString() {
    String propertiesString = String.valueOf(properties);
    String pushAfterEvaluateString = String.valueOf(pushAfterEvaluate);
    return new StringBuilder(32 + propertiesString.length() + pushAfterEvaluateString.length())
        .append("Properties: ")
        .append(propertiesString)
        .append(" pushAfterEvaluate: ")
        .append(pushAfterEvaluateString)
        .toString();
  }

  public PropertySet() {
    throw null;
  }
}
