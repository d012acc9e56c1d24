/*
 * Binds the renderable_header_list layout. Its RenderableHeaderList root holds a constraint
 * Barrier, a DynamicButton and a DynamicTextView. The child ids used for the button and text match
 * RenderableHeaderBinding, and this layout adds the Barrier. Both inflate overloads finish in
 * bind, which looks up the three children and either builds the holder or throws naming the first
 * missing id.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableHeaderList;

public final class RenderableHeaderListBinding implements ViewBinding {
  @NonNull
  private final RenderableHeaderList rootView;

  /**
   * The Barrier draws nothing, but bind still requires it in the layout, and a missing barrier
   * fails binding like any other child.
   */
  @NonNull
  public final Barrier headerListBarrier;

  @NonNull
  public final DynamicButton tvGroupButtonMore;

  @NonNull
  public final DynamicTextView tvGroupName;

  private RenderableHeaderListBinding(@NonNull RenderableHeaderList rootView,
      @NonNull Barrier headerListBarrier, @NonNull DynamicButton tvGroupButtonMore,
      @NonNull DynamicTextView tvGroupName) {
    this.rootView = rootView;
    this.headerListBarrier = headerListBarrier;
    this.tvGroupButtonMore = tvGroupButtonMore;
    this.tvGroupName = tvGroupName;
  }

  @Override
  @NonNull
  public RenderableHeaderList getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableHeaderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableHeaderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that inflate returns the list header root. When attachToParent
    // is true, addView follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_header_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableHeaderListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The Barrier is looked up first, so a layout without it is reported as missing
      // headerListBarrier before the button or text are checked.
      id = R.id.headerListBarrier;
      Barrier headerListBarrier = rootView.findViewById(id);
      if (headerListBarrier == null) {
        break missingId;
      }

      id = R.id.tvGroupButtonMore;
      DynamicButton tvGroupButtonMore = rootView.findViewById(id);
      if (tvGroupButtonMore == null) {
        break missingId;
      }

      id = R.id.tvGroupName;
      DynamicTextView tvGroupName = rootView.findViewById(id);
      if (tvGroupName == null) {
        break missingId;
      }

      // Reached only once all three children exist. The cast throws ClassCastException if the root
      // is not a RenderableHeaderList.
      return new RenderableHeaderListBinding((RenderableHeaderList) rootView, headerListBarrier,
          tvGroupButtonMore, tvGroupName);
    }
    // id is left at the failing lookup. For example, if the barrier and button are found but
    // tvGroupName is not, the message names the tvGroupName resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
