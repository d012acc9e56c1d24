/*
 * Builds web dialog URLs for the lcm service: article payment, login, logout, limit config and
 * subscription. Each public builder fills a HashMap of query parameters from settings, client
 * config and fixed values. It then passes that map and its route segments to buildUrl, which takes
 * the host from service config and returns the URL without a scheme. Login and subscribe also add
 * the parameters from getServiceUsageParams when LcmService.serviceTrackerConfig is set. Because
 * the map is a HashMap, the order of query parameters in the result is not fixed.
 */
package com.quaravex.nitro.api;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.SettingsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.codec.CodecHelper;

public final class LcmUrlBuilder {

	static {
		// Reading this field makes sure LcmService is initialised first.
		String simpleClassName = LcmService.name;
	}

	/**
	 * Returns null unless both articleId and businessModel are non-empty.
	 */
	public static String buildArticlePaymentUrl(String articleId, String businessModel) {
		String url = null;
		if (!TextUtils.isEmpty(articleId) && !TextUtils.isEmpty(businessModel)) {
			HashMap<String, String> queryParams = new HashMap<>();
			queryParams.put("access_token", NitroApplication.instance.getSettingsManager().accessToken.getValue());
			queryParams.put("deviceId", NitroApplication.instance.getSettingsManager().deviceId.getValue());
			queryParams.put("articleId", articleId);
			queryParams.put("distributionChannel", "APP");
			queryParams.put("businessModel", businessModel);
			url = buildUrl(queryParams, "web", "payment", "article", "dialog");
		}
		return url;
	}

	public static String buildLoginUrl(String authMode) {
		HashMap<String, String> queryParams = new HashMap<>();
		queryParams.put("access_token", NitroApplication.instance.getSettingsManager().accessToken.getValue());
		queryParams.put("redirectLogin", "1");
		queryParams.put("lang", NitroApplication.instance.getSettingsManager().getLocale().getLanguage());
		queryParams.put("redirect", getEncodedRedirectUrl());
		queryParams.put("disableHeader", "true");
		queryParams.put("auto", "false");
		queryParams.put("distributionChannel", "APP");
		if (authMode != null) {
			queryParams.put("authMode", authMode);
		}
		NitroApplication.instance.getFlavorDelegate().putLcmLoginExtraQueryParams(queryParams);
		// Order matters here: the flavor extras, then the configured "loginParams" defaults, then
		// the service-usage params are each written with put or putAll. A later source therefore
		// replaces any key of the same name set before it, such as lang.
		HashMap params = APIManager.getDefaultParamsForService("lcm", "loginParams");
		if (params != null) {
			queryParams.putAll(params);
		}
		if (LcmService.serviceTrackerConfig != null) {
			queryParams.putAll(getServiceUsageParams());
		}
		return buildUrl(queryParams, "web", "auth", "dialog");
	}

	public static String buildLogoutUrl() {
		HashMap<String, String> queryParams = new HashMap<>();
		queryParams.put("lang", NitroApplication.instance.getSettingsManager().getLocale().getLanguage());
		queryParams.put("redirectUrl", getEncodedRedirectUrl());
		return buildUrl(queryParams, "web", "auth", "logout");
	}

	/**
	 * The caller must make sure LcmService.serviceTrackerConfig is non-null, as both callers check
	 * first. Each non-null config value is read as a JSON primitive string and Uri-encoded. Config
	 * keys can replace the three app fields, but "reason" is written last and so always ends as
	 * SERVICE_USAGE.
	 */
	public static HashMap<String, String> getServiceUsageParams() {
		HashMap<String, String> queryParams = new HashMap<>();
		queryParams.put("appVersionName", NitroApplication.instance.getVersionName());
		queryParams.put("appVersionCode", NitroApplication.instance.getSecretValue());
		queryParams.put("appIdentifier", NitroApplication.instance.getAppPackageName());
		for (Map.Entry<String, JsonElement> entry : LcmService.serviceTrackerConfig.entrySet()) {
			if (entry.getValue() != null) {
				queryParams.put(entry.getKey(), Uri.encode(entry.getValue().getAsJsonPrimitive().getAsString()));
			}
		}
		queryParams.put("reason", "SERVICE_USAGE");
		return queryParams;
	}

	/**
	 * Returns null when the map or the segments are null or empty. The host comes from the
	 * "lcmWeb" config and falls back to "lcm".
	 */
	public static String buildUrl(HashMap<String, String> queryParams, String... routeSegments) {
		String strUri = null;
		if (queryParams != null && !queryParams.isEmpty()
				&& routeSegments != null && routeSegments.length != 0) {
			JsonObject configData = APIManager.getServiceConfig("lcmWeb");
			if (configData == null) {
				configData = APIManager.getServiceConfig("lcm");
			}
			String baseURL = configData.get("baseURL").getAsString();
			Uri.Builder uriBuilder = new Uri.Builder();
			// No scheme is set, so Uri.Builder renders "//host/web/...", and the substring(2)
			// below strips that leading "//".
			uriBuilder.authority(baseURL);
			for (String segment : routeSegments) {
				uriBuilder.appendPath(segment);
			}
			for (Map.Entry<String, String> param : queryParams.entrySet()) {
				uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
			}
			try {
				String urlString = uriBuilder.build().toString();
				// Decoding once undoes the encoding that appendQueryParameter added, so values
				// encoded before they went into the map come out encoded once. For example, a ":"
				// pre-encoded as "%3A" is appended as "%253A" and decoded back to "%3A".
				strUri = URLDecoder.decode(urlString, "UTF-8");
				strUri = strUri.substring(2);
				// The query carries the access token, so only the part before it is logged.
				CodecHelper.logDebugFormatted("Loading Lcm url: %s", strUri.split("\\?", 2)[0]);
			} catch (UnsupportedEncodingException e) {
				// If decoding throws, strUri is still null, so the caller gets null.
				CodecHelper.logErrorFormatted("Failed at decoding the lcm url: %s", e);
			}
		}
		return strUri;
	}

	public static String buildLimitConfigUrl() {
		HashMap<String, String> queryParams = new HashMap<>();
		queryParams.put("access_token", NitroApplication.instance.getSettingsManager().accessToken.getValue());
		queryParams.put("disableHeader", "true");
		return buildUrl(queryParams, "web", "limit", "config", "dialog");
	}

	public static String buildSubscribeUrl(String subscriptionId) {
		// Boolean.parseBoolean is true only for the text "true", in any letter case. A missing or
		// different config value therefore keeps the regular access token.
		boolean useOperatorAccessToken = Boolean.parseBoolean(NitroApplication.instance.getSettingsManager()
				.getValueFromClientConfig("subscribeUsingOperatorToken",
						String.valueOf(Boolean.FALSE)));
		HashMap<String, String> queryParams = new HashMap<>();
		queryParams.put("access_token",
				useOperatorAccessToken ? NitroApplication.instance.getSettingsManager().operatorAccessToken.getValue()
						: NitroApplication.instance.getSettingsManager().accessToken.getValue());
		queryParams.put("subscriptionTypeId", subscriptionId);
		queryParams.put("redirect", "https://redirect.example/callback");
		queryParams.put("lang", NitroApplication.instance.getSettingsManager().getLocale().getLanguage());
		// Custom dialog params from the user manager can replace any of the keys set above.
		queryParams.putAll(NitroApplication.instance.getUserManager().getCustomSubscriptionDialogQueryParams());
		NitroApplication.instance.getSettingsManager().getServiceTrackerConfig();
		if (LcmService.serviceTrackerConfig != null) {
			queryParams.putAll(getServiceUsageParams());
		}
		return buildUrl(queryParams, "web", "subscribe", "dialog");
	}

	/**
	 * Returns the fixed redirect target URL-encoded so it can be used as a query value; the decode
	 * step in buildUrl later leaves it encoded once. On an encoding failure it returns a preset
	 * encoded string and logs the failure.
	 */
	public static String getEncodedRedirectUrl() {
		String encodedUrl;
		try {
			encodedUrl = URLEncoder.encode("https://redirect.example/callback", "utf-8");
		} catch (UnsupportedEncodingException e) {
			encodedUrl = "http%3A%2F%2Fredirect.example/callback";
			CodecHelper.logError("Failed URL encoding: https://redirect.example/callback");
		}
		return encodedUrl;
	}
}
