/*
 * Constraint-layout cell that adds no behaviour of its own; each constructor passes through to
 * RenderableCellConstraintLayout and then calls the empty init.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

public class RenderableCellImage extends RenderableCellConstraintLayout {
  public RenderableCellImage(Context context) {
    super(context);
    init();
  }

  private void init() {
  }

  public RenderableCellImage (Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public RenderableCellImage (Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }
}
