/*
 * Builds one Retrofit proxy for each service listed in the API configuration and calls them by
 * reflection, finding the interface method by name and argument classes. All proxies share one
 * OkHttp client. Its first interceptor adds headers and logs each request; on a 401 it refreshes
 * the access token under a lock and replays the request once. When pinned certificates are
 * configured, the client also checks issuers and pins. Calls run either synchronously or enqueued
 * with a callback, and both paths retry only on what they treat as timeouts, up to the service's
 * configured count. Downloads run one at a time: the active one sits in mCurrentDownload, others
 * wait in an insertion-ordered queue, and failures and halts both pass through onDownloadFinished,
 * which starts the oldest queued request.
 */
package com.quaravex.nitro.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.download.DownloadForegroundService;
import com.quaravex.nitro.download.DownloadRequest;
import com.quaravex.nitro.download.FileDownloadingProgressEvent;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.RenderableWebView;
import com.quaravex.nitro.templates.WebViewClientDelegate;
import com.quaravex.nitro.tools.DownloadFiles;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import app.codec.CodecHelper;

import com.quaravex.nitro.ArticleState;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A single instance is created when the class loads, so the constructor reads the API
 * configuration once; the service lookup is never refilled afterwards.
 */
public class APIManager {

    /**
     * Of these public keys, this class itself reads only KEY_SERVICES, KEY_BASE_URL and
     * KEY_REQUEST_PARAMETERS from the API configuration.
     */
    public static final String KEY_INCLUDE_CONTENT_TYPES = "inclContTypes";
    public static final String KEY_INCLUDE_CANCELLED = "inclCancelled";
    public static final String KEY_ERROR = "error";
    public static final String KEY_HTTP_STATUS_CODE = "httpStatusCode";
    public static final String KEY_LANGUAGE = "lang";
    public static final String KEY_API_KEY = "apiKey";
    public static final String KEY_SERVICES = "services";
    public static final String KEY_QUERY = "query";
    public static final String KEY_REQUEST_PARAMETERS = "requestParams";
    public static final String KEY_LOGIN_PARAMS = "loginParams";
    public static final String KEY_BASE_URL = "baseURL";
    /**
     * Configuration keys: pinnedCertificates sits at the top level of the API configuration; host,
     * issuer and certificates sit inside each of its entries; the others sit inside a service
     * entry.
     */
    private static final String KEY_RESPONSE_ON_BACKGROUND_THREAD = "responseOnBackgroundThread";
    private static final String KEY_PATH_PREFIX = "pathPrefix";
    private static final String KEY_DEFAULT_PARAMS = "defaultParams";
    private static final String KEY_NUMBER_OF_RETRIES = "numberOfRetries";
    private static final String KEY_PINNED_CERTIFICATES = "pinnedCertificates";
    private static final String KEY_HOST = "host";
    private static final String KEY_ISSUER_NAME = "issuer";
    private static final String KEY_CERTIFICATES = "certificates";
    /**
     * Size in bytes of both the read chunk and the input stream buffer in downloadFile.
     */
    private static final int DATA_SIZE = 4096;

    private static APIManager ourInstance = new APIManager();
    /**
     * Maps each configured service name to its proxy, retry limit and method cache. It is filled
     * only in the constructor, so a name missing here makes getCall and enqueueDownload fail with
     * status -2.
     */
    private HashMap<String, ServiceLookup> mServiceLookUp = new HashMap<>();
    private Gson mGson = new Gson();
    /**
     * Pending work per call type, created lazily by getQueue. LinkedHashSet keeps insertion order,
     * so popQueueItem with index 0 returns the oldest request, and a request equal to one already
     * queued is not added twice.
     */
    private Hashtable<CALL_TYPE, LinkedHashSet<Object>> mQueue;
    /**
     * The single active download; null means idle, and enqueueDownload then starts the request
     * instead of queuing it.
     */
    private DownloadOperation mCurrentDownload;
    /**
     * Body of the active download's successful response, exposed through getDownloadResponseBody
     * and cleared in onDownloadFinished.
     */
    private ResponseBody mDownloadResponseBody;
    /**
     * Stop flags set by pauseDownload and cancelDownload, read by enqueueDownload before sending
     * and by the downloadFile loop, and reset in onDownloadFinished.
     */
    private boolean mShouldPause;
    private boolean mShouldCancel;

    /**
     * For each service entry, resolves the interface class from the entry's name and skips the
     * entry when that class cannot be loaded. It builds the base URL as baseURL followed by the
     * optional pathPrefix: baseURL "A/" with pathPrefix "v1/" gives "A/v1/", and without
     * pathPrefix it gives "A/". A service entry without baseURL throws here.
     */
    private APIManager() {

        // One client serves every service, so the interceptors, the 30-second timeouts and any
        // pinning apply to all of them.
        OkHttpClient client = buildOkHttpClient();
        JsonObject services = SettingsManager.getInstance().getAPIConfig()
            .get(KEY_SERVICES).getAsJsonObject();

        for (String serviceName : services.keySet()) {
            JsonObject serviceJson = services.get(serviceName).getAsJsonObject();
            Class<Retrofit> serviceClass = getRetrofitClass(serviceName, serviceJson);
            if (serviceClass == null) continue;

            String pathPrefix = serviceJson.has(KEY_PATH_PREFIX) ?
                serviceJson.get(KEY_PATH_PREFIX).getAsString() : null;
            String baseUrl = String.format("%s%s", serviceJson.get(KEY_BASE_URL).getAsString(),
                (pathPrefix == null ? "" : pathPrefix));


            // When responseOnBackgroundThread is true, this service's Retrofit callbacks run on a
            // dedicated single thread instead of Retrofit's default callback executor, which is
            // the main thread on Android.
            boolean backgroundResponse = serviceJson.has(KEY_RESPONSE_ON_BACKGROUND_THREAD) &&
                serviceJson.get(KEY_RESPONSE_ON_BACKGROUND_THREAD).getAsBoolean();

            // A missing numberOfRetries means 0; shouldRetry is then false for every count and
            // only the first attempt runs.
            int numberOfRetries = serviceJson.has(KEY_NUMBER_OF_RETRIES) ?
                serviceJson.get(KEY_NUMBER_OF_RETRIES).getAsInt() : 0;

            CodecHelper.logDebugFormatted("Service %s: %s", serviceName, baseUrl);

            Object service = null;
            Retrofit.Builder builder = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create());

            if (backgroundResponse) {
                // Each such service gets its own thread, so its callbacks run one after another in
                // arrival order.
                builder.callbackExecutor(Executors.newSingleThreadExecutor());
            }

            Retrofit retrofit = builder.build();
            service = retrofit.create(serviceClass);

            ServiceLookup serviceLookup = new ServiceLookup(service);
            serviceLookup.setNumberOfRetries(numberOfRetries);
            mServiceLookUp.put(serviceName, serviceLookup);
        }
    }

    public static APIManager getInstance() {
        return ourInstance;
    }

    /**
     * Interceptors run in the order added: the header, auth and logging interceptor first, then
     * the issuer check when pins exist. Connect and read timeouts of 30 seconds surface as
     * SocketTimeoutException, which the retry logic treats as a timeout.
     */
    private OkHttpClient buildOkHttpClient() {

        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new HttpInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS);

        if (shouldVerifyCertificates()) {
            builder.addInterceptor(buildCertificateIssuerVerificationInterceptor());
            builder.certificatePinner(buildHttpsCertificatePinner());
        }

        enableTls12OnPreLollipop(builder);

        OkHttpClient client = builder.build();
        return client;
    }

    /**
     * Returns CertificatePinner.DEFAULT, which pins nothing, when the list is absent or empty.
     * Otherwise it adds every pin of every entry; an entry without a certificates array is
     * skipped, and an entry without a host throws.
     */
    private CertificatePinner buildHttpsCertificatePinner() {
        JsonArray certs = NitroApplication.instance.getSettingsManager()
            .getAPIConfig().getAsJsonArray(KEY_PINNED_CERTIFICATES);

        if (certs == null || certs.size() == 0) {
            return CertificatePinner.DEFAULT;
        }


        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

        for (JsonElement certElement : certs) {

            String host = certElement.getAsJsonObject().get(KEY_HOST).getAsString();
            JsonArray certArr = certElement.getAsJsonObject().getAsJsonArray(KEY_CERTIFICATES);

            if (certArr == null || certArr.size() == 0) continue;

            for (JsonElement cert : certArr) {
                String pin = cert.getAsString();
                // A host with several pins accepts a chain that matches any one of them.
                pinnerBuilder.add(host, pin);
            }
        }

        CertificatePinner pinner = pinnerBuilder.build();
        return pinner;
    }

    /**
     * Uses the same non-empty test as the pinner, so the issuer interceptor and the pinner are
     * only installed together.
     */
    private boolean shouldVerifyCertificates(){
        JsonArray certs = NitroApplication.instance.getSettingsManager()
                .getAPIConfig().getAsJsonArray(KEY_PINNED_CERTIFICATES);

        return certs != null && certs.size() > 0;
    }

    /**
     * Collects host-to-issuer pairs from the same pinned-certificate entries. An entry without an
     * issuer, or with an empty host, is skipped; an entry with no host field throws, because
     * getAsString runs before the check. It is only called when the list is non-empty, so certs is
     * not null here.
     */
    private Interceptor buildCertificateIssuerVerificationInterceptor() {

        CertificateIssuerVerificationInterceptor.Builder builder;
        builder = new CertificateIssuerVerificationInterceptor.Builder();
        JsonArray certs = NitroApplication.instance.getSettingsManager()
            .getAPIConfig().getAsJsonArray(KEY_PINNED_CERTIFICATES);

        for (JsonElement certElement : certs) {
            String host = certElement.getAsJsonObject().get(KEY_HOST).getAsString();
            JsonElement issuer = certElement.getAsJsonObject().get(KEY_ISSUER_NAME);
            if (issuer == null || TextUtils.isEmpty(host)) continue;
            builder.add(host, issuer.getAsString());
        }
        Interceptor interceptor = builder.build();
        return interceptor;
    }

    /**
     * Retry limit of the named service, or 0 for a name the constructor did not register.
     */
    private int getNumberOfRetries(String serviceType) {
        ServiceLookup serviceLookup = mServiceLookUp.get(serviceType);
        int retry = 0;
        if (serviceLookup != null) {
            retry = serviceLookup.getNumberOfRetries();
            return retry;
        }
        return retry;
    }

    /**
     * True while the count is below the limit. Both performCall variants use this so the limit
     * counts total attempts, not extra ones: a limit of 3 allows three attempts, and a limit of 0
     * or 1 allows only the first.
     */
    private boolean shouldRetry(int numberOfRetry, String serviceType) {
        CodecHelper.logInfo("number of Retries for Service %s is %s", serviceType, numberOfRetry);
        int numberOfRetries = getNumberOfRetries(serviceType);
        if (numberOfRetry < numberOfRetries) {
            return true;
        }
        return false;
    }

    /**
     * Passing true means no Range header is sent, so the transfer starts at byte 0 even if a
     * partial file exists.
     */
    public void enqueueDownload(DownloadRequest downloadRequest) {
        enqueueDownload(downloadRequest, true);
    }

    /**
     * Starts the request when no download is active. Otherwise it queues the request if its
     * article id differs from the active one, and ignores a request for the active article. On a
     * 2xx response the body is stored and the foreground download service is started with the
     * status code and the resume offset. Every other outcome goes through onDownloadFailed.
     */
    public void enqueueDownload(DownloadRequest request, boolean restoreDownload) {
        CodecHelper.logDebug(" start Download");
        if (mCurrentDownload == null) {
            try {
                CodecHelper.logDebugFormatted("start Download for article id %s", request.getArticleId());
                // The article is marked as downloading before anything can fail; every failure
                // below reaches notifyDownloadFailed, which marks it failed again.
                Library.stateManager.startOperation(request.getArticleData(), ArticleState.DOWNLOAD);
                File file = DownloadFiles.getDownloadFile(request);
                String rangeHeader = null;
                long startSize = 0;
                // Resumes only when restoreDownload is false and a non-empty partial file exists.
                // A 1500-byte file gives startSize 1500 and the header "bytes=1500-", asking the
                // server for the remaining bytes.
                if (file.exists() && file.length() > 0 && !restoreDownload) {
                    startSize = file.length();
                    rangeHeader = "bytes=" + startSize + "-";
                }

                // The method name comes from getServiceName and the service from getServiceType; a
                // String class is appended for the Range argument, and any lookup failure lands in
                // the outer catch with status -2.
                Method methodTOInvoke = getMethodToInvoke(true, request.getServiceName(),
                        request.getServiceType(), request.getParams());

                CodecHelper.logDebugFormatted("start Download %s with range %s", request.getArticleId(), rangeHeader);
                // The argument array is the request's params plus one trailing slot for the Range
                // header. With two params the array has three entries, and the header, which may
                // be null, goes at index 2.
                Object[] params = request.getParams() == null ? new Object[1] : new Object[request.getParams().length + 1];
                if (null != request.getParams())
                    System.arraycopy(request.getParams(), 0, params, 0, request.getParams().length);
                params[params.length - 1] = rangeHeader;

                ServiceLookup serviceLookup = mServiceLookUp.get(request.getServiceType());

                // mCurrentDownload is set before the flags are checked, so even a request stopped
                // at once stays active until onDownloadFailed reaches onDownloadFinished and
                // clears it.
                mCurrentDownload = new DownloadOperation();
                mCurrentDownload.downloadRequest = request;
                mCurrentDownload.call = (Call) methodTOInvoke.invoke(serviceLookup.getService(),
                        params);

                // If a pause or cancel flag is already set, the request is never sent; both flags
                // are reset, and the stop is reported with status 200, the status used for user
                // stops elsewhere.
                if (!mShouldCancel && !mShouldPause) {
                    // Effectively final copy of the resume offset, needed because the anonymous
                    // callback captures it.
                    long total = startSize;
                    mCurrentDownload.call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> serviceResponse) {

                            try {
                                // Only a 2xx response hands the body over; downloadInProgress then
                                // records that a response has arrived.
                                boolean success = serviceResponse.raw().isSuccessful();
                                Response response = serviceResponse.raw();
                                ResponseBody errorBody = serviceResponse.errorBody();
                                if (success) {
                                    ResponseBody body = serviceResponse.body() != null ?
                                        serviceResponse.body() : errorBody;
                                    mDownloadResponseBody = body;
                                    mCurrentDownload.downloadInProgress = true;
                                    DownloadForegroundService.startDownloadService(
                                        getApplicationContext(),
                                        response.code(),
                                        total,
                                        DownloadForegroundService.DOWNLOAD_ACTION);
                                } else {
                                    // A non-2xx body is parsed as a JSON object for its error and
                                    // message fields. A non-JSON body, or a missing error body,
                                    // throws and is reported by the catch below with the response
                                    // code.
                                    JSONObject errorObject = new JSONObject(errorBody.string());
                                    String error = String.format("Download failed for articleId %s, with error: %s and message: %s"
                                            , request.getArticleId(), errorObject.optString("error"), errorObject.opt("message"));
                                    onDownloadFailed(call, error, request, response.code());
                                }
                            } catch (Exception e) {
                                onDownloadFailed(null, e, request, serviceResponse.raw().code());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A cancelled call is reported with 200, like other user stops; any
                            // other transport failure is reported with -1.
                            if (call.isCanceled()) {
                                CodecHelper.logDebugFormatted("request was cancelled for article id %s", request.getArticleId());
                                onDownloadFailed(call, t, request, 200);
                            } else {
                            onDownloadFailed(call, t, request, -1);
                            }
                        }
                    });
                } else {
                    mShouldCancel =false;
                    mShouldPause = false;
                    onDownloadFailed(null, "Download Cancelled Or Paused", request, 200);
                }

            } catch (Exception e) {
                // -2 marks failures while building or sending the call, such as a missing service
                // or method or a failed invoke.
                onDownloadFailed(null, e, request, -2);
            }
        } else if (!mCurrentDownload.downloadRequest.getArticleId().equals(request.getArticleId())) {
            // The raw type lets the request go into the Object set; the put re-stores the set,
            // which matters only when it was just created.
            LinkedHashSet downloadQueue = getQueue().get(CALL_TYPE.DOWNLOAD);
            if (downloadQueue == null) {
                downloadQueue = new LinkedHashSet();
            }

            downloadQueue.add(request);
            getQueue().put(CALL_TYPE.DOWNLOAD, downloadQueue);
            CodecHelper.logDebugFormatted("Queue Download for article id %s", request.getArticleId());
            Library.stateManager.startOperation(request.getArticleData(), ArticleState.DOWNLOAD);
        }
    }

    /**
     * Clears all per-download state, then starts the oldest queued request. A queued request with
     * isResume true is started with restoreDownload false, so an existing partial file is
     * continued with a Range header; any other request starts from byte 0.
     */
    public void onDownloadFinished() {
        mCurrentDownload = null;
        mShouldPause = false;
        mShouldCancel = false;
        mDownloadResponseBody = null;
        if (getQueue() != null && !getQueue().isEmpty() && getQueue().get(CALL_TYPE.DOWNLOAD) != null && !getQueue().get(CALL_TYPE.DOWNLOAD).isEmpty()) {
            DownloadRequest downloadRequest = (DownloadRequest) popQueueItem(CALL_TYPE.DOWNLOAD, 0);
            enqueueDownload(downloadRequest, !downloadRequest.isResume());
        }
    }

    /**
     * Logs the throwable, if one is given, and passes it on as the callback's error object.
     */
    public void onDownloadFailed(Call<?> call, Throwable t, DownloadRequest request, int httpStatus) {
        if (t != null) {
            CodecHelper.logErrorWithThrowable(t.getMessage(), t);
        }
        notifyDownloadFailed(call, t, request, httpStatus);
    }

    /**
     * Same path with a message string as the error object; an empty message is not logged.
     */
    public void onDownloadFailed(Call<?> call, String error, DownloadRequest request, int httpStatus) {
        if (!TextUtils.isEmpty(error)) {
            CodecHelper.logError(error);
        }
        notifyDownloadFailed(call, error, request, httpStatus);
    }

    /**
     * Marks the article failed, reports to the request's own callback with no body, then frees the
     * slot. The callback therefore runs before the next queued download starts.
     */
    private void notifyDownloadFailed(Call<?> call, Object o, DownloadRequest request, int httpStatus) {
        Library.stateManager.failOperation(request.getArticleData(), ArticleState.DOWNLOAD);
        notifyCallback(request, call, null, o, httpStatus);
        onDownloadFinished();
    }


    /**
     * Does nothing while idle or when the request is null. A queued request is marked paused and
     * removed from the queue, and its callback gets status 200. For the active request, the pause
     * flag is set, and its call is cancelled and dropped only if it has not begun executing. The
     * caller's callback replaces the active request's callback, so the pause result is reported to
     * whoever paused.
     */
    public void pauseDownload(final DownloadRequest request) {
        if (mCurrentDownload != null && request != null) {
            Library.stateManager.pauseOperation(request.getArticleData(), ArticleState.DOWNLOAD);
            if (!mCurrentDownload.downloadRequest.getArticleId().equals(request.getArticleId())) {
                CodecHelper.logDebugFormatted("pause Download with article id %s by removing from queue", request.getArticleId());
                removeDownloadItemFromQueue(request);
            } else {
                CodecHelper.logDebugFormatted("pause Download with article id %s", request.getArticleId());
                // An enqueued call counts as executed, so it is left running and stops only
                // through mShouldPause.
                if (!mCurrentDownload.downloadInProgress && mCurrentDownload.call != null && !mCurrentDownload.call.isExecuted()) {
                    if (mCurrentDownload.call != null && !mCurrentDownload.call.isCanceled()) {
                        mCurrentDownload.call.cancel();
                    }
                    mCurrentDownload.call = null;
                    CodecHelper.logDebugFormatted("pause Download not started with article id %s", request.getArticleId());
                }
                mCurrentDownload.downloadRequest.setCallback(request.getCallback());
                mShouldPause = true;
                DownloadForegroundService.startDownloadService(getApplicationContext(),
                    -1,
                    0,
                    DownloadForegroundService.PAUSE_ACTION);
            }
        }
    }

    /**
     * Returns at once when no download is active, leaving the queue untouched; otherwise it
     * cancels the active download first, then every queued one.
     */
    public void cancelAllDownloads() {
        if (mCurrentDownload == null) {
            return;
        }

        cancelDownload(mCurrentDownload.downloadRequest);
        clearDownloadQueue();
    }

    /**
     * Iterates over a copy because cancelDownload removes each request from this same set; each
     * cancelled request's callback gets status 200 before the set is cleared.
     */
    private void clearDownloadQueue() {
        LinkedHashSet<Object> downloadQueue = getQueue().get(CALL_TYPE.DOWNLOAD);
        if (downloadQueue != null && !downloadQueue.isEmpty()) {
            for (Object o : new ArrayList<>(downloadQueue)) {
                cancelDownload((DownloadRequest) o);
            }
            downloadQueue.clear();
        }
    }

    /**
     * Acts only on the active download; a queued article with this id is left in the queue.
     */
    public void cancelDownload(String articleId) {
        if (mCurrentDownload == null) {
            return;
        }

        if (mCurrentDownload.downloadRequest.getArticleId().equals(articleId)) {
            cancelDownload(mCurrentDownload.downloadRequest);
        }
    }

    /**
     * Marks the article cancelled in every case. For the active article, the call is cancelled
     * only if it has not begun executing, mShouldCancel is set, and the service receives
     * CANCEL_ACTION. For any other article, a matching queued entry is removed, and the request's
     * callback gets status 200 even if nothing was queued.
     */
    public void cancelDownload(DownloadRequest request) {
        if (request == null) {
            CodecHelper.logDebug("cancel Download with null download request");
            return;
        }
        CodecHelper.logDebugFormatted("cancel download article id %s", request.getArticleId());

        Library.stateManager.cancelOperation(request.getArticleData(), ArticleState.DOWNLOAD);

        if (mCurrentDownload != null && mCurrentDownload
                .downloadRequest.getArticleId().equals(request.getArticleId())) {
            if (!mCurrentDownload.downloadInProgress && mCurrentDownload.call != null && !mCurrentDownload.call.isExecuted()) {
                if (mCurrentDownload.call != null && !mCurrentDownload.call.isCanceled()) {
                    mCurrentDownload.call.cancel();
                }
            }
            CodecHelper.logDebugFormatted("cancel download article id %s", request.getArticleId());
            mCurrentDownload.downloadRequest.setCallback(request.getCallback());
            mShouldCancel = true;
            DownloadForegroundService.startDownloadService(getApplicationContext(),
                -1,
                0,
                DownloadForegroundService.CANCEL_ACTION);
        } else {
            CodecHelper.logDebugFormatted("cancel download remove from Queue article id %s", request.getArticleId());
            removeDownloadItemFromQueue(request);
        }
    }

    /**
     * Marks the request as a resume, so that if it has to wait in the queue, onDownloadFinished
     * also starts it with a Range header. When started directly, restoreDownload false already
     * asks for the remaining bytes.
     */
    public void resumeDownload(DownloadRequest request) {
        CodecHelper.logDebugFormatted("resume Download for article id %s", request.getArticleId());
        request.setResume(true);
        enqueueDownload(request, false);
    }

    /**
     * Matches by article id rather than equals and removes the first match; the callback is
     * notified with 200 whether or not a match was found.
     */
    private void removeDownloadItemFromQueue(DownloadRequest request) {
        LinkedHashSet downloadQueue = getQueue().get(CALL_TYPE.DOWNLOAD);
        if (downloadQueue != null && !downloadQueue.isEmpty()) {
            DownloadRequest foundRequest = null;
            for (Object o :
                    downloadQueue) {
                DownloadRequest tempRequest = (DownloadRequest) o;
                if (tempRequest.getArticleId().equals(request.getArticleId())) {
                    foundRequest = tempRequest;
                    break;
                }
            }
            if (foundRequest != null) {
                downloadQueue.remove(foundRequest);
            }
        }
        notifyCallback(request, null, null, null, 200);
    }

    /**
     * Builds the Call for a service method by reflection. Unless the last argument is already a
     * HashMap, the service's default parameters are appended: args ("x") become ("x", defaults). A
     * service without defaultParams adds nothing, while an unknown service name adds an empty map.
     * On any exception the callback, when given, gets empty headers and status -2, and null is
     * returned.
     */
    private Call<ResponseBody> getCall(String serviceType, String method, ApiManagerCallback callback, Object... args) {
        try {
            ServiceLookup serviceLookup = mServiceLookUp.get(serviceType);

            if (args.length == 0 || !(args[args.length - 1] instanceof HashMap)) {
                HashMap<String, String> defaultParams = getDefaultParamsForService(serviceType);
                if (defaultParams != null) {
                    args = Arrays.copyOf(args, args.length + 1);
                    args[args.length - 1] = defaultParams;
                }
            }

            // The lookup receives the final argument list, including any appended map, so the
            // interface method must declare that extra parameter.
            Method methodTOInvoke = getMethodToInvoke(false, method, serviceType, args);

            CodecHelper.logDebug("Call " + serviceType + "/" + method + "(" + TextUtils.join(",", args) + ")");

            Object service = serviceLookup.getService();
            Call<ResponseBody> call = (Call) methodTOInvoke.invoke(service, args);

            return call;

        } catch (Exception e) {
            CodecHelper.logErrorWithThrowable(e.getMessage(), e);
            Call<?> call = null;
            if (callback != null) {
                callback.onResult( call, new HashMap<>(),null, e, -2);
            }
            return null;
        }
    }

    /**
     * Synchronous variant that runs on the calling thread. It returns the last response: after the
     * final allowed attempt a timeout response is returned as is. It returns null when the call
     * could not be built or the first attempt threw.
     */
    public retrofit2.Response<ResponseBody> performCall(final String serviceType, final String method, Object... args) {
        Call<ResponseBody> call = getCall(serviceType, method, null, args);
        retrofit2.Response<ResponseBody> response = null;
        if (call != null) {
            int numberOfRetries = 0;
            // One pass per attempt: the first always runs, as for enqueued calls, and further ones
            // are capped by the service's numberOfRetries; with 3, attempts run for counts 0, 1 and 2.
            while (numberOfRetries == 0 || shouldRetry(numberOfRetries, serviceType)) {
                // A Retrofit Call can execute only once, so later attempts run a clone.
                if (numberOfRetries != 0) call = call.clone();
                try {
                    response = call.execute();
                    if (response != null ) {
                        // A response counts as a timeout only through HttpStatus.isTimeout on its
                        // code; any other code, success or error, ends the loop.
                        if (!HttpStatus.isTimeout(response.raw().code())) {
                            break;
                        }
                    }
                    else {
                        break;
                    }
                } catch(Exception e){
                    CodecHelper.logErrorWithThrowable(e.getMessage(), e);
                    // Only timeout-type exceptions, including unknown host, are retried. Any other
                    // exception ends the loop, and response keeps the value from the previous
                    // attempt, which is null on the first.
                    if (!isTimeOutException(e)) {
                        break;
                    }
                }
                numberOfRetries++;
            }
        }
        return response;
    }

    /**
     * UnknownHostException is grouped with timeouts, so a failed host lookup is also retried.
     */
    public static boolean isTimeOutException(Throwable throwable) {
        return throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException ||
            (throwable instanceof UnknownHostException);
    }

    /**
     * Asynchronous variant. It enqueues the call and returns it at once so the caller can cancel
     * it. It returns null when getCall failed; in that case the callback has already received
     * status -2. The anonymous callback keeps its own attempt counter and re-enqueues clones with
     * itself, so all attempts share one count.
     */
    public Call<?> performCall(final String serviceType, final String method, final ApiManagerCallback callback, Object... args) {
        final Call<ResponseBody> call = getCall(serviceType, method, callback, args);

        if (call != null) {
            Callback<ResponseBody> responseBodyCallback = new Callback<ResponseBody>() {
                // Incremented before each shouldRetry check, so after the first failure the count
                // is 1. With a limit of 2, one retry runs and the next failure is reported.
                int numberOfRetries = 0;

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t != null) {
                        CodecHelper.logErrorWithThrowable(t.getMessage(), t);
                    }
                    if (isTimeOutException(t)) {
                        if (shouldRetry(++numberOfRetries, serviceType)) {
                            // The clone reuses this callback object, so numberOfRetries keeps
                            // counting across attempts.
                            call.clone().enqueue(this);
                        }
                        else {
                            // Transport failures that are not retried reach the caller with empty
                            // headers and status -1.
                            callback.onResult(call, new HashMap<>(), null, t, -1);
                        }
                    }
                    else {
                        callback.onResult(call, new HashMap<>(), null, t, -1);
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> serviceResponse) {
                    try {
                        // A timeout status with retries left re-enqueues and returns without
                        // notifying; once retries run out, the timeout response is parsed and
                        // passed on like any other.
                        if (serviceResponse != null && HttpStatus.isTimeout(serviceResponse.raw().code())) {
                            if (shouldRetry(++numberOfRetries, serviceType)) {
                                call.clone().enqueue(this);
                                return;
                            }
                        }
                        Object objectResult = null;
                        Response response = serviceResponse.raw();
                        ResponseBody responseBody =
                            (null != serviceResponse.body() ? serviceResponse.body() : serviceResponse.errorBody());
                        // A content length of 0 is treated as no body, while an unknown length of
                        // -1 is still read.
                        if (null != responseBody && responseBody.contentLength() != 0)  {
                            String bodyString = responseBody.string();
                            // JSONTokener yields a JSONObject, a JSONArray, or a plain value such
                            // as a string or number; unparsable text throws and is handled by the
                            // general catch below.
                            Object object = new JSONTokener(bodyString).nextValue();
                            objectResult = object;
                        }

                        logResponse(call, serviceResponse, objectResult);

                        // org.json results are converted to Gson trees, so callbacks receive
                        // JsonObject or JsonArray; plain values pass through unchanged, and an
                        // empty body gives null.
                        if (objectResult instanceof JSONObject) {
                                objectResult = mGson.fromJson(objectResult.toString(), JsonObject.class);
                        } else if (objectResult instanceof JSONArray) {
                                 objectResult = mGson.fromJson(objectResult.toString(), JsonArray.class);
                        }

                        callback.onResult(call, convertResponseHeadersToMap(response.headers()), objectResult, null, response.code());

                    } catch (IOException e) {
                        // A failure while reading the body is reported with the response's headers
                        // and code.
                        CodecHelper.logErrorWithThrowable(e.getMessage(), e);
                        callback.onResult(call, convertResponseHeadersToMap(serviceResponse.raw().headers()), null, e, serviceResponse.raw().code());

                    } catch (Exception e) {
                        CodecHelper.logErrorWithThrowable(e.getMessage(), e);
                        // A timeout-type exception raised while handling the response re-enqueues
                        // a clone while retries remain; otherwise it is reported with the
                        // response's code.
                        if (isTimeOutException(e)) {
                            if (shouldRetry(++numberOfRetries, serviceType)) {
                                call.clone().enqueue(this);
                            }
                            else {
                                callback.onResult(call, convertResponseHeadersToMap(serviceResponse.raw().headers()), null, e, serviceResponse.raw().code());
                            }
                        }
                        else {
                            callback.onResult(call, convertResponseHeadersToMap(serviceResponse.raw().headers()), null, e, serviceResponse.raw().code());
                        }
                    }
                }
            };
            call.enqueue(responseBodyCallback);
        }

        return call;
    }


    /**
     * Copies the headers in order, so a name that appears more than once keeps only its last
     * value. Null or empty headers give an empty map, never null.
     */
    private HashMap<String, String> convertResponseHeadersToMap(Headers responseHeaders) {
        HashMap<String, String> headersMap = new HashMap<>();

        if (responseHeaders != null &&
                responseHeaders.size() != 0) {

            for (int i = 0; i < responseHeaders.size(); i++) {
                String name = responseHeaders.name(i);
                headersMap.put(name, responseHeaders.value(i));
            }
        }

        return headersMap;
    }

    /**
     * Wraps the delegate so the web view reports its cancel, failure and success events through it
     * unchanged, then has the flavor delegate load the method into the view.
     */
    public void performWebViewCall(RenderableWebView webView, String method, WebViewClientDelegate delegate) {
        webView.setDelegate(new WebViewClientDelegate() {
            @Override
            public void onCanceled(String errorMessage, HashMap<String, Object> extraInfo) {
                delegate.onCanceled(errorMessage, extraInfo);
            }

            @Override
            public void onFailed(String errorMessage, HashMap<String, Object> extraInfo) {
                delegate.onFailed(errorMessage, extraInfo);
            }

            @Override
            public void onSuccess(String successMessage, HashMap<String, Object> extraInfo) {
                delegate.onSuccess(successMessage, extraInfo);
            }
        });

        NitroApplication.instance.getFlavorDelegate().loadRenderableWebView(webView, method);

    }

    /**
     * The application instance is used as the context for starting the download service.
     */
    public static Context getApplicationContext() {
        return NitroApplication.instance;
    }

    /**
     * Sets "Bearer <token>" as Authorization, replacing any existing value. Nothing is set when
     * the token is empty, or when the original request carries X-MM-GATEWAY-KEY and the
     * can_use_token_with_gateway_key resource is false.
     */
    public static void setAuthHeader(Request.Builder requestBuilder, String accessToken,
                                     Request originalRequest) {
        if (TextUtils.isEmpty(accessToken)) return;
        boolean canUseTokenWithGatewayKey = NitroApplication.instance.getResources()
                .getBoolean(R.bool.can_use_token_with_gateway_key);
        boolean haveGatewayKey = originalRequest.headers().get("X-MM-GATEWAY-KEY") != null;

        if (canUseTokenWithGatewayKey || !haveGatewayKey) {
            String bearerToken = String.format("Bearer %s", accessToken);
            requestBuilder.header("Authorization", bearerToken);
        }
    }

    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder okHttpClient) {
       return okHttpClient;
    }

    /**
     * Adds headers to every request and logs it. On a 401 it refreshes the token only if no other
     * thread has changed it since the request was built, then resends the request once with the
     * current token.
     */
    public class HttpInterceptor implements Interceptor {
        /**
         * A string literal is interned, so every HttpInterceptor instance locks on the same object
         * and token refreshes run one at a time.
         */
        private static final String sync = "SYNC";
        private Gson mGson = new Gson();

        private HttpInterceptor() {}

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();

            // The token is read before sending; comparing it after a 401 tells whether another
            // thread refreshed it in the meantime.
            String originalToken = NitroApplication.instance.getSettingsManager().accessToken.getValue();
            NitroApplication.instance.getSettingsManager().buildHeaders(requestBuilder, originalRequest);
            requestBuilder.url(originalRequest.url());

            Request request = requestBuilder.build();

            logRequest(request);
            Response response = chain.proceed(request);

            // The 401 response is closed before the resend so its connection is freed; when no
            // resend happens, it is returned to the caller open.
            if(response.code() == 401) {
                synchronized (sync) { 
                    String currentToken = NitroApplication.instance.getSettingsManager().accessToken.getValue();
                    
                    if (TextUtils.isEmpty(currentToken) || currentToken.equals(originalToken)) {

                        //if no one else refreshed the token
                        int refreshStatus = refreshToken();
                        // Integer division groups codes by class: 200 to 299 give 2 and continue,
                        // 400 to 499 give 4 and log out, and anything else, such as 500 or a
                        // negative code, returns the 401 unchanged.
                        switch (refreshStatus / 100) {
                            case 2:
                                break;
                            case 4:
                                HttpInterceptor interceptor = this;
                                // Logout is posted to the main thread, and the 401 is returned
                                // without waiting for it.
                                Utils.postOnMainThread(() -> {
                                    interceptor.logout();});
                                return response;
                            default:
                                return response;
                        }
                    }

                    String refreshedToken = NitroApplication.instance.getSettingsManager().accessToken.getValue();
                    // An empty token after the refresh leaves the 401 as the result.
                    if (TextUtils.isEmpty(refreshedToken)) return response;
                    // The gateway-key check runs against the built request, which already carries
                    // the headers added by buildHeaders.
                    setAuthHeader(requestBuilder, refreshedToken, request);
                    response.close();
                    // chain.proceed continues to the later interceptors and the network, not back
                    // into this one, so a second 401 is returned without another refresh.
                    return chain.proceed(requestBuilder.build());
                }
            }
            return response;
        }

        /**
         * Logs the user out and publishes a logout event with the session-expired cause.
         */
        private void logout() {
            NitroApplication.instance.getUserManager().userLogout();
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider()
                    .getLogoutEvent(AnalyticPublicationsProvider.LogoutCause.SessionExpired));
        }

        /**
         * Fetches a client token synchronously; the result is used only as an HTTP status, grouped
         * by its hundreds digit.
         */
        private int refreshToken() {
            return NitroApplication.instance.getFlavorDelegate().getClientTokenSync();
        }
    }

    /**
     * Writes the body into a buffer and reads it back as UTF-8 text; a null body gives "Empty
     * Body".
     */
    private String getRequestBody(RequestBody body) {
        String bodyString = "Empty Body";
        if (body == null) return bodyString;
        try {
            Buffer buffer = new Buffer();

                body.writeTo(buffer);
                bodyString = buffer.readUtf8();
            }catch (IOException ie) {
                // an unreadable body is logged as empty
            }
            return bodyString;
    }

    /**
     * Called by the interceptor after headers are added, so the log shows the headers actually
     * sent, with the secrets masked.
     */
    private void logRequest(Request request) {
        if(request == null) return;
        String method = request.method();
        HttpUrl url = request.url();
        Headers headers = request.headers();
        // the bearer token is kept out of the log
        if (headers.get("Authorization") != null) {
            headers = headers.newBuilder().set("Authorization", "<hidden>").build();
        }
        String headersString = headers.toString();
        String bodyString = getRequestBody(request.body());
        // client credentials and refresh tokens are kept out of the log
        if (bodyString.contains("client_secret") || bodyString.contains("refresh_token")) {
            bodyString = "<hidden>";
        }
        CodecHelper.logDebug(String.format("HTTP-Request-%1s: %2$s \n-- Headers: \n%3$s\n-- Body: \n%4$s\n",
                method, url.toString(), headersString, bodyString));
    }

    /**
     * Logs the URL, status, headers and parsed body object, with a null body shown as "Empty
     * Body"; does nothing when the call or the response is null.
     */
    private void logResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response, Object responseBody) {
        if(call == null || response == null) return;
        HttpUrl url = call.request().url();
        Response rawResponse = response.raw();
        int code = rawResponse.code();
        Headers headers = rawResponse.headers();
        if(responseBody == null){
            responseBody = "Empty Body";
        }

        CodecHelper.logDebug(String.format("HTTP-Response: %1$s \n-- Status Code: %2$s \n-- Headers: \n%3$s\n-- Body: \n%4$s\n",
                url, code, headers, responseBody));
    }

    /**
     * Maps each customParams entry through params using Utils.getValueByPath on the key. If a
     * value is found, the output holds value mapped to that value's string; otherwise key mapped
     * to value. For example, {"k":"out"} gives {out=7} when the lookup of "k" yields 7, and
     * {k=out} when it yields nothing. A null input gives an empty map.
     */
    public static HashMap<String, String> generateStructureCustomParams(HashMap<String, String> customParams, HashMap<String, Object> params){
        final HashMap<String, String> outParams = new HashMap<>();
        if(null == customParams || null == params){
            return outParams;
        }

        for (Map.Entry<String, String> entry : customParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Object valueFromParams = Utils.getValueByPath(key, params);

            if(null != valueFromParams){
                outParams.put(value, valueFromParams.toString());
            }
            else{
                outParams.put(key, value);
            }
        }

        return outParams;
    }

    /**
     * Has three outcomes: an unknown service gives an empty map, a service without defaultParams
     * gives null, and otherwise the converted defaultParams object is returned. getCall appends
     * any non-null result, so the empty and null cases behave differently there. A configuration
     * without services throws.
     */
    public static HashMap<String, String> getDefaultParamsForService(String serviceName) {
        JsonObject servicesJson = NitroApplication.instance.getSettingsManager().getAPIConfig().get(KEY_SERVICES).getAsJsonObject();
        if (!servicesJson.has(serviceName)) return new HashMap<>();
        JsonObject serviceJson = servicesJson.get(serviceName).getAsJsonObject();
        if (serviceJson.has(KEY_DEFAULT_PARAMS)) {
            return getDefaultParamsForService(serviceName, KEY_DEFAULT_PARAMS);
        }
        else {
            return null;
        }
    }

    /**
     * Same lookup for any key inside the service entry; the key's value must be a JSON object, or
     * getAsJsonObject throws.
     */
    public static HashMap<String, String> getDefaultParamsForService(String serviceName, String overrideKey) {
        JsonObject servicesJson = NitroApplication.instance.getSettingsManager().getAPIConfig().get(KEY_SERVICES).getAsJsonObject();
        if (!servicesJson.has(serviceName)) return new HashMap<>();
        JsonObject serviceJson = servicesJson.get(serviceName).getAsJsonObject();
        if (serviceJson.has(overrideKey)) {
            JsonObject defaultJson = serviceJson.get(overrideKey).getAsJsonObject();
            return Utils.toHashMap(defaultJson, true);
        }
        else {
            return null;
        }
    }

    /**
     * Puts the defaults first and the update on top, so update wins for shared keys: defaults
     * {a=1, b=2} with update {b=3} give {a=1, b=3}. A null update throws in putAll.
     */
    public static HashMap<String, String> getCustomParamsForService(String serviceName, HashMap<String, String> update) {
        HashMap<String, String> outParams = new HashMap<>();
        HashMap<String, String> defaultParams = getDefaultParamsForService(serviceName);
            if (null != defaultParams){
                outParams.putAll(defaultParams);
            }
        outParams.putAll(update);
        return outParams;
    }

    /**
     * Returns services, then the service name, then requestParams, then the method name from the
     * API configuration, or null as soon as any level is missing.
     */
    @SuppressWarnings("unused")
    public static JsonObject getRequestConfig(String serviceName, String methodName) {
        JsonObject settingsConfig = NitroApplication.instance.getSettingsManager().getAPIConfig();

        JsonObject servicesJson = settingsConfig.getAsJsonObject(KEY_SERVICES);
        if (null == servicesJson) return null;

        JsonObject servicesNameJson = servicesJson.getAsJsonObject(serviceName);
        if (null == servicesNameJson) return null;

        JsonObject methodNameJson = servicesNameJson.getAsJsonObject(KEY_REQUEST_PARAMETERS);
        if (null == methodNameJson) return null;

        return methodNameJson.getAsJsonObject(methodName);
    }

    /**
     * Returns the service's entry from the API configuration, or null when the services object or
     * the entry is missing.
     */
    public static JsonObject getServiceConfig(String serviceName){
        JsonObject servicesObject = NitroApplication.instance
            .getSettingsManager().getAPIConfig().getAsJsonObject(KEY_SERVICES);
        if (null != servicesObject) {
            return servicesObject.getAsJsonObject(serviceName);
        }
        else {
            return null;
        }
    }

    public ResponseBody getDownloadResponseBody() {
        return mDownloadResponseBody;
    }

    /**
     * Reports the end of a transfer. A paused or cancelled transfer reaches the callback as 200,
     * with the article's state left as set by pause or cancel. Otherwise the article is marked
     * finished and the response code is reported. In every case onDownloadFinished then starts the
     * next queued request.
     */
    private void onDownloadHalted(retrofit2.Response serviceResponse) {
        int status = serviceResponse.raw().code();
        if (mShouldCancel || mShouldPause) {
            status = 200;
        } else {
            Library.stateManager.finishOperation(mCurrentDownload.downloadRequest.getArticleData(), ArticleState.DOWNLOAD);
        }
        notifyCallback(mCurrentDownload.downloadRequest, mCurrentDownload.call, null, null, status);
        onDownloadFinished();
    }

    /**
     * Download results carry null headers, unlike the API call paths, which always pass a map.
     */
    public void notifyCallback(DownloadRequest downloadRequest,
                               Call<?> call, Object response,
                               Object error, int httpStatusCode) {
        if (downloadRequest != null && downloadRequest.getCallback() != null) {
            downloadRequest.getCallback().onResult(call, null, response, error, httpStatusCode);
        }
    }

    /**
     * Streams the body into the download file, appending when startSize is not zero. Progress
     * includes the resumed bytes: resuming at 1000 with a 3000-byte body gives a total of 4000 and
     * a starting progress of 25. The loop stops early on pause or cancel, and onDownloadHalted
     * reports the result.
     */
    private void downloadFile(ResponseBody responseBody,
                              retrofit2.Response serviceResponse,
                              long startSize) throws IOException {
        byte[] data = new byte[DATA_SIZE];
        long total = startSize + responseBody.contentLength();
        long startTime = System.currentTimeMillis();
        int timeCount = 1;
        InputStream inputStream = new BufferedInputStream(responseBody.source().inputStream(), DATA_SIZE);
        File file = DownloadFiles.getDownloadFile(mCurrentDownload.downloadRequest);
        CodecHelper.logDebugFormatted("Download to file : %s",file.getAbsolutePath());
        OutputStream output = new FileOutputStream(file, startSize != 0);
        long count;
        int progress = (int) ((startSize * 100) / total);
        FileDownloadingProgressEvent event = new FileDownloadingProgressEvent(progress, mCurrentDownload.downloadRequest.getArticleId(), total, startSize);
        while ((count = inputStream.read(data)) != -1) {
            if (mShouldCancel || mShouldPause) {
                break;
            }
            startSize += count;

            progress = (int) ((startSize * 100) / total);
            CodecHelper.logDebugFormatted("Download article id %s with progress %s", mCurrentDownload.downloadRequest.getArticleId(), progress);
            // publishing the progress....
            if (System.currentTimeMillis() - startTime > 1000 * timeCount) {
                event.setProgress(progress);
                event.setCurrentSize(startSize);
                EventBus.getDefault().post(event);
                timeCount ++;
            }
            output.write(data, 0, (int) count);
        }

        output.flush();
        output.close();
        inputStream.close();
        // A paused download keeps its partial file so a later Range request can continue it; a
        // cancelled one is deleted.
        if (mShouldCancel) {
            file.delete();
        }

        onDownloadHalted(serviceResponse);
    }

    /**
     * Removes and returns the item at the given index in insertion order, or null when the index
     * is past the end; index 0 is the oldest. A call type with no queue throws, because the set is
     * copied before the size check.
     */
    public Object popQueueItem(CALL_TYPE callerType, int index) {
        if (callerType == null) {
            return null;
        }

        LinkedHashSet<Object> queue = getQueue().get(callerType);
        ArrayList<Object> tempList = new ArrayList<>(queue);
        Object item = null;
        if (index < tempList.size()) {
            item = tempList.get(index);
            queue.remove(item);
        }

        return item;
    }

    /**
     * Returns the Retrofit proxy for the name, or null when the constructor did not register it.
     */
    @SuppressWarnings("WeakerAccess")
    public Object getService(String serviceType) {
        ServiceLookup serviceLookup = mServiceLookUp.get(serviceType);
        if (serviceLookup != null) {
            return  serviceLookup.getService();
        }

        return null;
    }

    /**
     * The key "lcmWeb" maps to the same class as "lcm". A packageName in the service entry is
     * prefixed verbatim, so it must end with a dot. The class is loaded with the context class
     * loader without being initialized, and a missing class is logged and gives null.
     */
    private Class<Retrofit> getRetrofitClass(String fileKey, JsonObject serviceConfig) {
        if (fileKey.equals("lcmWeb")) {
            fileKey = "lcm";
        }

        StringBuilder sb = new StringBuilder();
        // The class name is the key with its first letter upper-cased plus "Service"; e.g. "lcm"
        // becomes com.quaravex.nitro.api.LcmService.
        sb.append(fileKey.substring(0,1).toUpperCase()).append(fileKey.substring(1));
        sb.append("Service");

        JsonElement overrideClass = serviceConfig.get("packageName");
        String packageName;
        if (overrideClass != null) {
            packageName = overrideClass.getAsString();
        }
        else {
            packageName = "com.quaravex.nitro.api.";
        }
        sb.insert(0, packageName);

        String serviceClass = sb.toString();
        Class ret;
        try {
            ret = Class.forName(serviceClass, false, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            ret = null;
            CodecHelper.logErrorWithThrowable(e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Finds the proxy method by name and argument classes. With addItemToParam, a String class is
     * placed in the last slot for the Range header; with null params that leaves just String. The
     * method cache is checked first by name alone. A service name not in the lookup throws a
     * NullPointerException.
     */
    private Method getMethodToInvoke(boolean addItemToParam, String methodName,
                                     String serviceType, Object... params)
                                        throws NoSuchMethodException {
        Method methodTOInvoke = null;
        Class[] paramsClasses = null;

        if (params != null) {
            int paramsLength = addItemToParam ? params.length + 1 : params.length;
            // The class array is sized with room for the extra String slot when addItemToParam is
            // set.
            paramsClasses = Utils.getClassesOf(paramsLength, params);
        }

        if (addItemToParam) {
            if (paramsClasses == null) {
                paramsClasses = new Class[1];
            }

            paramsClasses[paramsClasses.length - 1] = String.class;
        }

        ServiceLookup serviceLookup = mServiceLookUp.get(serviceType);

            Object service = serviceLookup.getService();
            methodTOInvoke = serviceLookup.getMethodCache().get(methodName);
            if (methodTOInvoke == null) {
                methodTOInvoke = service.getClass().getDeclaredMethod(methodName, paramsClasses);
            }
        return methodTOInvoke;
    }

    /**
     * Receives results from both the call and the download paths. Headers are null for downloads.
     * The body is a Gson tree, a plain value or null. The error is a Throwable or a String. The
     * status is an HTTP code, 200 for user stops, -1 for transport failures or -2 when the call
     * could not be built; the two constants are further negative codes.
     */
    public interface ApiManagerCallback extends Serializable {

        int NO_ENOUGH_DISK_SPACE = -10;
        int EXTERNAL_STORAGE_NOT_WRITABLE = -20;
        void onResult(Call<?> call,
                      HashMap<String, String> headers,
                      Object body,
                      Object error, int httpStatusCode);
    }

    /**
     * State of the active download: the request, its Retrofit call, and whether a successful
     * response has arrived.
     */
    public class DownloadOperation implements Serializable {

        private DownloadRequest downloadRequest;
        private boolean downloadInProgress;
        private Call<ResponseBody> call;

        public Call<ResponseBody> getCall() {
            return call;
        }

        public DownloadRequest getDownloadRequest() {
            return downloadRequest;
        }

        public boolean isDownloadInProgress() {
            return downloadInProgress;
        }

        public void setCall(Call<ResponseBody> call) {
            this.call = call;
        }

        public void setDownloadInProgress(boolean downloadInProgress) {
            this.downloadInProgress = downloadInProgress;
        }

        public void setDownloadRequest(DownloadRequest downloadRequest) {
            this.downloadRequest = downloadRequest;
        }
    }

    /**
     * Creates the table on first use, so callers never get null; Hashtable synchronizes access to
     * the table but not to the sets inside it.
     */
    public Hashtable<CALL_TYPE, LinkedHashSet<Object>> getQueue() {
        if (mQueue == null) {
            mQueue = new Hashtable<>();
        }
        return mQueue;
    }

    public DownloadOperation getCurrentDownload() {
        return mCurrentDownload;
    }

    /**
     * Builds token request fields. A non-null token selects the refresh_token grant and adds the
     * token, so "r" gives grant_type refresh_token and refresh_token r; null selects
     * client_credentials. Both forms carry the client id and secret from settings.
     */
    public HashMap<String, Object> getRequestBodyHashMap(String pToken) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("grant_type", pToken != null ? "refresh_token" : "client_credentials");
        params.put("client_id", NitroApplication.instance.getSettingsManager().clientId.getValue());
        params.put("client_secret", NitroApplication.instance.getSettingsManager().clientSecret.getValue());
        if (pToken != null) {
            params.put("refresh_token", pToken);
        }
        return params;
    }

    /**
     * DOWNLOAD is the only call type and keys the download queue.
     */
    public enum CALL_TYPE {
        DOWNLOAD
    }

    @SuppressWarnings("WeakerAccess")
    public class ServiceLookup {
        private Object service;
        private HashMap<String, Method> methodCache;
        private int numberOfRetries;

        public ServiceLookup(Object service) {
            this.service = service;
            methodCache = new HashMap<>();
        }

        public HashMap<String, Method> getMethodCache() {
            return methodCache;
        }

        public int getNumberOfRetries() {
            return numberOfRetries;
        }

        public Object getService() {
            return service;
        }

        public void setMethodCache(HashMap<String, Method> methodCache) {
            this.methodCache = methodCache;
        }

        public void setNumberOfRetries(int numberOfRetries) {
            this.numberOfRetries = numberOfRetries;
        }

        public void setService(Object service) {
            this.service = service;
        }
    }

}
