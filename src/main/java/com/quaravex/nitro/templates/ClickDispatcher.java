/*
 * Routes a view click, chosen by kind, to one of two static handlers together with the stored
 * target and argument.
 */
package com.quaravex.nitro.templates;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.quaravex.nitro.templates.top_snackbar.TopSnackBar;

public final class ClickDispatcher implements View.OnClickListener {
   public final int kind;
   public final Object target;
   public final Object argument;

   public ClickDispatcher(int kind, Object target, Object argument) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void onClick(View view) {
      int kind = this.kind;
      Object argument = this.argument;
      Object target = this.target;
      // Kind 0 casts target to MenuItem and argument to SearchView; any other kind casts them to
      // TopSnackBar and a click listener.
      switch(kind) {
      case 0:
         RenderableActivity.collapseSearchOnDimClick((MenuItem)target, (SearchView)argument, view);
         break;
      default:
         TopSnackBar.handleActionClick((TopSnackBar)target, (View.OnClickListener)argument, view);
      }

   }
}
