/*
 * Cell that, after the superclass binding, colours its title from an optional textColor attribute.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import de.o2.android.app.games.R;

import java.util.HashMap;

public class RenderableCellImageStart extends RenderableCellConstraintLayout {
  private DynamicTextView mTitleTextView;

  public RenderableCellImageStart(Context context) {
    super(context);
    init();
  }

  private void init() {
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    mTitleTextView = (DynamicTextView) findViewById(R.id.text_view_title);
  }

  @Override
  public void setData(HashMap<String, Object> data) {
    super.setData(data);
    // A missing key leaves the colour as it is; a null value becomes the text "null", which fails
    // parsing.
    if (data.containsKey("textColor")) {
      setTextColor(String.valueOf(data.get("textColor")));
    }
  }

  /**
   * An unparsable colour string makes Color.parseColor throw IllegalArgumentException, which is
   * only logged, so the title keeps its previous colour.
   */
  public void setTextColor(String color) {
    try {
      mTitleTextView.setTextColor(Color.parseColor(color));
    } catch (IllegalArgumentException ex) {
      ex.printStackTrace();
    }
  }


  public RenderableCellImageStart (Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public RenderableCellImageStart (Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }
}
