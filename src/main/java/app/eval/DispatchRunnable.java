/*
 * Runs one of four deferred jobs, chosen by kind, casting target and payload to the types that job
 * needs. Kind 0 routes a pending event according to its container's m value. Kind 1 runs the
 * one-time start-up of the measurement core: it builds and starts its components, settles consent,
 * checks and saves app ids, and starts the service client. Kind 2 hands an upload request to an
 * app service after work on its worker. Any other kind passes the payload to the dispatcher's f
 * under the dispatcher's lock. Kind must match the target and payload types, or the casts throw
 * ClassCastException.
 */
package app.eval;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.c8_2;
import com.google.android.gms.internal.measurement.za_2;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatchRunnable implements Runnable {
    /**
     * Only 0, 1 and 2 have their own branches; every other value goes to the default branch.
     */
    public final int kind;
    public final Object target;
    /**
     * Its expected type depends on kind, and the constructor does not check it.
     */
    public final Object payload;

    public DispatchRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                final b1_2 container = (b1_2) this.target;
                final j1_2 pendingEvent = (j1_2) this.payload;
                // Branches on container.m. A value of 2 passes the event to container.l now, 1
                // queues it in container.n, and 3 forwards or discards it. Any other value drops
                // the event and logs nothing.
                if (container.m == 2) {
                    String valueOf = String.valueOf(pendingEvent.e);
                    // Both arms give the same message, so the length test only avoids concat with
                    // an empty suffix; a null name prints as "null".
                    q5_2.e(valueOf.length() != 0 ? "Evaluating tags for event ".concat(valueOf) : new String("Evaluating tags for event "));
                    container.l.e(pendingEvent);
                } else if (container.m == 1) {
                    container.n.add(pendingEvent);
                    String str = pendingEvent.e;
                    // The value from lengthPlus is only the StringBuilder's initial capacity, so
                    // it affects allocation, not the logged text.
                    q5_2.e(new StringBuilder(ba.EmptyRenderCallback.lengthPlus(str, 30)).append("Added event ").append(str).append(" to pending queue.").toString());
                } else if (container.m == 3) {
                    String str2 = pendingEvent.e;
                    q5_2.e(new StringBuilder(ba.EmptyRenderCallback.lengthPlus(str2, 61)).append("Failed to evaluate tags for event ").append(str2).append(" (container failed to load)").toString());
                    // When the container failed, only events with i set are forwarded; all others
                    // are logged as discarded.
                    if (pendingEvent.i) {
                        try {
                            // The event is forwarded through container.i with origin "app". A
                            // RemoteException is caught and logged, so the runnable does not throw
                            // from here.
                            container.i.f0(pendingEvent.c(), pendingEvent.d, "app", pendingEvent.e);
                            String str3 = pendingEvent.e;
                            q5_2.e(new StringBuilder(ba.EmptyRenderCallback.lengthPlus(str3, 38)).append("Logged passthrough event ").append(str3).append(" to Firebase.").toString());
                        } catch (RemoteException e) {
                            ad.e.u("Error logging event with measurement proxy:", e, container.a);
                        }
                    } else {
                        String valueOf3 = String.valueOf(pendingEvent.e);
                        q5_2.e(valueOf3.length() != 0 ? "Discarded non-passthrough event ".concat(valueOf3) : new String("Discarded non-passthrough event "));
                    }
                }
                return;
            case 1: {
                b7.z3_2 measurementCore = (b7.z3_2) this.target;
                b7.t4_2 serviceInitRequest = (b7.t4_2) this.payload;
                // Before it is used, each component is passed to one of z3_2.o, m or n, and h() is
                // called on the worker before any component is built.
                b7.y3_2 worker = measurementCore.m;
                b7.z3_2.o(worker);
                worker.h();
                b7.e config = measurementCore.j;
                // Each new component gets k() or j() before it is stored on the core. appSettings
                // is also kept in a local, because the app id is read from it later.
                b7.l_2 serviceHelper = new b7.l_2(measurementCore);
                serviceHelper.k();
                measurementCore.y = serviceHelper;
                b7.s2_2 appSettings = new b7.s2_2(measurementCore, serviceInitRequest.f);
                appSettings.j();
                measurementCore.z = appSettings;
                b7.u2_2 eventStore = new b7.u2_2(measurementCore);
                eventStore.j();
                measurementCore.w = eventStore;
                b7.h6_2 analyticsRunner = new b7.h6_2(measurementCore);
                analyticsRunner.j();
                measurementCore.x = analyticsRunner;
                b7.f7_2 utils = measurementCore.o;
                if (utils.e) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.X();
                ((b7.z3_2) utils.d).J.incrementAndGet();
                utils.e = true;
                b7.n3_2 preferenceStore = measurementCore.k;
                if (preferenceStore.e) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                preferenceStore.l();
                ((b7.z3_2) preferenceStore.d).J.incrementAndGet();
                preferenceStore.e = true;
                measurementCore.A = new b7.l6_2(measurementCore);
                // This is the appSettings object stored on core.z above, so its l() start runs
                // only after it was stored and after preferenceStore started.
                b7.s2_2 registeredSettings = measurementCore.z;
                if (registeredSettings.e) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                registeredSettings.l();
                ((b7.z3_2) registeredSettings.d).J.incrementAndGet();
                registeredSettings.e = true;
                b7.a3_2 diagnostics = measurementCore.l;
                b7.z3_2.o(diagnostics);
                config.k();
                Long version = 39000L;
                b7.y2_2 infoLog = diagnostics.o;
                infoLog.b(version, "App measurement initialized, version");
                b7.z3_2.o(diagnostics);
                infoLog.a("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String appId = appSettings.m();

                // The hint is logged only when core.e is empty. utils.E(appId) picks the disable
                // text; otherwise the enable text is used, and it ends with the app id.
                if (TextUtils.isEmpty(measurementCore.e)) {
                    String debugHint;
                    if (utils.E(appId)) {
                        b7.z3_2.o(diagnostics);
                        debugHint = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
                    } else {
                        b7.z3_2.o(diagnostics);
                        String string = String.valueOf(appId);
                        // With a null appId, String.valueOf gives "null", so the command ends in
                        // "null" and the empty-case text is not used.
                        debugHint = string.length() != 0 ? "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ".concat(string) : new String("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ");
                    }
                    infoLog.a(debugHint);
                }
                b7.z3_2.o(diagnostics);
                diagnostics.p.a("Debug-level message logging enabled");
                int expectedComponents = measurementCore.I;
                AtomicInteger initializedComponents = measurementCore.J;
                if (expectedComponents != initializedComponents.get()) {
                    b7.z3_2.o(diagnostics);
                    Integer expected = measurementCore.I;
                    Integer initialized = initializedComponents.get();
                    diagnostics.i.c(expected, initialized, "Not all components initialized");
                }
                measurementCore.B = true;
                za_2 initParams = serviceInitRequest.g;
                b7.z3_2.o(worker);
                worker.h();
                com.google.android.gms.internal.measurement.t7_2.b();
                b7.m2_2<Boolean> consentFlag = b7.n2_2.v0;
                // The whole consent block runs only when config.o reports consentFlag on;
                // otherwise measurementState.y and z are not called here.
                boolean consentEnabled = config.o(null, consentFlag);
                long startTime = measurementCore.K;
                b7.i5_2 measurementState = measurementCore.s;
                if (consentEnabled) {
                    b7.z3_2.m(preferenceStore);
                    b7.f_2 consent = preferenceStore.q();
                    preferenceStore.h();
                    // A missing key reads as 100. Only the values 30 and 40 change the path taken
                    // below.
                    int consentSource = preferenceStore.m().getInt("consent_source", 100);
                    b7.m2_2<Boolean> defaultConsentFlag = b7.n2_2.w0_2;
                    boolean defaultsEnabled = config.o(null, defaultConsentFlag);
                    b7.f_2 baseConsent = b7.f_2.c;
                    b7.f_2 newConsent;
                    if (defaultsEnabled) {
                        com.google.android.gms.internal.measurement.t7_2.b();
                        Boolean adStorageDefault;
                        // defaultConsentFlag was already on to reach here, so both defaults come
                        // from config.q, and each may still be null, as the next test allows.
                        if (!config.o(null, defaultConsentFlag)) {
                            adStorageDefault = null;
                        } else {
                            adStorageDefault = config.q("google_analytics_default_allow_ad_storage");
                        }
                        com.google.android.gms.internal.measurement.t7_2.b();
                        Boolean analyticsStorageDefault = null;
                        if (config.o(null, defaultConsentFlag)) {
                            analyticsStorageDefault = config.q("google_analytics_default_allow_analytics_storage");
                        }
                        int newSource;
                        // The config defaults win only when at least one is non-null and
                        // preferenceStore.p(20) is true; otherwise the saved source and then
                        // initParams are tried. Example: ad default true, analytics default null
                        // and p(20) true give newConsent built from both values with source 20.
                        if (adStorageDefault == null && analyticsStorageDefault == null || !preferenceStore.p(20)) {
                            // If the id later saved as gmp_app_id is non-empty and the saved
                            // source is 30 or 40, baseConsent is applied with source 20 and no
                            // other consent is chosen.
                            if (!TextUtils.isEmpty(measurementCore.a().n()) && (consentSource == 30 || consentSource == 40)) {
                                b7.z3_2.n(measurementState);
                                measurementState.y(baseConsent, 20, startTime);
                                newConsent = null;
                                newSource = 100;
                            } else if (initParams != null) {
                                Bundle consentBundle = initParams.j;
                                // Bundle consent is used with source 40 only when the bundle
                                // exists, p(40) is true and the parsed value differs from
                                // baseConsent.
                                if (consentBundle != null && preferenceStore.p(40)) {
                                    newConsent = b7.f_2.a(consentBundle);
                                    if (!newConsent.equals(baseConsent)) {
                                        newSource = 40;
                                    } else {
                                        newConsent = null;
                                        newSource = 100;
                                    }
                                } else {
                                    newConsent = null;
                                    newSource = 100;
                                }
                            } else {
                                newConsent = null;
                                newSource = 100;
                            }
                        } else {
                            newConsent = new b7.f_2(adStorageDefault, analyticsStorageDefault);
                            newSource = 20;
                        }
                        // A chosen newConsent replaces the local consent, so the z call below sees
                        // it. newSource is 100 whenever newConsent is null, and it is then unused.
                        if (newConsent != null) {
                            b7.z3_2.n(measurementState);
                            measurementState.y(newConsent, newSource, startTime);
                            consent = newConsent;
                        }
                    } else if (initParams != null) {
                        Bundle consentBundle = initParams.j;
                        if (consentBundle != null && preferenceStore.p(40)) {
                            newConsent = b7.f_2.a(consentBundle);
                            if (!newConsent.equals(baseConsent)) {
                                b7.z3_2.n(measurementState);
                                measurementState.y(newConsent, 40, startTime);
                                consent = newConsent;
                            }
                        }
                    }
                    // z receives the value read from q() unless a new consent was applied above.
                    b7.z3_2.n(measurementState);
                    measurementState.z(consent);
                }
                b7.z3_2.m(preferenceStore);
                b7.k3_2 startTimePref = preferenceStore.h;
                // A stored zero means unset, so the wall-clock time is written only once and kept
                // on later starts.
                if (startTimePref.a() == 0L) {
                    startTimePref.b(System.currentTimeMillis());
                }
                b7.k3_2 firstOpenPref = preferenceStore.m;
                long longValue = firstOpenPref.a();
                // First open is also written only while unset, but it uses core.K, the same time
                // passed to the consent updates, not the clock read above.
                if (longValue == 0L) {
                    b7.z3_2.o(diagnostics);
                    Long firstOpenTime = startTime;
                    diagnostics.q.b(firstOpenTime, "Persisting first open");
                    firstOpenPref.b(startTime);
                }
                b7.z3_2.n(measurementState);
                b7.j7_2 statusTracker = measurementState.q;
                // C is cleared only when both c() and b() report true.
                if (statusTracker.c() && statusTracker.b()) {
                    b7.n3_2 trackerPrefs = statusTracker.a.k;
                    b7.z3_2.m(trackerPrefs);
                    trackerPrefs.C.b(null);
                }
                // When l() is false, nothing is started. If i() is true, the missing permissions
                // and components are logged and uploading is reported as impossible.
                boolean enabled = measurementCore.l();
                if (!enabled) {
                    if (measurementCore.i()) {
                        b7.z3_2.m(utils);
                        if (!utils.B("android.permission.INTERNET")) {
                            b7.z3_2.o(diagnostics);
                            diagnostics.i.a("App is missing INTERNET permission");
                        }
                        if (!utils.B("android.permission.ACCESS_NETWORK_STATE")) {
                            b7.z3_2.o(diagnostics);
                            diagnostics.i.a("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        Context context = measurementCore.d;
                        // Receiver and service registration are checked only when both
                        // o6.c_2.a(context).c() and config.u() are false.
                        if (!o6.c_2.a(context).c() && !config.u()) {
                            if (!b7.s3_2.a(context)) {
                                b7.z3_2.o(diagnostics);
                                diagnostics.i.a("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!b7.f7_2.A(context)) {
                                b7.z3_2.o(diagnostics);
                                diagnostics.i.a("AppMeasurementService not registered/enabled");
                            }
                        }
                        b7.z3_2.o(diagnostics);
                        diagnostics.i.a("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    boolean noGmpAppId = TextUtils.isEmpty(measurementCore.a().n());
                    b7.m3_2 cachedIdPref = preferenceStore.o;
                    // break checkAppIds skips the compare-and-save steps and goes on to the
                    // consent check after the block, which runs in both cases.
                    checkAppIds:
                    {
                        // Without either app id there is nothing to compare or store
                        if (noGmpAppId) {
                            b7.s2_2 emptyCheckSettings = measurementCore.a();
                            emptyCheckSettings.i();
                            if (TextUtils.isEmpty(emptyCheckSettings.o)) {
                                break checkAppIds;
                            }
                        }
                        b7.z3_2.m(utils);
                        String gmpAppId = measurementCore.a().n();
                        preferenceStore.h();
                        String storedGmpAppId = preferenceStore.m().getString("gmp_app_id", null);
                        b7.s2_2 currentSettings = measurementCore.a();
                        currentSettings.i();
                        String admobAppId = currentSettings.o;
                        preferenceStore.h();
                        String storedAdmobAppId = preferenceStore.m().getString("admob_app_id", null);
                        // When f7_2.m reports a change between the current and saved ids, the
                        // preferences are reset. After that, core.t().l(), x.o() and x.l() run,
                        // first open is set to core.K and the cached id is cleared.
                        if (b7.f7_2.m(gmpAppId, storedGmpAppId, admobAppId, storedAdmobAppId)) {
                            b7.z3_2.o(diagnostics);
                            diagnostics.o.a("Rechecking which service to use due to a GMP App Id change");
                            preferenceStore.h();
                            // The value from o() must be read before clear, which removes every
                            // key in the file, including the saved ids read above; it is written
                            // back only if non-null.
                            Boolean preservedSetting = preferenceStore.o();
                            SharedPreferences.Editor editor = preferenceStore.m().edit();
                            editor.clear();
                            editor.apply();
                            if (preservedSetting != null) {
                                preferenceStore.n(preservedSetting);
                            }
                            measurementCore.t().l();
                            measurementCore.x.o();
                            measurementCore.x.l();
                            firstOpenPref.b(startTime);
                            cachedIdPref.b(null);
                        }
                        // Both ids are saved after any reset, so the next start compares against
                        // the values in use now.
                        String newGmpAppId = measurementCore.a().n();
                        preferenceStore.h();
                        SharedPreferences.Editor gmpEditor = preferenceStore.m().edit();
                        gmpEditor.putString("gmp_app_id", newGmpAppId);
                        gmpEditor.apply();
                        b7.s2_2 latestSettings = measurementCore.a();
                        latestSettings.i();
                        String newAdmobAppId = latestSettings.o;
                        preferenceStore.h();
                        SharedPreferences.Editor admobEditor = preferenceStore.m().edit();
                        admobEditor.putString("admob_app_id", newAdmobAppId);
                        admobEditor.apply();
                    }
                    com.google.android.gms.internal.measurement.t7_2.b();
                    // With consentFlag on, the cached id is cleared when q().e() is false, before
                    // it is copied into measurementState.j.
                    if (config.o(null, consentFlag) && !preferenceStore.q().e()) {
                        cachedIdPref.b(null);
                    }
                    b7.z3_2.n(measurementState);
                    String cachedId = cachedIdPref.a();
                    measurementState.j.set(cachedId);
                    c8_2.e.d.a().a();
                    // If the named remote-config class cannot be loaded, a non-empty rollout value
                    // in B is logged and cleared. If the class loads, nothing is changed.
                    if (config.o(null, b7.n2_2.n0)) {
                        b7.z3_2.m(utils);
                        try {
                            ((b7.z3_2) utils.d).d.getClassLoader()
                                    .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                        } catch (ClassNotFoundException e) {
                            b7.m3_2 rolloutPref = preferenceStore.B;
                            if (!TextUtils.isEmpty(rolloutPref.a())) {
                                b7.z3_2.o(diagnostics);
                                diagnostics.l.a("Remote config removed with active feature rollouts");
                                rolloutPref.b(null);
                            }
                        }
                    }
                    // When both ids are empty, the W flag is stored and the case returns early,
                    // skipping the collection and service-client steps, the same as the store at
                    // the end of the case.
                    if (TextUtils.isEmpty(measurementCore.a().n())) {
                        b7.s2_2 fallbackSettings = measurementCore.a();
                        fallbackSettings.i();
                        if (TextUtils.isEmpty(fallbackSettings.o)) {
                            boolean earlyFlag = config.o(null, b7.n2_2.W);
                            preferenceStore.v.b(earlyFlag);
                            return;
                        }
                    }
                    boolean collectionAllowed = measurementCore.i();
                    SharedPreferences sharedPreferences = preferenceStore.f;
                    // deferred_analytics_collection is written only if it was never stored and
                    // config.r() is false; a null preferences object counts as not stored.
                    // Example: no key, r() false and i() true store false.
                    if ((sharedPreferences == null ? true : !sharedPreferences.contains("deferred_analytics_collection")) && !config.r()) {
                        preferenceStore.r(!collectionAllowed);
                    }
                    if (collectionAllowed) {
                        b7.z3_2.n(measurementState);
                        measurementState.n();
                    }
                    b7.t6_2 sessionManager = measurementCore.n;
                    b7.z3_2.n(sessionManager);
                    sessionManager.g.a();
                    // A fresh AtomicReference is passed to y; this code never reads it afterwards.
                    measurementCore.u().y(new AtomicReference<>());
                    b7.h6_2 serviceClient = measurementCore.u();
                    // The bundle from E is read before h() and i() run on the client, then passed
                    // with the request from u(false) in the o3_2 task given to s.
                    Bundle bundle = preferenceStore.E.a();
                    serviceClient.h();
                    serviceClient.i();
                    b7.h7_2 uploadRequest = serviceClient.u(false);
                    serviceClient.s(new b7.o3_2(serviceClient, uploadRequest, bundle, 2));
                }
                // Reached after either branch of the l() test unless the early return above was
                // taken.
                boolean flagValue = config.o(null, b7.n2_2.W);
                preferenceStore.v.b(flagValue);
                return;
            }
            case 2: {
                b7.n4_2 serviceTaskRunner = (b7.n4_2) this.target;
                // n() runs on the app service before its worker is fetched, and worker.h() runs
                // before P() and u(uploadRequest).
                serviceTaskRunner.a.n();
                b7.z6_2 appService = serviceTaskRunner.a;
                b7.h7_2 uploadRequest = (b7.h7_2) this.payload;
                b7.y3_2 worker = appService.m.m;
                b7.z3_2.o(worker);
                worker.h();
                appService.P();
                h6.p_2.e(uploadRequest.d);
                appService.u(uploadRequest);
                return;
            }
            default:
                // The lock is the target's e, and f is both tested and called while it is held.
                synchronized (((h7.o_2) this.target).e) {
                    h7.o_2 dispatcher = ((h7.o_2) this.target);
                    // With f null, the payload is dropped and nothing is logged.
                    if (dispatcher.f != null) {
                        dispatcher.f.h((h7.h_2) this.payload);
                    }
                }
                return;
        }
    }
}
