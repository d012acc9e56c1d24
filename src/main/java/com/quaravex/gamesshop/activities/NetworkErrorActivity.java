package com.quaravex.gamesshop.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.codec.CodecHelper;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.templates.RenderableActivity;

import de.o2.android.app.games.R;

import java.util.HashMap;

/**
 * Error screen shown when the splash bootstrap fails. "Try again" starts the bootstrap again
 * from the splash screen.
 */
public class NetworkErrorActivity extends RenderableActivity {
    private static final String EXTRA_HTTP_STATUS_CODE = "httpStatusCode";
    private static final String EXTRA_ERROR = "error";

    /**
     * @param httpStatusCode the status of the failed call, null when there was none
     * @param error the error of the failed call (a Throwable or the parsed error body), may be null
     */
    public static Intent getNetworkErrorActivityIntent(Context context, Integer httpStatusCode, Object error) {
        Intent intent = new Intent(context, NetworkErrorActivity.class);
        if (httpStatusCode != null) {
            intent.putExtra(EXTRA_HTTP_STATUS_CODE, httpStatusCode.intValue());
        }
        // The error body need not be serializable, so only its text is passed.
        if (error != null) {
            intent.putExtra(EXTRA_ERROR, String.valueOf(error));
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_error);
        CodecHelper.logError(String.format("Network error, status %s: %s",
                getIntent().hasExtra(EXTRA_HTTP_STATUS_CODE) ? getIntent().getIntExtra(EXTRA_HTTP_STATUS_CODE, 0) : "none",
                getIntent().getStringExtra(EXTRA_ERROR)));
        ((TextView) findViewById(R.id.networkError_errorLabel)).setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.networkErrorActivity_message));
        Button tryAgainButton = (Button) findViewById(R.id.networkErrorActivity_tryAgainButton);
        tryAgainButton.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.networkErrorActivity_tryAgainButton));
        tryAgainButton.setOnClickListener(view -> {
            // The splash screen clears the task, so it runs the whole bootstrap again.
            startActivity(SplashActivity.getSplashActivityIntent(this));
            finish();
        });
    }

    @Override
    public void renderURL(String url, HashMap data) {
        // no op, this screen renders no structure
    }
}
