package com.quaravex.nitro.managers;

import android.content.Context;
import android.text.TextUtils;

import app.codec.CodecHelper;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Utils;


import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * StreamingTrackingManager class handles streaming events
 * and reports them to the gateway
 */
public class StreamingTrackingManager {

    public static final String STREAMING_USAGE_DURATION = "usageDuration";
    public static final String STREAMING_MAX_DURATION = "maxUsageDuration";
    public static final String STREAMING_TICKET_KEY = "ticket";

    private static volatile StreamingTrackingManager sInstance;

    private List<HashMap<String, Object>> mTrackingRecordsQueue;

    /**
     * Registration lets onNitroEventReceived get connectivity events. The singleton keeps it to
     * one registration.
     */
    private StreamingTrackingManager() {
        // register to event bus
        Utils.registerSubscriber(this);
    }

    /**
     * Forwards the tracking call result to the response handler
     */
    public static void dispatchTrackingResponse(HashMap trackingData, HashMap trackingInfo, Call<?> apiCall,
                                                HashMap responseMetaData, Object responseData, Object errorData,
                                                int responseCode) {
        handleTrackingResponse(trackingData, trackingInfo, apiCall, responseMetaData, responseData, errorData,
                responseCode);
    }

    /**
     * Sends every persisted record whose ticket is non-empty. Records without a ticket stay in the
     * list.
     */
    private void emptyTrackingRecordsQueue() {
        if (SettingsManager.getInstance().streamingTrackingRecords.getValue() != null
                && !SettingsManager.getInstance().streamingTrackingRecords.getValue().isEmpty()) {
            // iterate reporting list
            for (HashMap<String, Object> trackingRecord : SettingsManager.getInstance().streamingTrackingRecords.getValue()) {
                if (!TextUtils.isEmpty((String) trackingRecord.get(STREAMING_TICKET_KEY))) {
                    performTrackingCall(trackingRecord);
                }
            }
        }
    }

    public static Context getApplicationContext() {
        return NitroApplication.instance;
    }

    /**
     * Getter for singleton instance of StreamingTrackingManager
     *
     * @return Singleton instance of StreamingTrackingManager
     */
    public static StreamingTrackingManager getInstance() {
        if (sInstance == null) {
            synchronized (StreamingTrackingManager.class) {
                if (sInstance == null) {
                    sInstance = new StreamingTrackingManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Handling of tracking asset request
     *
     * @param trackingInfo     tracking information for asset
     * @param responseMetaData tracking call response data
     * @param responseData     request response body
     * @param errorData        error data of request
     * @param responseCode     HTTP request response code
     */
    private static void handleTrackingResponse(HashMap trackingData, HashMap trackingInfo, Call<?> apiCall,
                                               HashMap responseMetaData, Object responseData, Object errorData,
                                               int responseCode) {
        // remove the reported record from the stored queue
        if (SettingsManager.getInstance().streamingTrackingRecords.getValue() != null) {
            // The record is removed whether the report succeeded or failed, so a failed report is
            // never resent. Removal matches by HashMap equality.
            SettingsManager.getInstance().streamingTrackingRecords.getValue().remove(trackingData);
        }
        if (HttpStatus.isSuccess(responseCode)) {
            CodecHelper.logDebugFormatted("Streaming reported successfully with usage duration of %s sec and max duration of %s sec",
                    trackingInfo.get(STREAMING_USAGE_DURATION), trackingInfo.get(STREAMING_MAX_DURATION));

        } else {
            // The logged reason is the error data, else the response body, else an empty string.
            Object reason;
            if (errorData != null) {
                reason = errorData.toString();
            } else if (responseData != null) {
                reason = responseData.toString();
            } else {
                reason = "";
            }

            CodecHelper.logDebugFormatted("Failed to report Streaming with usage duration of %s sec and max duration of %s sec because %s",
                    trackingInfo.get(STREAMING_USAGE_DURATION), trackingInfo.get(STREAMING_MAX_DURATION), reason);

        }
    }

    /**
     * Trigger the gateway call
     * @param trackingInfo tracking data
     */
    private void performTrackingCall(HashMap<String, Object> trackingInfo) {
        HashMap<String, Object> data = new HashMap<>();
        // A fixed English locale keeps the date text independent of the device language.
        Locale locale = Locale.ENGLISH;

        // format date
        Date dateNow = Calendar.getInstance().getTime();
        data.put("date", Utils.getCachedDateFormat("simpleDateTimeFormat",
                NitroApplication.instance.getString(R.string.simple_date_time_format), locale).format(dateNow));

        // add realm
        data.put("realm", "app");

        data.put(STREAMING_USAGE_DURATION, trackingInfo.get(STREAMING_USAGE_DURATION));
        data.put(STREAMING_MAX_DURATION, trackingInfo.get(STREAMING_MAX_DURATION));


        data.put("offline", trackingInfo.get("offline"));
        // fixed value
        data.put("type", "listened");

        // partial field is dropped for tickets starting with "d"
        data.put("partial", trackingInfo.get("partial"));

        // A ticket is required here. A null ticket throws NullPointerException.
        if (trackingInfo.get(STREAMING_TICKET_KEY).toString().startsWith("d")) {
            data.remove("partial");
        }

        // The ticket is sent separately, and the callback carries both the original record and the
        // sent payload.
        APIManager.getInstance()
                .performCall("gatewayVideos", "reportStreaming",
                        (call, headers, body, error, status) -> dispatchTrackingResponse(trackingInfo, data, call, headers, body, error, status),
                        trackingInfo.get(STREAMING_TICKET_KEY), data);
    }

    /**
     * Main interface of StreamingTrackingManager
     * Handling of tracking records during online and offline mode
     *
     * @param trackingInfo tracking data
     */
    public void addTrackingRecord(HashMap<String, Object> trackingInfo) {
        // only report if duration is valid
        if (Integer.parseInt(trackingInfo.get(STREAMING_MAX_DURATION).toString()) > 1
                && Integer.parseInt(trackingInfo.get(STREAMING_USAGE_DURATION).toString()) > 1) {

            // report if online
            if (Utils.isNetworkConnected()) {
                performTrackingCall(trackingInfo);
            } else {
                // store in offline mode

                // create queue if it does not exist
                mTrackingRecordsQueue = SettingsManager.getInstance().streamingTrackingRecords.getValue() == null ? new ArrayList<HashMap<String, Object>>() : SettingsManager.getInstance().streamingTrackingRecords.getValue();
                // "partial" defaults to true when missing or unparseable. Only records with
                // partial false are queued offline, and the rest are discarded.
                boolean isVod = Utils.parseBooleanValue(trackingInfo.get("partial"), true);

                if (!isVod) {
                    mTrackingRecordsQueue.add(trackingInfo);
                }

                // save in settings
                SettingsManager.getInstance().streamingTrackingRecords.setValue(mTrackingRecordsQueue);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNitroEventReceived(NitroEvent nitroEvent) {
        // inform app about connection status
        if ("connectivity_change".equals(nitroEvent.getEventType())) {
            // Only a change whose extra data parses as true flushes the queue.
            if (Utils.parseBooleanValue(nitroEvent.getExtraData(), false)) {
                emptyTrackingRecordsQueue();
            }
        }
    }
}
