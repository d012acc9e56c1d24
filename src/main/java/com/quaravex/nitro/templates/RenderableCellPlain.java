/*
 * Constraint-layout cell that adds no behaviour of its own; each constructor passes through to
 * RenderableCellConstraintLayout and then calls the empty init.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

public class RenderableCellPlain extends RenderableCellConstraintLayout {
  public RenderableCellPlain(Context context) {
    super(context);
    init();
  }

  private void init() {
  }

  public RenderableCellPlain (Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public RenderableCellPlain (Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }
}
