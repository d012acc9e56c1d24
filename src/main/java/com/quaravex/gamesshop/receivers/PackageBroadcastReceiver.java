/*
 * Keeps a game article's install state in step with system package broadcasts. Once register has
 * subscribed it, each added or removed broadcast is handled in the same way. The package name is
 * read from the intent's data URI, the matching article is looked up in DataManager, and the
 * article's pending operation is finished with INSTALLED or UNINSTALLING. A null intent or an
 * unreadable package name shows the uninstall-failed toast and stops there.
 */
package com.quaravex.gamesshop.receivers;

import app.codec.CodecHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;

import de.o2.android.app.games.R;

import java.util.HashMap;

import com.quaravex.gamesshop.managers.GameArticleState;

public class PackageBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// A null intent is reported with the uninstall-failed message whatever the broadcast was,
		// then logged, and nothing else runs.
		if (intent == null) {
			Toast.makeText(context, LocalizationManager.getInstance().getTranslatedStringById(R.string.game_uninstall_failed), Toast.LENGTH_LONG).show();
			CodecHelper.logError("PackageBroadcastReceiver.onReceive intent is null");
			return;
		}
		CodecHelper.logDebugFormatted("Received package intent is %1$s", intent);
		// The data URI has the form "package:<name>", so strip the scheme and its separator.
		Uri uri = intent.getData();
		String packageName = null;
		if (uri != null) {
			try {
				if (uri.getScheme() != null) {
					// Worked example: "package:com.example.game" has scheme "package" of length 7,
					// so substring(8) yields "com.example.game".
					packageName = uri.toString().substring(uri.getScheme().length() + 1);
				}
			}
			catch (Exception ex) {
				// After a failure packageName stays null, so the empty check below ends the call.
				ex.printStackTrace();
				CodecHelper.logErrorWithThrowable(ex.getMessage(), ex);
			}
		}
		if (TextUtils.isEmpty(packageName)) {
			Toast.makeText(context, LocalizationManager.getInstance().getTranslatedStringById(R.string.game_uninstall_failed), Toast.LENGTH_LONG).show();
			CodecHelper.logError("PackageBroadcastReceiver.onReceive packageName is null");
			return;
		}
		HashMap<String, Object> article = (HashMap<String, Object>) DataManager.getInstance().getArticleByPackageName(packageName);
		// Packages that match no known article are ignored silently, with no toast.
		if (article == null) {
			return;
		}
		// Any other action leaves the article's state unchanged.
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			CodecHelper.logDebugFormatted("Installed packageName is %1$s", packageName);
			Library.stateManager.finishOperation(article, GameArticleState.INSTALLED);
		}
		else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			CodecHelper.logDebugFormatted("Uninstalled packageName is %1$s", packageName);
			Library.stateManager.finishOperation(article, GameArticleState.UNINSTALLING);
		}
	}

	public void register(Context context) {
		IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI, and a filter with no data scheme would
		// not match them.
		pkgFilter.addDataScheme("package");
		context.registerReceiver(this, pkgFilter);
	}

	public void unregister(Context context) {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException; it
			// is caught and logged, so calling this twice does no harm.
			context.unregisterReceiver(this);
		}
		catch (IllegalArgumentException ex) {
			CodecHelper.logWarningWithException("PackageBroadcastReceiver is already unregistered", ex);
		}
	}
}
