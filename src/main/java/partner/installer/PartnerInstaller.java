/*
 * Installs APK files from the app's external files directory through a separately bound installer
 * service and reports the outcome to a listener. A bound InstallServiceConnection turns the binder
 * it receives into a PartnerAppInstallService and hands itself to a single worker thread. On that
 * thread, run checks the service version and file set, grants read access to FileProvider URIs,
 * calls the service, and maps the outcome to an int code. It then wakes waiters on itself, passes
 * the code to a ResultReporter and unbinds. ResultReporter turns code 1 into a success callback
 * and every other code into a failure, clearing the shared installing flag either way.
 */
package partner.installer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import installer.InstallFailureReason;
import installer.InstallStateHolder;
import installer.InstallerKind;
import installer.PartnerInstallCallback;

public final class PartnerInstaller {
    /**
     * A single worker thread, so install jobs from all connections run one after another.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static PartnerInstaller instance;

    /**
     * Routes a finished install code to the listener held by the PartnerInstallCallback subclass.
     */
    public abstract static class ResultReporter {
        public final Handler handler = null;

        /**
         * handler is final and null, so report calls dispatchResult straight away on the caller's
         * thread, which here is the executor thread.
         */
        public final void report(final int result, final String msg) {
            if (handler == null) {
                dispatchResult(result);
            } else {
                handler.post(new ResultRunnable(msg, result));
            }
        }

        /**
         * Carries the code so it can be dispatched later on a handler's thread.
         */
        public final class ResultRunnable implements Runnable {
            public final int code;

            public ResultRunnable(String msg, int result) {
                this.code = result;
            }

            @Override // java.lang.Runnable
            public final void run() {
                dispatchResult(code);
            }
        }

        /**
         * Only 1 counts as success. Every other code is reported as Unspecified. Both paths clear
         * the global installing flag before calling the listener. This object must be a
         * PartnerInstallCallback, or the cast throws.
         */
        public final void dispatchResult(int result) {
            InstallerKind orange = InstallerKind.Orange;
            if (result == 1) {
                PartnerInstallCallback installCallback = (PartnerInstallCallback) this;
                boolean wasInstalling = InstallStateHolder.installing;
                Log.d("tb.f", "Installed successfully via orange installer");
                InstallStateHolder.installing = false;
                installCallback.listener.onInstallSuccess(orange);
            } else {
                PartnerInstallCallback installCallback = (PartnerInstallCallback) this;
                boolean wasInstalling = InstallStateHolder.installing;
                Log.d("tb.f", "Installed failed via orange installer with code: " + result);
                InstallStateHolder.installing = false;
                installCallback.listener.onInstallFailed(orange, InstallFailureReason.Unspecified);
            }
        }
    }

    /**
     * One install request: it is bound as a ServiceConnection and then run on the executor once
     * the service connects.
     */
    public static final class InstallServiceConnection implements ServiceConnection, Runnable {
        /**
         * Set when the service connects and cleared when it disconnects, and read by run on the
         * executor thread.
         */
        public PartnerAppInstallService service;
        /**
         * Outcome code of run, read by the reporter. It is 1 on success, or 2 to 8 for the cases
         * set below.
         */
        public int result;
        public final Context context;
        public final String tag;
        public final String[] fileNames;
        public final ResultReporter callback;

        /**
         * The callback is stored as a ResultReporter, and dispatchResult later casts it back to
         * PartnerInstallCallback.
         */
        public InstallServiceConnection(Context context, String tag, String[] fileNames, PartnerInstallCallback installCallback) {
            this.context = context;
            this.tag = tag;
            this.fileNames = fileNames;
            this.callback = installCallback;
        }

        @Override // android.content.ServiceConnection
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            int defaultCode = PartnerAppInstallService.PartnerInstallStub.defaultCode;
            PartnerAppInstallService connected;
            if (iBinder == null) {
                connected = null;
            } else {
                // A service in the same process returns its own object here, and any other process
                // gets a proxy that transacts over the binder.
                IInterface local = iBinder.queryLocalInterface("com.orange.update.IPartnerAppInstallService");
                connected = local != null && local instanceof PartnerAppInstallService
                        ? (PartnerAppInstallService) local
                        : new PartnerAppInstallService.PartnerInstallStub.PartnerInstallProxy(iBinder);
            }
            this.service = connected;
            // The install work runs on the executor instead of the thread that delivers service
            // callbacks, so the blocking binder calls stay off that thread.
            PartnerInstaller.executor.execute(this);
        }

        @Override // android.content.ServiceConnection
        public final void onServiceDisconnected(ComponentName componentName) {
            // If this happens before run starts, run finds null and ends with code 3.
            this.service = null;
        }

        @Override // java.lang.Runnable
        public final void run() {
            try {
                PartnerAppInstallService svc = this.service;
                // A missing service is turned into a RemoteException so it shares the code 3 path.
                if (svc == null) {
                    throw new RemoteException();
                }
                int version = svc.getVersion();
                int length = this.fileNames.length;
                // Installing several APKs at once needs service version 2
                boolean supportsMultiple = version >= 2;
                // Example: version 1 with three files gives 7, while version 1 with one file
                // continues and later uses installSingle.
                if (!supportsMultiple && length > 1) {
                    this.result = 7;
                } else {
                    // A set of several APKs must contain base.apk
                    boolean missingBaseApk = this.fileNames.length != 1;
                    int length2 = this.fileNames.length;
                    int i = 0;
                    while (true) {
                        if (i >= length2) {
                            break;
                        } else if (this.fileNames[i].endsWith("base.apk")) {
                            missingBaseApk = false;
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (missingBaseApk) {
                        this.result = 8;
                    } else {
                        Uri[] uris = new Uri[length];
                        int i2 = 0;
                        while (i2 < length) {
                            // Names are resolved under the app's external files directory, so a
                            // name may carry a subpath below it.
                            File file = new File(this.context.getExternalFilesDir(null), this.fileNames[i2]);
                            // Stops at the first missing or unreadable file with 2, which leaves
                            // later URI slots empty and skips the service call.
                            if (!file.exists() || !file.canRead()) {
                                this.result = 2;
                                break;
                            }
                            // The authority is built from the running package's name plus a fixed
                            // suffix, so it follows whatever package this code runs in.
                            uris[i2] = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".apps_orange.fileprovider", file);
                            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the
                            // installer package read each URI.
                            this.context.grantUriPermission("com.orange.update", uris[i2], 1);
                            i2++;
                        }
                        if (this.result != 2) {
                            // At version 2 or higher even a single file goes through
                            // installMultiple.
                            int code = supportsMultiple ? svc.installMultiple(uris) : svc.installSingle(uris[0]);
                            this.result = code;
                            int current = this.result;
                            // Codes 1, 2 and 6 from the service are kept as they are, and any
                            // other code, such as 0 or 9, becomes 5.
                            if (current == 2) {
                                this.result = 2;
                            } else if (current == 6) {
                                this.result = 6;
                            } else if (1 != code) {
                                this.result = 5;
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                // This also covers the missing-service case thrown above.
                this.result = 3;
            } catch (SecurityException e) {
                // A SecurityException from any step above, such as granting URI access or the
                // binder call, gives 4.
                this.result = 4;
            }
            // Wakes any thread waiting on this connection's monitor, and by now result holds its
            // final value.
            synchronized (this) {
                notifyAll();
            }
            // With no callback the code is only left in result. Otherwise tag is passed along as
            // the message.
            if (this.callback != null) {
                this.callback.report(this.result, this.tag);
            }
            // unbindService throws IllegalArgumentException when the connection is no longer
            // bound, and ignoring it lets run end normally.
            try {
                this.context.unbindService(this);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
