/*
 * FrameLayout with a progress bar and a message; it finds both children after inflation and
 * applies the app flavor's styling to the bar.
 */
package com.quaravex.nitro.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaravex.nitro.NitroApplication;

import de.o2.android.app.games.R;

public class LoadingIndicator extends FrameLayout {
    public TextView messageView;
    public ProgressBar progressBar;

    public LoadingIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.messageView = (TextView) findViewById(R.id.text_view_message);
        // The progress bar id comes from the Facebook SDK's R class, so the inflated layout must
        // use that id.
        this.progressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
        NitroApplication.instance.getFlavorDelegate().stylizeLoadingIndicator(this.progressBar);
    }

    /**
     * Works only after onFinishInflate, which is where messageView is set.
     */
    public void setTitle(String title) {
        this.messageView.setText(title);
    }
}
