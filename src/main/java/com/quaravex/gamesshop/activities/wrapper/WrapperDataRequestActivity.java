/*
 * Hands this app's sign-in state to another app that started it for a result. onCreate shows a
 * sign-in progress dialog, then checks the caller's signing certificates. A caller is accepted
 * when any certificate's digest from Utils.getSignatureSha256 matches this app's first signature
 * or one of TrustedSignatures.SIGNATURES. An accepted caller leads to
 * requestSubscriptionCall(false); a rejected caller, an empty package name, missing signatures or
 * a failed package lookup each end in finishWithResult(0, null). finishWithResult dismisses the
 * dialog, sets the result and finishes, and adds the access token only for result -1.
 */
package com.quaravex.gamesshop.activities.wrapper;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.gamesshop.managers.GamesUserManager;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import com.quaravex.gamesshop.TrustedSignatures;

public class WrapperDataRequestActivity extends AppCompatActivity {
    public static final int NO_RESULT;
    /**
     * Created and shown at the start of onCreate, before any path that calls finishWithResult,
     * which dismisses it without a null check.
     */
    public androidx.appcompat.app.AlertDialog progressDialog;

    static {
        NO_RESULT = 0;
    }

    public final void finishWithResult(int i, Object obj) {
        Intent intent = new Intent();
        // -1 is RESULT_OK. For example, finishWithResult(-1, obj) returns the extras result (the
        // current access token) and extraData (obj.toString()), while finishWithResult(0, null)
        // returns an empty intent.
        if (i == -1 && obj != null) {
            intent.putExtra("result", GamesSettingsManager.getInstance().accessToken.getValue());
            intent.putExtra("extraData", obj.toString());
        }
        this.progressDialog.dismiss();
        setResult(i, intent);
        finish();
    }

    public final void requestSubscriptionCall(boolean z) {
        // Queries the lcm service with the subscription method name, passing the content types and
        // then the current locale string; the flag goes to SubscriptionCallHandler along with this
        // activity.
        APIManager.getInstance().performCall("lcm", GamesUserManager.getInstance().getSubscriptionCallMethodName(), new SubscriptionCallHandler(this, z), new Object[]{GamesUserManager.getInstance().getSubscriptionCallContentTypes(), NitroApplication.instance.getSettingsManager().getLocale().toString()});
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        androidx.appcompat.app.AlertDialog createLoadingDialog = DialogUtils.createLoadingDialog(this, LocalizationManager.getInstance().getTranslatedStringById(R.string.signing_in_dialog_message));
        this.progressDialog = createLoadingDialog;
        createLoadingDialog.show();
        // getCallingPackage is null when the activity was not started for a result. In that case
        // the dialog is dismissed and the activity finishes without setting a result.
        if (getCallingPackage() == null) {
            this.progressDialog.dismiss();
            finish();
            return;
        }
        try {
            Signature[] signatureArr = null;
            if (!TextUtils.isEmpty(getCallingPackage())) {
                // 64 is PackageManager.GET_SIGNATURES; a caller package that can't be found throws
                // NameNotFoundException, which is caught below.
                signatureArr = getPackageManager().getPackageInfo(String.valueOf(getCallingPackage()), 64).signatures;
            }
            // Starts true and is cleared only when the loop runs out without a match. For
            // signatures [A, B] where only B is trusted, A advances i, B breaks with z still true,
            // and the subscription call follows.
            boolean z = true;
            if (signatureArr != null) {
                if (signatureArr.length != 0) {
                    HashSet hashSet = new HashSet(Arrays.asList(TrustedSignatures.SIGNATURES));
                    int length = signatureArr.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            z = false;
                            break;
                        }
                        Signature signature = signatureArr[i];
                        String signatureSha256 = Utils.getSignatureSha256(signature);
                        PackageManager packageManager = getPackageManager();
                        PackageInfo packageInfo = null;
                        String packageName = getPackageName();
                        try {
                            // If this app's own info can't be read, packageInfo stays null and
                            // only the trusted set can accept the caller.
                            packageInfo = packageManager.getPackageInfo(packageName, 64);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The caller is accepted if it shares this app's signature or a known one.
                        if (signatureSha256 != null && (Objects.equals(packageInfo == null ? null : Utils.getSignatureSha256(packageInfo.signatures[0]), signatureSha256) || hashSet.contains(signatureSha256))) {
                            break;
                        }
                        i++;
                    }
                    if (z) {
                        requestSubscriptionCall(false);
                        return;
                    } else {
                        finishWithResult(0, null);
                        return;
                    }
                }
            }
            // Reached when the signatures were null (empty caller package) or an empty array.
            finishWithResult(0, null);
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
            this.progressDialog.dismiss();
            finishWithResult(0, null);
        }
    }
}
