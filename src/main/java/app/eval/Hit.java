/*
 * Holds a named hit value with a sampled flag, a send time starting at 0 and its own copy of the
 * parameter map, which later changes to the caller's map do not reach.
 */
package app.eval;

import java.util.HashMap;
import java.util.Map;

public final class Hit {
  public final String name;
  public final String value;
  public long lastSentTime;
  public final boolean sampled;
  public final Map<String, String> params;

  public Hit(String name, String value, boolean sampled, HashMap<String, String> params) {
    h6.p_2.e(name);
    h6.p_2.e(value);
    this.name = name;
    this.value = value;
    this.sampled = sampled;
    lastSentTime = 0;
    this.params = new HashMap<>(params);
  }
}
