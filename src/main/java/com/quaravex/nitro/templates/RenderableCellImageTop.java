/*
 * Constraint-layout cell with no behaviour of its own: the constructors pass through to
 * RenderableCellConstraintLayout and call the empty init, and onFinishInflate only defers to the
 * superclass.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

public class RenderableCellImageTop extends RenderableCellConstraintLayout {
  public RenderableCellImageTop(Context context) {
    super(context);
    init();
  }

  private void init() {
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
  }

  public RenderableCellImageTop (Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public RenderableCellImageTop (Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }
}
