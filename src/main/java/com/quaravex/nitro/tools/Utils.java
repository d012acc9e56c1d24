/*
 * Static helpers for the app's Android layer: resource lookup by name, view tinting and layout
 * changes, snackbars, toasts and the keyboard, Gson conversion of JSON into HashMap and ArrayList
 * trees with dotted-path lookup, reflection that calls setters or click handlers named by data,
 * and formatting of dates, byte counts, prices and versions. Most methods read
 * NitroApplication.instance and its SettingsManager, so they need the application object to exist
 * before they run. JSON usually goes from parseJsonObject or loadAsset through toHashMap and
 * toArrayList, and is then read by getValueByPath, findValueRecursive and getLocalizedText. The
 * static Gson, main-thread handler and date-format cache are shared by all callers. Most methods
 * after toColonHexString delegate to the ones before them under other names.
 */
package com.quaravex.nitro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaravex.nitro.ArticleState;
import app.codec.CodecHelper;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.core.text.HtmlCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.event.DialogListButtonClickedEvent;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.top_snackbar.TopSnackBar;

import de.o2.android.app.games.R;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Utils {
    /**
     * One Gson instance is shared; loadAsset and toJsonObject parse through it.
     */
    public static final Gson gson = new Gson();
    /**
     * Bound to the main looper, so postOnMainThread queues work on the UI thread whichever thread
     * calls it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds SimpleDateFormat instances under the key given to getCachedDateFormat, not under their
     * pattern, so parseDateTime and parseUtcDate each reuse one instance per key.
     */
    public static final HashMap<String, SimpleDateFormat> dateFormatCache = new HashMap<>();
    public static final HashMap<String, Object> cache = new HashMap<>();

    /**
     * Saturation and opacity scales for applySaturation. applyImageAvailability passes the same
     * numbers as literals: 1.0 and 1.0 for a usable article, 0.0 and 0.7 otherwise.
     */
    public interface UiTransformations {
        public static final float SATURATION_DEFAULT_SCALE = 1.0f;
        public static final float SATURATION_GRAY_SCALE_COLOR = 0.0f;
        public static final float VIEW_OPACITY_0_PERCENT = 1.0f;
        public static final float VIEW_OPACITY_30_PERCENT = 0.7f;
    }

    /**
     * Creates the formatter from pattern and locale on the first call for a key only. Later calls
     * with that key get the first instance even when they pass another pattern or locale, so each
     * key must stand for one fixed pattern.
     */
    public static SimpleDateFormat getCachedDateFormat(String key, String pattern, Locale locale) {
        HashMap<String, SimpleDateFormat> dateFormatHashMap = dateFormatCache;
        if (dateFormatHashMap.containsKey(key)) {
            return dateFormatHashMap.get(key);
        }
        dateFormatHashMap.put(key, new SimpleDateFormat(pattern, locale));
        return dateFormatHashMap.get(key);
    }

    /**
     * Returns null when no drawable resource has the name, so ContextCompat is never asked for id
     * 0.
     */
    public static Drawable getDrawableByName(String drawableName) {
        Drawable drawable;
        int drawableResId = getDrawableResourceId(drawableName);
        if (drawableResId != 0) {
            drawable = ContextCompat.getDrawable(NitroApplication.instance, drawableResId);
        } else {
            drawable = null;
        }
        return drawable;
    }

    /**
     * Null or blank names give 0, the same value getIdentifier returns for an unknown name. Names
     * starting with "icon" have every "icon" replaced by "ic", so "icon_play" is looked up as
     * "ic_play" and "icon_icon" as "ic_ic".
     */
    public static int getDrawableResourceId(String drawableName) {
        if (drawableName != null && !drawableName.trim().isEmpty()) {
            return getResourceId(drawableName.startsWith("icon") ? drawableName.replace("icon", "ic") : drawableName, "drawable");
        }
        return 0;
    }

    // Returns an ActivityInfo screen orientation constant for the current display rotation.
    public static int getScreenOrientation() {
        Display display = ((WindowManager) NitroApplication.instance.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The rotation is a Surface constant: 0, 1, 2 or 3 for 0, 90, 180 and 270 degrees.
        int rotation = display.getRotation();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The condition fails only when the pixel size shows a naturally portrait device: rotation
        // 0 or 180 with height greater than width, or 90 or 270 with width greater than height.
        // Otherwise the device counts as naturally landscape or square, and rotations 0, 90, 180
        // and 270 map to landscape (0), portrait (1), reverse landscape (8) and reverse portrait
        // (9).
        if (((rotation != 0 && rotation != 2) || height <= width) && ((rotation != 1 && rotation != 3) || width <= height)) {
            switch (rotation) {
                case 1:
                    return 1;
                case 2:
                    return 8;
                case 3:
                    return 9;
                default:
                    return 0;
            }
        }
        // Naturally portrait devices: rotation 0 gives portrait (1), 90 landscape (0), 180 reverse
        // portrait (9) and 270 reverse landscape (8).
        switch (rotation) {
            case 1:
                return 0;
            case 2:
                return 9;
            case 3:
                return 8;
            default:
                return 1;
        }
    }

    /**
     * Gives the shorter display side in pixels when getScreenOrientation returns 1 (portrait) and
     * the longer side for any other result. Example: a 1080 x 2340 display gives 1080 in portrait
     * and 2340 otherwise. calculateItemWidth divides this value into columns.
     */
    public static int getScreenDimension() {
        int width = NitroApplication.instance.getResources().getDisplayMetrics().widthPixels;
        int height = NitroApplication.instance.getResources().getDisplayMetrics().heightPixels;
        if (getScreenOrientation() == 1) {
            return Math.min(width, height);
        }
        return Math.max(width, height);
    }

    /**
     * True only when a network is connected and its type is 0 (TYPE_MOBILE) or 4
     * (TYPE_MOBILE_DUN), so Wi-Fi gives false. The active network is looked up again for each
     * check.
     */
    public static boolean isValidConnectionType() {
        if (isNetworkConnected() && (getActiveNetworkInfo2().getType() == 0 || getActiveNetworkInfo2().getType() == 4)) {
            return true;
        }
        return false;
    }

    /**
     * A BitmapDrawable hands back its own bitmap, so changes to the result show in the drawable.
     * Any other drawable is drawn into a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (!(drawable instanceof BitmapDrawable)) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Drawables without an intrinsic size, such as a ColorDrawable, report -1. The size is
            // raised to 1 pixel because createBitmap throws for zero or negative sizes.
            Bitmap bitmap2 = Bitmap.createBitmap(width <= 0 ? 1 : width, height <= 0 ? 1 : height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap2);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            bitmap = bitmap2;
        } else {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        return bitmap;
    }

    /**
     * Sets one combined matrix as the view's color filter, replacing any filter set before. A
     * saturation of 1 keeps the colors and 0 makes them gray; alpha multiplies each pixel's alpha,
     * so 0.7 leaves it at 70 percent.
     */
    public static void applySaturation(ImageView imageView, float saturation, float alpha) {
        ColorMatrix matrix = new ColorMatrix();
        ColorMatrix alphaMatrix = new ColorMatrix();
        ColorMatrix resultMatrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        alphaMatrix.setScale(1.0f, 1.0f, 1.0f, alpha);
        // setConcat(a, b) computes a times b. The alpha scale touches only the alpha channel and
        // the saturation matrix only the color channels, so the order of the two does not change
        // the result.
        resultMatrix.setConcat(matrix, alphaMatrix);
        imageView.setColorFilter(new ColorMatrixColorFilter(resultMatrix));
    }

    /**
     * An article that ArticleState reports as both available and accessible is shown in full color
     * and opacity. Any other article is gray at 0.7 alpha. A null view is ignored.
     */
    public static void applyImageAvailability(ImageView imageView, HashMap<String, Object> bookmarkArticle) {
        if (imageView != null) {
            if (ArticleState.isAvailable(bookmarkArticle) && ArticleState.isAccessible(bookmarkArticle)) {
                applySaturation(imageView, 1.0f, 1.0f);
            } else {
                applySaturation(imageView, 0.0f, 0.7f);
            }
        }
    }

    /**
     * True when the settings hold a token that does not start with "C". A null token, or one
     * starting with "C", counts as no token.
     */
    public static boolean hasAccessToken() {
        return NitroApplication.instance.getSettingsManager().accessToken.getValue() != null && !NitroApplication.instance.getSettingsManager().accessToken.getValue().startsWith("C");
    }

    /**
     * SRC_ATOP paints the color over the drawn pixels and keeps their alpha, so an icon keeps its
     * shape and changes only its color. colorId is a color resource id, not a color value.
     */
    public static PorterDuffColorFilter createTintFilter(int colorId) {
        return new PorterDuffColorFilter(ContextCompat.getColor(NitroApplication.instance, colorId), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Takes a Drawable or an ImageView because the two set filters through different methods. Any
     * other object, null included, is left unchanged.
     */
    public static void applyColorFilter(int colorId, Object obj) {
        if (obj instanceof Drawable) {
            ((Drawable) obj).setColorFilter(createTintFilter(colorId));
        } else if (obj instanceof ImageView) {
            ((ImageView) obj).setColorFilter(createTintFilter(colorId));
        }
    }

    /**
     * Tints only the indeterminate drawable; SRC_IN keeps the drawable's alpha and replaces its
     * color. A null bar is ignored.
     */
    public static void setProgressBarColor(ProgressBar progressBar, int colorId) {
        if (progressBar == null) {
            return;
        }
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(progressBar.getContext(), colorId), PorterDuff.Mode.SRC_IN);
    }

    public static void setViewEnabled(View viewItem, boolean enable) {
        if (viewItem != null) {
            viewItem.setEnabled(enable);
        }
    }

    /**
     * The value is in dp and is converted by dpToPx. Relative padding follows the layout
     * direction, so in right-to-left layouts the start side is the right side.
     */
    public static void setStartPaddingDp(int padding, View view) {
        view.setPaddingRelative(dpToPx(padding), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
    }

    /**
     * The end-side counterpart of setStartPaddingDp; the other three paddings stay as they are.
     */
    public static void setEndPaddingDp(int padding, View view) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), dpToPx(padding), view.getPaddingBottom());
    }

    /**
     * When dpValue is true the margin is converted from dp; otherwise it is taken as pixels. A
     * view whose layout params have no margins is left unchanged.
     */
    public static void setBottomMargin(View view, int bottomMargin, boolean dpValue) {
        int newBottomMargin;
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (dpValue) {
                newBottomMargin = dpToPx(bottomMargin);
            } else {
                newBottomMargin = bottomMargin;
            }
            p.bottomMargin = newBottomMargin;
            // Changing the params object in place does not trigger a layout pass; requestLayout
            // makes the new margin take effect.
            view.requestLayout();
        }
    }

    /**
     * Visits the view first and then each child, depth first, in child order. The function's Void
     * result is ignored, so callers return null from it.
     */
    public static void applyToViewTree(java.util.function.Function<View, Void> viewAction, View view) {
        viewAction.apply(view);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyToViewTree(viewAction, viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Walks down through ViewGroups and sets the font on each TextView through Calligraphy; other
     * views are skipped. Each nested call catches and logs its own failures, so a TextView that
     * fails does not stop its siblings.
     */
    public static void applyFontRecursive(View view, String fontPath) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    applyFontRecursive(viewGroup.getChildAt(i), fontPath);
                }
            } else if (view instanceof TextView) {
                CalligraphyUtils.applyFontToTextView(view.getContext(), (TextView) view, fontPath);
            }
        } catch (Exception e) {
            CodecHelper.logErrorWithException(e, "Error while applying font %s", fontPath);
        }
    }

    /**
     * The runnable is always queued, even when this is called on the main thread, so it runs after
     * the current message and never inline.
     */
    public static void postOnMainThread(Runnable runnable) {
        mainHandler.postDelayed(runnable, 0L);
    }

    /**
     * Same value as System.currentTimeMillis(): milliseconds since the epoch, not tied to a time
     * zone.
     */
    public static long getCurrentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * The returned Calendar is in the default time zone and points at midnight of the day of the
     * given date.
     */
    public static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Fields 11, 12, 13 and 14 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND.
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar;
    }

    /**
     * Only an object whose string form is "true", in any case, gives true. Boolean.TRUE and "TRUE"
     * give true; 1, "yes" and null give false.
     */
    public static boolean toBoolean(Object obj) {
        boolean parseBoolean;
        if (obj != null) {
            parseBoolean = Boolean.parseBoolean(String.valueOf(obj));
        } else {
            parseBoolean = false;
        }
        return parseBoolean;
    }

    /**
     * The default applies only to an absent key. A key mapped to null gives false through
     * toBoolean.
     */
    public static boolean getBooleanOrDefault(Map map, String key, boolean defaultValue) {
        if (map != null && map.containsKey(key)) {
            return toBoolean(map.get(key));
        }
        return defaultValue;
    }

    /**
     * 0 is View.VISIBLE and 8 is View.GONE, so a hidden view also gives up its space in the
     * layout.
     */
    public static int toVisibility(boolean isVisible) {
        if (isVisible) {
            return 0;
        }
        return 8;
    }

    /**
     * For grids, the page size is rounded down to whole rows. Example: 3 columns with a grid page
     * size of 20 give halfColumns 1 and 20 - 20 % 3 = 18; 4 columns give halfColumns 2 and 40 - 40
     * % 4 = 40. One column or fewer uses the plain list page size.
     */
    public static int getPaginationSize(int columnCount) {
        if (columnCount > 1) {
            int paginationGridPageSize = NitroApplication.instance.getSettingsManager().getPaginationGridPageSize();
            int halfColumns = columnCount / 2;
            return (halfColumns * paginationGridPageSize) - ((halfColumns * paginationGridPageSize) % columnCount);
        }
        return NitroApplication.instance.getSettingsManager().getPaginationPageSize();
    }

    public static NetworkInfo getActiveNetworkInfo2() {
        // The lookup goes through the application instance, so no caller context is needed.
        ConnectivityManager connectivityManager = (ConnectivityManager) NitroApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. isNetworkConnected checks
        // for that null before isValidConnectionType reads the type.
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Needs an active network that reports itself connected; a network that is still connecting
     * gives false.
     */
    public static boolean isNetworkConnected() {
        if (getActiveNetworkInfo2() != null && getActiveNetworkInfo2().isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * EventBus.register throws for an object that is already registered. The check makes repeated
     * calls for the same object keep one registration without throwing.
     */
    public static void registerSubscriber(Object obj) {
        EventBus eventBus = EventBus.getDefault();
        boolean isRegistered;
        synchronized (eventBus) {
            isRegistered = eventBus.isRegistered(obj);
        }
        if (!isRegistered) {
            EventBus.getDefault().register(obj);
        }
    }

    /**
     * Only registered objects are passed on, so EventBus does not log a warning for objects that
     * never subscribed.
     */
    public static void unregisterSubscriber(Object obj) {
        EventBus eventBus = EventBus.getDefault();
        boolean isRegistered;
        synchronized (eventBus) {
            isRegistered = eventBus.isRegistered(obj);
        }
        if (isRegistered) {
            EventBus.getDefault().unregister(obj);
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view. A null activity, or one without a
     * focused view, is left alone.
     */
    public static void hideKeyboard(Activity activity) {
        View focusedView = activity == null ? null : activity.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Makes the text view turn the URL spans of the text it is given from now on into
     * NoUnderlineUrlSpan, so links show without underlines. TextView passes text through this
     * factory when it has a movement method (e.g. LinkMovementMethod) or is set as SPANNABLE.
     */
    public static void removeUrlUnderlines(TextView textView) {
        textView.setSpannableFactory(new Spannable.Factory() {
            @Override
            public Spannable newSpannable(CharSequence source) {
                SpannableString text = new SpannableString(source);
                // getSpans returns a new array, so removing and adding spans inside the loop does
                // not disturb the iteration.
                for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                    int start = text.getSpanStart(span);
                    int end = text.getSpanEnd(span);
                    text.removeSpan(span);
                    // The replacement keeps the removed span's range and URL.
                    text.setSpan(new NoUnderlineUrlSpan(span.getURL()), start, end, 0);
                }
                return text;
            }
        });
    }

    /**
     * Every subscriber of DialogListButtonClickedEvent on the default bus receives the DISMISS
     * action with the tag. With none registered the event goes unhandled.
     */
    public static void dismissDialog(String tag) {
        EventBus.getDefault().post(new DialogListButtonClickedEvent(DialogListButtonClickedEvent.Action.DISMISS, tag));
    }

    /**
     * Uses decimal units of 1000. Example: 1500 bytes gives log(1500)/log(1000) ≈ 1.06, exponent
     * 1, 1500 / 1000 = 1.5 and "1.5 kB"; 2500000 gives exponent 2 and "2.5 MB". Below 1000 the
     * count is printed as it is, e.g. "999 B".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1000) {
            return bytes + " B";
        }
        double log = Math.log(bytes);
        int exponent = (int) (log / Math.log(1000));
        // String.format uses the default locale, so the decimal separator can be a comma, as in
        // "1,5 kB". The exponent picks a letter from "kMGTPE" at index exponent - 1.
        return String.format("%.1f %sB", Double.valueOf(bytes / Math.pow(1000L, exponent)), ("" + "kMGTPE".charAt(exponent - 1)));
    }

    /**
     * Splits a count of seconds into clock fields. Example: 3725 seconds give 1 hour, 2 minutes
     * and 5 seconds, shown as "01:02:05"; 125 seconds have no hours and give "02:05".
     */
    public static String formatDuration(long seconds) {
        TimeUnit unit = TimeUnit.SECONDS;
        long hours = unit.toHours(seconds) % 24L;
        long minutes = unit.toMinutes(seconds) % 60L;
        long secs = unit.toSeconds(seconds) % 60L;
        if (hours > 0L) {
            return String.format("%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(secs));
        }
        return String.format("%02d:%02d", Long.valueOf(minutes), Long.valueOf(secs));
    }

    /**
     * Resolved against the context that SettingsManager.getApplicationContext returns, not against
     * an activity.
     */
    public static String getAppString(int resId) {
        return SettingsManager.getApplicationContext().getString(resId);
    }

    /**
     * Returns the runtime class of each argument, so primitives appear boxed: an int argument
     * gives Integer.class. Returns null when n is 0 or negative. n must match args.length, since
     * more arguments than n overflow the array, and a null argument throws on getClass.
     */
    public static Class[] getClassesOf(int n, Object... args) {
        Class[] classes = null;
        if (n > 0) {
            classes = new Class[n];
        }
        if (classes == null) {
            return null;
        }
        int loopCount = 0;
        for (Object object : args) {
            classes[loopCount] = object.getClass();
            loopCount++;
        }
        return classes;
    }

    /**
     * Builds the setter name by upper-casing the first letter, so "title" becomes "setTitle".
     * getMethod finds only public methods, inherited ones included, whose single parameter type is
     * exactly clazz. A missing method or a failure inside the setter is logged at debug level and
     * swallowed. methodName must not be empty, since substring(0, 1) throws outside the try.
     */
    public static void invokeSetter(Class clazz, String methodName, Object instance, Object param) {
        if (instance == null) {
            CodecHelper.logDebug("Error clazz is null");
        } else if (methodName == null) {
            CodecHelper.logDebugFormatted("Error method name is null in the class %s", instance.getClass().getName());
        } else {
            String setterName = "set" + methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
            try {
                instance.getClass().getMethod(setterName, clazz).invoke(instance, param);
            } catch (Exception e) {
                CodecHelper.logDebugFormatted("Error method %s not found in the class %s", setterName, instance.getClass().getName());
            }
        }
    }

    /**
     * Turns a URL into a method call. The host is split at dots: the first part names a class
     * inside packageName and the second names its method. Example: host "player.open" with
     * packageName "a.b" loads class "a.b.player" and calls its "open" with params. The target is
     * the result of getInstance() when the class declares one, otherwise a new object from its
     * no-argument constructor.
     */
    public static void invokeClickMethod(String urlString, String packageName, Library.ClickCallback callback, Object... params) {
        try {
            String[] parts = new URL(urlString).getHost().split("\\.");
            Class<?> clazz = Class.forName(String.format("%s.%s", packageName, parts[0]));
            Object instance;
            try {
                // setAccessible lets a private getInstance be called. invoke(null) requires the
                // method to be static.
                Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
                getInstanceMethod.setAccessible(true);
                instance = getInstanceMethod.invoke(null);
            } catch (Exception e) {
                instance = clazz.newInstance();
                CodecHelper.logDebugFormatted("Instance created from singleton class %s", clazz.getClass().getName());
            }
            // Parameter types come from the runtime classes of params, so the method must declare
            // exactly those classes: boxed types, not primitives or supertypes. With no params,
            // getClassesOf returns null, which getDeclaredMethod treats as no parameters.
            clazz.getDeclaredMethod(parts[1], getClassesOf(params.length, params)).invoke(instance, params);
        } catch (Exception ex) {
            ex.printStackTrace();
            CodecHelper.logDebugFormatted("Error occurred while invoking click method : %s %s", urlString, ex.getMessage());
        }
        // Runs after success and failure alike, so a caller waiting for isFinished is notified
        // either way.
        notifyCallbackFinished(callback);
    }

    public static void notifyCallbackFinished(Library.ClickCallback callback) {
        if (callback != null) {
            callback.isFinished();
        }
    }

    /**
     * Looks the name up in the app's own package; returns 0 when no resource of that type and name
     * exists.
     */
    public static int getResourceId(String str, String str2) {
        return NitroApplication.instance.getResources().getIdentifier(str, str2, NitroApplication.instance.getPackageName());
    }

    /**
     * Reads a public static field, inherited ones included. A missing or inaccessible field is
     * logged as a warning and gives null.
     */
    public static Object getStaticFieldValue(Class<?> classTaget, String fieldName) {
        try {
            return classTaget.getField(fieldName).get(null);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            CodecHelper.logWarningWithException("No such field", e);
            return null;
        }
    }

    /**
     * Reads a public field of the SettingsManager by name. Returns null when the name is null, the
     * field is missing, or its value is not a Property.
     */
    public static Property getSettingsProperty(String fieldName) {
        if (fieldName == null) {
            return null;
        }
        SettingsManager settingsManager = NitroApplication.instance.getSettingsManager();
        try {
            Object value = settingsManager.getClass().getField(fieldName).get(settingsManager);
            if (value instanceof Property) {
                return (Property) value;
            }
            return null;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            CodecHelper.logWarningWithException("No such property", e);
            return null;
        }
    }

    /**
     * Converts each JsonObject element with toHashMap(…, true) and skips every other element type.
     * The list is created only for the first object, so an empty array, or one without objects,
     * gives null rather than an empty list.
     */
    public static ArrayList<HashMap<String, Object>> toHashMapList(JsonArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        ArrayList<HashMap<String, Object>> dataHashMapList = null;
        int loopCount = 0;
        while (loopCount < jsonArray.size()) {
            if (jsonArray.get(loopCount) instanceof JsonObject) {
                JsonObject dataObject = (JsonObject) jsonArray.get(loopCount);
                if (dataObject != null) {
                    if (dataHashMapList == null) {
                        dataHashMapList = new ArrayList<>();
                    }
                    dataHashMapList.add(toHashMap(dataObject, true));
                }
            }
            loopCount++;
        }
        return dataHashMapList;
    }

    /**
     * Returns the asset text, or null when the asset cannot be opened. With isJson true and a name
     * ending in ".json", the text is parsed: a JsonArray when its first non-blank character is
     * "[", a JsonObject otherwise. Gson parse errors are not caught.
     */
    public static Object loadAsset(String filePath, boolean isJson) {
        Object jsonObject = null;
        String text;
        try {
            text = readStreamToString(NitroApplication.instance.getAssets().open(filePath));
            jsonObject = text;
        } catch (IOException ex) {
            text = null;
        }
        if (isJson && jsonObject != null && filePath.endsWith(".json")) {
            Class<?> parseClass = jsonObject.toString().trim().startsWith("[") ? JsonArray.class : JsonObject.class;
            jsonObject = gson.fromJson(text, parseClass);
        }
        return jsonObject;
    }

    /**
     * Appends "\n" after each line, so "\r\n" endings become "\n" and any non-empty result ends
     * with a newline. The stream is closed in every case. On a read error, the text read so far is
     * returned and the error is logged.
     */
    public static String readStreamToString(InputStream inputStream) {
        BufferedReader bd = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder outputStringBuilder = new StringBuilder();
        try {
            for (String fileLine = bd.readLine(); fileLine != null; fileLine = bd.readLine()) {
                outputStringBuilder.append(fileLine).append("\n");
            }
        } catch (IOException ex) {
            CodecHelper.logErrorFormatted("Failed to read input stream", ex);
        } finally {
            closeQuietly(inputStream);
        }
        return outputStringBuilder.toString();
    }

    /**
     * Close errors are logged, not thrown; a null closeable throws NullPointerException.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            CodecHelper.logErrorFormatted("Failed to close file stream", e);
        }
    }

    /**
     * Tries the public field first, which also finds inherited ones. It then tries a field
     * declared on the runtime class, made accessible so a private one can be read. Lookup errors
     * propagate to the caller, and a value that is not a Property throws ClassCastException.
     */
    public static Property getSettingsField(SettingsManager instance, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field;
        Class clazz = instance.getClass();
        try {
            field = clazz.getField(fieldName);
        } catch (NoSuchFieldException e) {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
        }
        return (Property) field.get(instance);
    }

    /**
     * The top snackbar is used only when the top_snackbar_enabled resource is true and a
     * background color is given. Otherwise a plain Snackbar with duration 0 (LENGTH_LONG) and no
     * action appears.
     */
    public static void showSnackbar(View view, String text, Integer bgColor) {
        if (view.getResources().getBoolean(R.bool.top_snackbar_enabled) && bgColor != null) {
            showTopSnackBar(bgColor.intValue(), view, text);
        } else {
            Snackbar.make(view, text, 0).show();
        }
    }

    /**
     * Makes the same choice as showSnackbar, but the bottom variant comes from createSnackbar and
     * has a Close action.
     */
    public static void showMessage(View view, String msg, Integer bgColor) {
        if (view.getResources().getBoolean(R.bool.top_snackbar_enabled) && bgColor != null) {
            showTopSnackBar(bgColor.intValue(), view, msg);
            return;
        }
        createSnackbar(view, msg, true).show();
    }

    /**
     * Shows the message over the content view of the current renderable activity. When there is no
     * such activity or content view, the message is dropped without notice.
     */
    public static void showMessageInCurrentActivity(String msg, Integer bgColor) {
        AppCompatActivity activity = NitroApplication.getCurrentRenderableActivity();
        if (activity != null) {
            View contentView = activity.findViewById(android.R.id.content);
            if (contentView != null) {
                showMessage(contentView, msg, bgColor);
            }
        }
    }

    /**
     * Needs a current renderable activity, which is used without a null check. The bar is anchored
     * on that activity's toolbar when it has one, otherwise on the given view, and gets the
     * ic_close drawable as its action.
     */
    public static void showTopSnackBar(int bgColor, View view, String message) {
        View toolbarView = NitroApplication.getCurrentRenderableActivity().findViewById(R.id.toolbar);
        if (toolbarView == null) {
            toolbarView = view;
        }
        TopSnackBar.make(toolbarView).setText(message).setBackgroundColor(bgColor).setDuration(0).setActionDrawable(R.drawable.ic_close).show();
    }

    /**
     * The Close label is the dialog_close string passed to LocalizationManager as a translation
     * key. isLong true gives duration 0 (LENGTH_LONG). False gives -2 (LENGTH_INDEFINITE), so the
     * bar stays until it is closed. The action dismisses the bar it belongs to.
     */
    public static Snackbar createSnackbar(View rootView, String message, boolean isLong) {
        String localCloseStr = LocalizationManager.getInstance().getTranslatedStringByName(rootView.getResources().getString(R.string.dialog_close));
        Snackbar sb;
        if (isLong) {
            sb = Snackbar.make(rootView, message, 0);
        } else {
            sb = Snackbar.make(rootView, message, -2);
        }
        sb.setAction(localCloseStr, v -> sb.dismiss());
        return sb;
    }

    /**
     * The shape of the text picks the source. Text containing "app." is a translation key for
     * LocalizationManager. Text starting with "{" is language JSON read by getLocalizedText, or ""
     * when malformed. Other text comes back unchanged, and null gives "". Example: {"en":"Hello"}
     * with an English app locale gives "Hello".
     */
    public static String localizeText(String text) {
        if (text == null) {
            return "";
        }
        if (text.contains("app.")) {
            return LocalizationManager.getInstance().getTranslatedStringByName(text);
        }
        if (text.startsWith("{")) {
            JsonObject jsonObject = parseJsonObject(text);
            if (jsonObject != null) {
                return getLocalizedText(toHashMap(jsonObject, true));
            }
            return "";
        }
        String message = text.concat(" is not a localized json");
        // Logged through android.util.Log only when CodecHelper.logLevel is 4 or lower.
        if (CodecHelper.logLevel <= 4) {
            Log.i(CodecHelper.tag, message);
        }
        return text;
    }

    /**
     * Works with localizeText in both directions. A String goes to localizeText, which turns
     * language JSON into a map and calls back here. A HashMap is read as language code to text.
     * Any other type gives its toString.
     */
    public static String getLocalizedText(Object languageJsonObj) {
        String result = "";
        HashMap<String, String> languageMap;
        if (languageJsonObj == null) {
            return "";
        }
        if (languageJsonObj instanceof String) {
            return localizeText(languageJsonObj.toString());
        }
        if (!(languageJsonObj instanceof HashMap)) {
            return languageJsonObj.toString();
        }
        languageMap = (HashMap) languageJsonObj;
        // Lookup order: the app locale's language code, then the default locale's, then whichever
        // key the map yields first, which HashMap does not define. Example: {"de": "Hallo", "en":
        // "Hello"} with app locale "fr" and default "en" gives "Hello". An empty map gives null. A
        // null value under the chosen key gives "null".
        String applicationLocale = NitroApplication.instance.getSettingsManager().getLocale().getLanguage();
        if (languageMap.containsKey(applicationLocale)) {
            result = String.valueOf(languageMap.get(applicationLocale));
        } else {
            String applicationDefaultLocale = NitroApplication.instance.getSettingsManager().getDefaultLocale().getLanguage();
            if (languageMap.containsKey(applicationDefaultLocale)) {
                result = String.valueOf(languageMap.get(applicationDefaultLocale));
            } else if (!languageMap.isEmpty()) {
                String key = languageMap.entrySet().iterator().next().getKey();
                if (key != null) {
                    result = String.valueOf(languageMap.get(key));
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * The mask 16777215 is 0xFFFFFF and drops the alpha byte; "%06x" writes six lowercase hex
     * digits. Example: 0xFF1A2B3C becomes "#1a2b3c".
     */
    public static String getDialogBackgroundHex(Context context) {
        return String.format("#%06x", context.getResources().getColor(R.color.dialog_background) & 16777215);
    }

    /**
     * Uses the current renderable activity as context and duration 1 (LENGTH_LONG).
     */
    public static void showToast(String message) {
        AppCompatActivity activity = NitroApplication.getCurrentRenderableActivity();
        Toast.makeText(activity, message, 1).show();
    }

    /**
     * Multiplies by the display density and rounds. Example: 16 dp at density 2.625 gives 42 px,
     * and 1 dp at density 0.75 gives 1. Zero and negative values, or a missing application
     * instance, come back unchanged.
     */
    public static int dpToPx(int dp) {
        Context context = NitroApplication.instance;
        return context != null && dp > 0 ? Math.round(dp * context.getResources().getDisplayMetrics().density) : dp;
    }

    /**
     * Returns the color value, not the resource id. Empty names, and names without a color
     * resource, give null.
     */
    public static Integer getColorByName(String colorName) {
        if (TextUtils.isEmpty(colorName)) {
            return null;
        }
        int color = NitroApplication.instance.getResources().getIdentifier(colorName, "color", NitroApplication.instance.getPackageName());
        if (color == 0) {
            return null;
        }
        return ContextCompat.getColor(NitroApplication.instance, color);
    }

    /**
     * Builds a list that shows the color only in the selected state and 0, fully transparent, in
     * every other state. The string is first parsed as a color such as "#FF0000". When that fails,
     * it is tried as a color resource name, whose own ColorStateList is returned as it is. As a
     * last resort, colorAccent fills the selected state.
     */
    public static ColorStateList createSelectedColorStateList(String color) {
        int parsedColor;
        try {
            parsedColor = Color.parseColor(color);
        } catch (Exception e) {
            Resources resources = NitroApplication.instance.getResources();
            int identifier = resources.getIdentifier(color, "color", NitroApplication.instance.getPackageName());
            if (identifier != 0) {
                return resources.getColorStateList(identifier);
            }
            parsedColor = resources.getColor(R.color.colorAccent);
        }
        // States are matched in order and the empty set matches any state, so it must stay last or
        // it would hide the selected entry.
        int[][] states = {{android.R.attr.state_selected}, new int[0]};
        int[] colors = {parsedColor, 0};
        return new ColorStateList(states, colors);
    }

    /**
     * Null, empty or unknown names give defaultValue; a known name gives the resource value
     * whatever the default is.
     */
    public static boolean getBoolResource(String resourceKey, boolean defaultValue) {
        if (TextUtils.isEmpty(resourceKey)) {
            return defaultValue;
        }
        int resId = getResourceId(resourceKey, "bool");
        if (resId != 0) {
            return NitroApplication.instance.getResources().getBoolean(resId);
        }
        return defaultValue;
    }

    /**
     * resolveRefs true follows resource references to their final value before getFloat reads it.
     */
    public static float getFloatResource(int resId, Context context) {
        TypedValue tv = new TypedValue();
        context.getResources().getValue(resId, tv, true);
        return tv.getFloat();
    }

    /**
     * Creates a new map when none is held. An existing map is changed in place before setValue
     * hands it back, so anyone holding that map sees the new entry at once.
     */
    public static void setPendingChange(String key, boolean value) {
        Map<String, Boolean> pendingChanges = NitroApplication.instance.getSettingsManager().pendingChanges.getValue();
        if (pendingChanges == null) {
            pendingChanges = new HashMap<>();
        }
        pendingChanges.put(key, Boolean.valueOf(value));
        NitroApplication.instance.getSettingsManager().pendingChanges.setValue(pendingChanges);
    }

    /**
     * JsonElements are read through getAsString, so the JSON boolean true and the string "true"
     * both count. Other values are compared through String.valueOf, so null becomes "null" and
     * gives the default.
     */
    public static boolean parseBooleanValue(Object value, boolean defaultValue) {
        if (value instanceof JsonElement) {
            return parseBooleanString(((JsonElement) value).getAsString(), defaultValue);
        }
        return parseBooleanString(String.valueOf(value), defaultValue);
    }

    /**
     * Only "true" and "false", in any case, are recognized; "1", "yes" or "" give defaultValue.
     */
    public static boolean parseBooleanString(String str, boolean defaultValue) {
        if ("true".equalsIgnoreCase(str)) {
            return true;
        }
        if ("false".equalsIgnoreCase(str)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * Walks a dotted path through nested maps, and a numeric part after a list is used as an
     * index. Example: "items.1.title" on {items: [{…}, {title: "x"}]} takes element 1 of the list
     * as the next map and returns "x". A missing key, or a value in the middle that is neither a
     * map nor a list, gives null.
     */
    public static Object getValueByPath(String path, Map dataMap) {
        if (path == null || dataMap == null) {
            return null;
        }
        String[] parts = path.split("\\.");
        for (int index = 0; index < parts.length; index++) {
            Object value = dataMap.get(parts[index]);
            if (value == null) {
                return null;
            }
            if (index == parts.length - 1) {
                return value;
            }
            if (!(value instanceof Map)) {
                if ((value instanceof List) && index != parts.length - 1) {
                    int nextIndex = index + 1;
                    if (isNumeric(parts[nextIndex])) {
                        // An index outside the list throws IndexOutOfBoundsException instead of
                        // giving null.
                        Object listItem = ((List) value).get(Integer.valueOf(parts[nextIndex]));
                        if (nextIndex == parts.length - 1) {
                            return listItem;
                        }
                        if (listItem instanceof Map) {
                            dataMap = (Map) listItem;
                            // Setting index to the list index skips that part; the loop's own
                            // increment then moves to the part after it.
                            index = nextIndex;
                            continue;
                        }
                        return null;
                    }
                }
                if (index == parts.length - 1) {
                    return value;
                }
                return null;
            }
            dataMap = (Map) value;
        }
        return null;
    }

    /**
     * Null and empty collections both count as empty.
     */
    public static boolean isNullOrEmpty(Collection list) {
        if (list != null && !list.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Returns the "value" of the first HashMap whose "key" equals key, or null when none matches.
     * Every element must be a HashMap and the value a String, or a ClassCastException follows; key
     * must not be null.
     */
    public static String findValueInList(String key, List entitlementsResponse) {
        String value = null;
        if (entitlementsResponse != null && !entitlementsResponse.isEmpty()) {
            HashMap listItem = null;
            Iterator iterator = entitlementsResponse.iterator();
            while (iterator.hasNext()) {
                HashMap candidate = (HashMap) iterator.next();
                if (key.equals(candidate.get("key"))) {
                    listItem = candidate;
                    break;
                }
            }
            if (listItem != null) {
                value = (String) listItem.get("value");
            }
        }
        return value;
    }

    /**
     * True when the string form parses as a 32-bit int: "12" and "-4" pass, while "1.0", "abc" and
     * "3000000000" fail.
     */
    public static boolean isIntegerString(Object value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.valueOf(String.valueOf(value));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike toHashMap, this keeps JsonNull elements as null entries, so list positions match the
     * array. Nested arrays become nested lists, objects go through toHashMap(…, true), and
     * primitives go through getJsonPrimitiveValue, so numbers end up as Strings.
     */
    public static ArrayList toArrayList(JsonArray jsonArray) {
        ArrayList list = new ArrayList<>();
        for (int loopCount = 0; loopCount < jsonArray.size(); loopCount++) {
            JsonElement e = jsonArray.get(loopCount);
            if (!(e instanceof JsonArray)) {
                if (e instanceof JsonObject) {
                    HashMap map = toHashMap((JsonObject) e, true);
                    list.add(map);
                } else {
                    Object value = e instanceof JsonNull ? null : getJsonPrimitiveValue(e);
                    list.add(value);
                }
            } else {
                ArrayList childList = toArrayList((JsonArray) e);
                list.add(childList);
            }
        }
        return list;
    }

    /**
     * Every element is read with getAsString, so numbers and booleans become their text. Null
     * input gives null rather than an empty list.
     */
    public static ArrayList<String> toStringList(JsonArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        ArrayList<String> dataList = new ArrayList<>();
        for (JsonElement je : jsonArray) {
            dataList.add(je.getAsString());
        }
        return dataList;
    }

    /**
     * Turns an "attributes" list of key/value maps into top-level entries and removes the list.
     * Example: {attributes: [{key: "color", value: "red"}]} becomes {color: "red"}. A later item
     * overwrites an earlier one with the same key, and also any existing entry under that key.
     */
    public static void flattenAttributes(HashMap dataMap) {
        if (dataMap.containsKey("attributes")) {
            // The map holds "attributes" at the top level, so findValueRecursive returns that
            // entry without searching deeper.
            for (HashMap attribute : (ArrayList<HashMap>) findValueRecursive("attributes", dataMap)) {
                dataMap.put(attribute.get("key"), attribute.get("value"));
            }
            dataMap.remove("attributes");
        }
    }

    /**
     * With serialize true, objects and arrays become HashMap and ArrayList trees, and string
     * primitives are parsed once more, so a value that holds JSON text is expanded too. With
     * serialize false, every value is read as a string, so the object must hold only primitives:
     * an array or object value throws ClassCastException.
     */
    public static HashMap toHashMap(JsonObject json, boolean serialize) {
        Object value;
        HashMap<String, Object> dataMap = new HashMap<>();
        if (json == null) {
            return dataMap;
        }
        for (Object keyObj : json.keySet()) {
            String key = (String) keyObj;
            JsonElement je = json.get(key);
            // Elements of type JsonNull are left out of the map entirely, so their keys are absent
            // rather than mapped to null.
            if (!(je instanceof JsonNull)) {
                if (serialize) {
                    if (je instanceof JsonArray) {
                        value = toArrayList((JsonArray) je);
                    } else if (je instanceof JsonObject) {
                        value = toHashMap((JsonObject) je, true);
                    } else {
                        try {
                            // Parsing the primitive's text turns "{\"a\":1}" into a map and
                            // "[1,2]" into a list. A bare word parses as a primitive, and text
                            // that is not JSON throws JsonSyntaxException. Both cases fall back to
                            // getJsonPrimitiveValue of the original element.
                            JsonElement dataJsonEl = JsonParser.parseString(((JsonPrimitive) je).getAsString());
                            if (dataJsonEl instanceof JsonObject) {
                                value = toHashMap(dataJsonEl.getAsJsonObject(), true);
                            } else if (dataJsonEl instanceof JsonArray) {
                                value = toArrayList(dataJsonEl.getAsJsonArray());
                            } else {
                                value = getJsonPrimitiveValue(je);
                            }
                        } catch (JsonSyntaxException e) {
                            value = getJsonPrimitiveValue(je);
                        }
                    }
                } else {
                    value = ((JsonPrimitive) je).getAsString();
                }
                dataMap.put(key, value);
            }
        }
        return dataMap;
    }

    /**
     * Throws instead of returning null: JsonSyntaxException for malformed text,
     * IllegalStateException for valid JSON that is not an object.
     */
    public static HashMap parseJsonToMap(String jsonString) {
        return toHashMap(JsonParser.parseString(jsonString).getAsJsonObject(), true);
    }

    /**
     * Decodes the Base64 key into raw AES key bytes and decrypts in GCM mode (Cipher mode 2 is
     * DECRYPT_MODE), with the nonce's UTF-8 bytes as the IV. The Base64 ciphertext must end with
     * the GCM tag, as the Java GCM cipher expects. A wrong key or nonce, or altered text, makes
     * doFinal throw AEADBadTagException, a BadPaddingException. The plaintext is read as UTF-8.
     */
    public static String decryptAesGcm(String cipherText, String sessionKeyBase64, String nonceUtf8) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        byte[] rawKey = Base64.decode(sessionKeyBase64, 0);
        SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(2, secretKeySpec, new IvParameterSpec(nonceUtf8.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.decode(cipherText, 0)), StandardCharsets.UTF_8);
    }

    /**
     * Returns null for null, empty, malformed or non-object text; the last two cases are also
     * logged with the text.
     */
    public static JsonObject parseJsonObject(String jsonString) {
        JsonObject dataJsonObject;
        if (jsonString == null || jsonString.isEmpty()) {
            return null;
        }
        try {
            dataJsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
        } catch (Exception ex) {
            CodecHelper.logErrorWithThrowable(jsonString + " is a malformed json", ex);
            dataJsonObject = null;
        }
        return dataJsonObject;
    }

    public static JsonObject toJsonObject(Object obj) {
        if (obj instanceof String) {
            // Strings are parsed. Any other non-null value must already be a JsonObject, or the cast
            // throws.
            return gson.fromJson((String) obj, JsonObject.class);
        }
        return (JsonObject) obj;
    }

    /**
     * Any failure gives null after a log, including null input and valid JSON that is not an
     * array.
     */
    public static JsonArray parseJsonArray(String jsonString) {
        try {
            JsonElement dataJsonEl = JsonParser.parseString(jsonString);
            return dataJsonEl.getAsJsonArray();
        } catch (Exception ex) {
            CodecHelper.logErrorWithThrowable(jsonString + " is a malformed json", ex);
            return null;
        }
    }

    /**
     * Finds the entry of the object's "substructure" array whose "name" equals path. When offline,
     * a path containing "fragment" is first cut to its last segment, so "home/fragment/news" is
     * matched as "news". The object must hold a "substructure" array, since a missing one is
     * iterated as null. Returns null when no entry matches.
     */
    public static JsonElement findSubstructureByName(JsonObject jsonObject, String path) {
        JsonArray substructureJsonArray = (JsonArray) getJsonElementByPath(jsonObject, "substructure");
        if (!isNetworkConnected() && path != null && path.contains("fragment")) {
            path = path.substring(path.lastIndexOf("/") + 1);
        }
        for (JsonElement singleMutableValueElement : substructureJsonArray) {
            JsonElement result = getJsonElementByPath(singleMutableValueElement.getAsJsonObject(), "name");
            if (result != null && result.getAsString().equals(path)) {
                return singleMutableValueElement;
            }
        }
        return null;
    }

    /**
     * Booleans become Boolean; numbers and strings both become their text, so 3 gives "3" and 2.50
     * gives "2.50". A JsonObject, JsonArray or JsonNull argument throws ClassCastException.
     */
    public static Object getJsonPrimitiveValue(JsonElement json) {
        Object value = json;
        JsonPrimitive primitive = (JsonPrimitive) json;
        if (primitive.isBoolean()) {
            value = primitive.getAsBoolean();
        } else if (primitive.isNumber()) {
            value = primitive.getAsString();
        } else if (primitive.isString()) {
            value = primitive.getAsString();
        }
        return value;
    }

    /**
     * Walks a dotted path in which numeric parts index arrays. Example:
     * "substructure.0.data.x-result-count" goes to the "substructure" array, then element 0, then
     * its "data" object, and returns the "x-result-count" element. A key missing on the way gives
     * null. The last step returns the raw element, which can be null or JsonNull.
     */
    public static JsonElement getJsonElementByPath(JsonObject json, String path) {
        JsonElement singleMutableValueElement = json;
        if (path == null || json == null) {
            return null;
        }
        String[] subStructPath = path.split("\\.");
        for (int index = 0; index < subStructPath.length; index++) {
            if (index == subStructPath.length - 1 && (singleMutableValueElement instanceof JsonArray) && isNumeric(subStructPath[index])) {
                singleMutableValueElement = singleMutableValueElement.getAsJsonArray().get(Integer.valueOf(subStructPath[index]));
                return singleMutableValueElement;
            }
            if ((singleMutableValueElement instanceof JsonObject) && index == subStructPath.length - 1) {
                singleMutableValueElement = singleMutableValueElement.getAsJsonObject().get(subStructPath[index]);
                return singleMutableValueElement;
            }
            // Stopping at a missing key keeps the walk from going on with a null element.
            if ((singleMutableValueElement instanceof JsonObject) && !singleMutableValueElement.getAsJsonObject().has(subStructPath[index])) {
                return null;
            }
            if (singleMutableValueElement instanceof JsonObject) {
                singleMutableValueElement = singleMutableValueElement.getAsJsonObject().get(subStructPath[index]);
            } else if (isNumeric(subStructPath[index])) {
                singleMutableValueElement = singleMutableValueElement.getAsJsonArray().get(Integer.valueOf(subStructPath[index]));
            }
        }
        return singleMutableValueElement;
    }

    /**
     * Tries the milli_second_date_time_format pattern first and then simple_date_time_format, both
     * string resources, in the default locale and time zone. Each failed attempt is printed and
     * logged; null when neither pattern matches.
     */
    public static Date parseDateTime(String text) {
        String strDateFormat = NitroApplication.instance.getString(R.string.milli_second_date_time_format);
        Date result = null;
        try {
            SimpleDateFormat sdf = getCachedDateFormat("milliSecondDateTimeFormat", strDateFormat, Locale.getDefault());
            result = sdf.parse(text);
        } catch (ParseException ex) {
            ex.printStackTrace();
            CodecHelper.logErrorWithThrowable(ex.getMessage(), ex);
        }
        if (result != null) {
            return result;
        }
        String strDateFormat2 = NitroApplication.instance.getString(R.string.simple_date_time_format);
        try {
            SimpleDateFormat sdf2 = getCachedDateFormat("simpleDateTimeFormat", strDateFormat2, Locale.getDefault());
            return sdf2.parse(text);
        } catch (ParseException ex2) {
            ex2.printStackTrace();
            CodecHelper.logErrorWithThrowable(ex2.getMessage(), ex2);
            return result;
        }
    }

    /**
     * Text without a zone is read as UTC time; a parse failure gives null.
     */
    public static Date parseUtcDate(String text) {
        try {
            String strDateFormat = NitroApplication.instance.getString(R.string.milli_second_date_time_format);
            TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
            SimpleDateFormat sdf = getCachedDateFormat("utcMilliSecondDateTimeFormat", strDateFormat, Locale.getDefault());
            // This sets UTC on the instance cached under "utcMilliSecondDateTimeFormat", which
            // parseDateTime does not use.
            sdf.setTimeZone(utcTimeZone);
            return sdf.parse(text);
        } catch (ParseException ex) {
            ex.printStackTrace();
            CodecHelper.logErrorWithThrowable(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Style 2 is DateFormat.MEDIUM in the default locale. A failure such as a null date is logged
     * and gives null.
     */
    public static String formatDateShort(Date date) {
        try {
            return DateFormat.getDateInstance(2, Locale.getDefault()).format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            CodecHelper.logErrorWithThrowable(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Uses the currency format of the app locale. A currency with the locale's own code keeps the
     * locale's symbols. Another currency gets fresh symbols for the locale, with that currency's
     * code and symbol. The maximum number of fraction digits comes from an integer resource, so a
     * value of 0 there drops the decimals.
     */
    public static String formatPrice(BigDecimal price, Currency currency) {
        DecimalFormat currencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(NitroApplication.instance.getSettingsManager().getLocale());
        // A null currency formats the number with the locale's grouping and decimals but no
        // currency symbol.
        if (currency == null) {
            DecimalFormatSymbols decimalFormatSymbols = currencyFormat.getDecimalFormatSymbols();
            decimalFormatSymbols.setCurrencySymbol("");
            currencyFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        } else if (!currencyFormat.getCurrency().getCurrencyCode().equals(currency.getCode())) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(NitroApplication.instance.getSettingsManager().getLocale());
            // java.util.Currency.getInstance throws IllegalArgumentException for a code that is
            // not an ISO 4217 code.
            symbols.setCurrency(java.util.Currency.getInstance(currency.getCode()));
            symbols.setCurrencySymbol(currency.getSymbol());
            currencyFormat.setDecimalFormatSymbols(symbols);
        }
        currencyFormat.setMaximumFractionDigits(NitroApplication.instance.getResources().getInteger(R.integer.price_format_custom_maximum_fraction_digits));
        return currencyFormat.format(price);
    }

    public static int getLayoutResourceId(String layoutName) {
        return getResourceId(layoutName, "layout");
    }

    /**
     * Calls a setter on obj for each key, chosen by the value's JSON type: a boolean calls
     * setX(boolean), a whole number setX(int), a fractional one setX(double) and a string
     * setX(String). Arrays and objects go to setX(String) as their JSON text. Example: {"count":
     * 3.0} calls setCount with the int 3, and {"ratio": 0.5} calls setRatio(0.5).
     */
    public static void applyJsonToObject(Object obj, JsonObject jsonObject) {
        Serializable value;
        if (obj != null && jsonObject != null) {
            for (Object keyObj : jsonObject.keySet()) {
                String key = (String) keyObj;
                JsonPrimitive jsonObj;
                try {
                    JsonElement element = jsonObject.get(key);
                    if (!(element instanceof JsonArray) && !(element instanceof JsonObject)) {
                        // getAsJsonPrimitive throws for a JsonNull value; the catch logs it and
                        // the key is skipped.
                        jsonObj = jsonObject.get(key).getAsJsonPrimitive();
                    } else {
                        // Wrapping the JSON text in a string primitive sends arrays and objects
                        // down the isString branch below.
                        jsonObj = new JsonPrimitive(jsonObject.get(key).toString());
                    }
                } catch (Exception ex) {
                    CodecHelper.logError(ex.getMessage());
                    jsonObj = null;
                }
                if (jsonObj != null) {
                    if (jsonObj.isBoolean()) {
                        invokeSetter(Boolean.TYPE, key, obj, jsonObj.getAsBoolean());
                    } else if (jsonObj.isNumber()) {
                        Double number = jsonObj.getAsDouble();
                        // A remainder of zero marks a whole number, so 4.0 from the JSON goes to
                        // setX(int) as 4.
                        if (number.doubleValue() % 1.0d == 0.0d) {
                            invokeSetter(Integer.TYPE, key, obj, jsonObj.getAsInt());
                        } else {
                            invokeSetter(Double.TYPE, key, obj, number);
                        }
                    } else if (jsonObj.isString()) {
                        invokeSetter(String.class, key, obj, jsonObj.getAsString());
                    }
                }
            }
        }
    }

    /**
     * Like applyJsonToObject, but for map values: a Boolean calls setX(boolean), a whole Number
     * setX(int), other numbers setX(double) and a String setX(String). Any other value, null
     * included, is skipped. Example: 12.0 is passed as the int 12, and 0.25 stays a double.
     */
    public static void applyAttributes(View viewObject, HashMap dataObject) {
        if (dataObject == null) {
            return;
        }
        for (String key : (Set<String>) dataObject.keySet()) {
            Object value = dataObject.get(key);
            Class<?> dataClazz;
            if (value instanceof Boolean) {
                dataClazz = Boolean.TYPE;
            } else if (value instanceof Number) {
                dataClazz = Double.TYPE;
                Double number = ((Number) value).doubleValue();
                value = number;
                if (number.doubleValue() % 1.0d == 0.0d) {
                    dataClazz = Integer.TYPE;
                    value = number.intValue();
                }
            } else {
                if (!(value instanceof String)) {
                    continue;
                }
                dataClazz = String.class;
            }
            invokeSetter(dataClazz, key, viewObject, value);
        }
    }

    public static String getClientConfigValue(String key, String defaultValue) {
        return NitroApplication.instance.getSettingsManager().getValueFromClientConfig(key, defaultValue);
    }

    /**
     * Accepts an optional minus sign and digits, optionally followed by one character and more
     * digits. "12", "-3" and "1.5" match; null gives false.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        return str.matches("-?\\d+(.\\d+)?");
    }

    /**
     * Null, empty or unknown names give defaultString.
     */
    public static String getStringResourceOrDefault(String resourceName, String defaultString) {
        if (TextUtils.isEmpty(resourceName)) {
            return defaultString;
        }
        int resId = getResourceId(resourceName, "string");
        if (resId != 0) {
            return NitroApplication.instance.getString(resId);
        }
        return defaultString;
    }

    public static String buildRootKey(String key) {
        return String.format("%1$s_%2$s", NitroApplication.instance.getSettingsManager().getStructureRoot(), key);
    }

    /**
     * Joins the parts as base/fragment/name, so "main" and "news" give "main/fragment/news".
     * findSubstructureByName cuts such a path back to "news" when offline.
     */
    public static String buildFragmentPath(String basePath, String fragmentName) {
        return String.format("%1$s/%2$s/%3$s", basePath, "fragment", fragmentName);
    }

    public static String buildFragmentUri(String root, String fragmentName) {
        return String.format("%1$s://%2$s/%3$s/%4$s", "structureref", root, "fragment", fragmentName);
    }

    public static String buildStructureRefUri(String key) {
        return String.format("%1$s://%2$s_%3$s", "structureref", NitroApplication.instance.getSettingsManager().getStructureRoot(), key);
    }

    /**
     * Fills the {width}, {height} and {suffix} placeholders. URLs not starting with "http" get the
     * default scheme and ":" in front, which completes URLs starting with "//". Example:
     * "{width}x{height}.{suffix}" with 100, 50 and "jpeg" becomes "100x50.jpeg". Null or empty
     * URLs come back unchanged.
     */
    public static String buildImageUrlWithFormat(String url, int width, int height, String suffix) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return new StringBuilder(url.startsWith("http") ? ""
                : NitroApplication.instance.getSettingsManager().getDefaultHttpScheme() + ":")
                .append(url.replace("{width}", String.valueOf(width)).replace("{height}", String.valueOf(height))
                .replace("{suffix}", suffix)).toString();
    }

    /**
     * The suffix is the client config value "imageFileFormat", with "jpeg" passed as its default.
     * The sizes come first and the URL last.
     */
    public static String buildImageUrl(int width, int height, String url) {
        return buildImageUrlWithFormat(url, width, height, NitroApplication.instance.getSettingsManager().getValueFromClientConfig("imageFileFormat", "jpeg"));
    }

    /**
     * Uses the default_icon_size dimension, in pixels, for both width and height.
     */
    public static String buildDefaultIconUrl(String url) {
        int iconSize = NitroApplication.instance.getResources().getDimensionPixelSize(R.dimen.default_icon_size);
        return buildImageUrl(iconSize, iconSize, url);
    }

    /**
     * Null maps count as empty.
     */
    public static boolean isMapEmpty(Map map) {
        if (map != null && !map.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * The default replaces only a missing key; a key mapped to null gives null.
     */
    public static Object getValueOrDefault(Map map, String key, Object defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        if (map.containsKey(key)) {
            defaultValue = map.get(key);
        }
        return defaultValue;
    }

    /**
     * Each parameter name maps to its first decoded value, so repeated names keep only that value.
     * getQueryParameterNames throws UnsupportedOperationException for opaque URIs such as
     * "mailto:x".
     */
    public static HashMap<String, Object> parseQueryParams(String url) {
        Uri u = Uri.parse(url);
        HashMap<String, Object> params = new HashMap<>();
        Iterator<String> it = u.getQueryParameterNames().iterator();
        while (it.hasNext()) {
            String queryParamName = it.next();
            String queryParamValue = u.getQueryParameter(queryParamName);
            params.put(queryParamName, queryParamValue);
        }
        return params;
    }

    // Reads the "offset-limit/total" result count header of the first substructure.
    public static PagingMap parsePagination(JsonObject jsonObject) {
        PagingMap pagingMap = new PagingMap();
        JsonElement headerArrayJsonEl = getJsonElementByPath(jsonObject, String.format("%s.0.%s.%s", "substructure", "data", "x-result-count"));
        if (headerArrayJsonEl != null) {
            String headerText = headerArrayJsonEl.getAsString();
            String[] headerArray = headerText.split("/");
            if (headerArray.length == 2) {
                String[] pagingData = headerArray[0].split("-");
                // Example: "0-19/120" gives total 120, offset 0 and limit 19. A header without
                // exactly one "/" leaves the map empty. One whose first half does not split into
                // two parts at "-" sets only total. Non-numeric parts throw NumberFormatException.
                pagingMap.put("total", Integer.valueOf(Integer.valueOf(headerArray[1]).intValue()));
                if (pagingData.length == 2) {
                    pagingMap.put("offset", Integer.valueOf(Integer.valueOf(pagingData[0]).intValue()));
                    pagingMap.put("limit", Integer.valueOf(Integer.valueOf(pagingData[1]).intValue()));
                }
            }
        }
        return pagingMap;
    }

    // Follows the first entry of each nested "substructure" array down to the deepest one.
    public static JsonObject findSubstructure(JsonObject json) {
        // An object without a "substructure" entry, or with an empty one, gives null; every entry
        // reached must be an object.
        if (json.has("substructure") && json.getAsJsonArray("substructure").size() > 0) {
            JsonArray subStructJsonArray = json.getAsJsonArray("substructure");
            if (subStructJsonArray.size() > 0) {
                JsonObject subStructNode = findSubstructure(subStructJsonArray.get(0).getAsJsonObject());
                // A null from the child means element 0 has no non-empty substructure, so element
                // 0 itself is the deepest level.
                if (subStructNode == null) {
                    return subStructJsonArray.get(0).getAsJsonObject();
                }
                return subStructNode;
            }
        }
        return null;
    }

    /**
     * Returns the found value's toString, or null when findValueRecursive finds nothing.
     */
    public static String findStringRecursive(String key, Map map) {
        Object value;
        value = findValueRecursive(key, map);
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    /**
     * Searches depth first. A key on the current level wins; then each map value, and each map
     * inside a list value, is searched in the map's iteration order, and the first non-null hit is
     * returned. Lists inside lists are not searched. A key present with a null value makes that
     * map's search return null at once, and the parent goes on with its other values.
     */
    public static Object findValueRecursive(String key, Map map) {
        if (map == null || TextUtils.isEmpty(key)) {
            return null;
        }
        if (map.containsKey(key)) {
            return map.get(key);
        }
        for (Object valueObj : map.values()) {
            if (valueObj == null) {
                continue;
            }
            Object value;
            if (!(valueObj instanceof Map)) {
                if ((valueObj instanceof List) && ((List) valueObj).size() > 0) {
                    int loopCount = 0;
                    while (true) {
                        if (loopCount >= ((List) valueObj).size()) {
                            break;
                        }
                        if (((List) valueObj).get(loopCount) instanceof Map) {
                            value = findValueRecursive(key, (Map) ((List) valueObj).get(loopCount));
                            if (value != null) {
                                return value;
                            }
                        }
                        loopCount++;
                    }
                }
            } else {
                value = findValueRecursive(key, (Map) valueObj);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * From API 24 on, flags 63 are FROM_HTML_MODE_COMPACT, which separates block elements with
     * single line breaks. Older versions use the one-argument Html.fromHtml.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            return HtmlCompat.fromHtml(html, 63);
        }
        return Html.fromHtml(html);
    }

    /**
     * Splits the screen dimension into divisionValue columns after the page padding and one
     * half-spacing per column. Example: 1080 px, 32 px padding, 8 px spacing and 2 columns give
     * (1080 - 32 - 16) / 2 = 516 px. The cast drops the fraction.
     */
    public static int calculateItemWidth(double divisionValue) {
        float pageMargin = NitroApplication.instance.getResources().getDimension(R.dimen.recyclerView_paddingHorizontal);
        float columnMargin = NitroApplication.instance.getResources().getDimension(R.dimen.material_defaultSpacing_half);
        return (int) (((getScreenDimension() - pageMargin) - (columnMargin * divisionValue)) / divisionValue);
    }

    /**
     * Splits at "-", "." and letters, then zero-pads the first three numbers to four digits each
     * so that versions compare as strings. "2.15.3" gives "000200150003", and "1.2.3-beta" gives
     * "000100020003". Input with fewer than three numbers, such as "1.2", throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String formatVersionNumber(String inputString) {
        String[] inputStringParts = inputString.split("-|\\.|[a-z]|[A-Z]");
        return String.format("%04d%04d%04d", Integer.valueOf(Integer.parseInt(inputStringParts[0])), Integer.valueOf(Integer.parseInt(inputStringParts[1])), Integer.valueOf(Integer.parseInt(inputStringParts[2])));
    }

    /**
     * Reads the signature bytes as an encoded X.509 certificate and returns the SHA-256 digest of
     * its encoding in colon hex form. Any failure is printed and gives null.
     */
    public static String getSignatureSha256(Signature signature) {
        byte[] signatureBytes = signature.toByteArray();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(signatureBytes);
        String hash = null;
        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
            certificateFactory = null;
        }
        if (certificateFactory == null) {
            return null;
        }
        Certificate certificate;
        try {
            certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
        } catch (CertificateException e) {
            e.printStackTrace();
            certificate = null;
        }
        if (certificate == null) {
            return null;
        }
        try {
            hash = toColonHexString(MessageDigest.getInstance("SHA256").digest(certificate.getEncoded()));
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Writes each byte as two uppercase hex digits, joined by colons. Integer.toHexString
     * sign-extends negative bytes, so -128 gives "ffffff80", cut to its last two digits, "80"; 10
     * gives "a", padded to "0a". Example: {10, -128} gives "0A:80".
     */
    public static String toColonHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int index = 0; index < bytes.length; index++) {
            String hex = Integer.toHexString(bytes[index]);
            int length = hex.length();
            if (length == 1) {
                hex = "0".concat(hex);
            }
            if (length > 2) {
                hex = hex.substring(length - 2, length);
            }
            sb.append(hex.toUpperCase());
            if (index < bytes.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // The helpers above under the other names (and argument orders) that callers use.
    // ---------------------------------------------------------------------------------------------

    public static boolean isTrue(Object obj) {
        return toBoolean(obj);
    }

    public static boolean getBooleanValue(Object value, boolean defaultValue) {
        return parseBooleanValue(value, defaultValue);
    }

    public static boolean parseBoolean(Object value) {
        // Without a default, anything other than "true" or "false" gives false.
        return parseBooleanValue(value, false);
    }

    public static boolean parseBoolean(Object value, boolean defaultValue) {
        return parseBooleanValue(value, defaultValue);
    }

    public static boolean parseBooleanOrDefault(Object value, boolean defaultValue) {
        return parseBooleanValue(value, defaultValue);
    }

    public static boolean getBoolean(Map map, String key, boolean defaultValue) {
        return getBooleanOrDefault(map, key, defaultValue);
    }

    public static boolean getBoolean2(Map map, String key, boolean defaultValue) {
        return getBooleanOrDefault(map, key, defaultValue);
    }

    public static Date formatDate(String text) {
        return parseDateTime(text);
    }

    public static Date parseDate(String text) {
        return parseDateTime(text);
    }

    public static void registerForEventBus(Object obj) {
        registerSubscriber(obj);
    }

    public static void registerEventBus(Object obj) {
        registerSubscriber(obj);
    }

    public static void unRegisterForEventBus(Object obj) {
        unregisterSubscriber(obj);
    }

    public static void unregisterEventBus(Object obj) {
        unregisterSubscriber(obj);
    }

    public static JsonElement getObjectForKeyPath(JsonObject json, String path) {
        return getJsonElementByPath(json, path);
    }

    public static Object getObjectForKeyPath(Map map, String path) {
        // The arguments are in the opposite order from getValueByPath: map first, then path.
        return getValueByPath(path, map);
    }

    public static JsonElement getJsonElementAtPath(JsonObject json, String path) {
        return getJsonElementByPath(json, path);
    }

    public static JsonElement findJsonElement(JsonObject json, String path) {
        return getJsonElementByPath(json, path);
    }

    public static Object getValueAtPath(String path, Map map) {
        return getValueByPath(path, map);
    }

    /** The value under the key path as text, or null when there is none. */
    public static String getStringValue(String path, Map map) {
        Object value = getValueByPath(path, map);
        return value == null ? null : value.toString();
    }

    /** The value under the key, looked up as the map extension does; null for a null map (callers pass optional maps). */
    public static <T> T getValueByKey(Map map, String key) {
        return map == null ? null : ExtensionsKt.getValueByKey(map, key);
    }

    public static String getAttributeValueByName(List attributes, String name) {
        return findValueInList(name, attributes);
    }

    public static HashMap toMap(JsonObject json) {
        return toHashMap(json, true);
    }

    public static HashMap toMap(JsonObject json, boolean serialize) {
        return toHashMap(json, serialize);
    }

    public static HashMap jsonToMap(JsonObject json, boolean serialize) {
        return toHashMap(json, serialize);
    }

    public static Context getApplicationContext() {
        return NitroApplication.getAppContext();
    }

    public static int getDimenResourceByName(String name) {
        return getResourceId(name, "dimen");
    }

    public static int getLayoutId(String layoutName) {
        return getLayoutResourceId(layoutName);
    }

    public static Drawable getDrawable(String drawableName) {
        return getDrawableByName(drawableName);
    }

    public static String getConfigValue(String key, String defaultValue) {
        return getClientConfigValue(key, defaultValue);
    }

    public static SimpleDateFormat getSimpleDateFormat(String key, String pattern, Locale locale) {
        return getCachedDateFormat(key, pattern, locale);
    }

    public static long currentTimeMillis() {
        return getCurrentTimeMillis();
    }

    public static HashMap<String, Object> getUrlParams(String url) {
        return parseQueryParams(url);
    }

    public static Object readAssetFile(String filePath, boolean isJson) {
        return loadAsset(filePath, isJson);
    }

    public static void showTopMessage(String msg, Integer bgColor) {
        showMessageInCurrentActivity(msg, bgColor);
    }

    public static void tintProgressBar(ProgressBar progressBar, int colorId) {
        setProgressBarColor(progressBar, colorId);
    }

    public static void addPendingChanges(String key, boolean value) {
        setPendingChange(key, value);
    }

    public static boolean isEmpty(Map map) {
        return isMapEmpty(map);
    }

    /** The value, or the default when the value is null. */
    public static String valueOrDefault(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static String decrypt(String cipherText, String sessionKeyBase64, String nonceUtf8) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        return decryptAesGcm(cipherText, sessionKeyBase64, nonceUtf8);
    }

    public static String normalizeVersion(String version) {
        return formatVersionNumber(version);
    }

    /** Header-based auto login works on mobile data only. */
    public static boolean isAutoLoginSupported() {
        return isValidConnectionType();
    }

    public static List toList(JsonArray jsonArray) {
        return toArrayList(jsonArray);
    }

    // Translators: the localized text of a language map, a translation key or plain text.

    public static String localizeString(Object text) {
        return getLocalizedText(text);
    }

    public static String localize(Object text) {
        return getLocalizedText(text);
    }

    public static String translate(Object text) {
        return getLocalizedText(text);
    }

    public static String formatText(Object text) {
        return getLocalizedText(text);
    }

    public static String getDisplayText(Object text) {
        return getLocalizedText(text);
    }

    public static String resolveText(Object text) {
        return getLocalizedText(text);
    }

    public static String textFromMap(Object text) {
        return getLocalizedText(text);
    }

    public static String toCharSequence(Object text) {
        return getLocalizedText(text);
    }

    public static String formatTitle(Object text) {
        return getLocalizedText(text);
    }

    public static String toDisplayText(Object text) {
        return getLocalizedText(text);
    }

    public static String resolveString(Object text) {
        return getLocalizedText(text);
    }

    public static String getTranslatedText(Object text) {
        return getLocalizedText(text);
    }

    public static ColorStateList getColorStateList(String color) {
        return createSelectedColorStateList(color);
    }

    public static void applyViewProperties(View view, HashMap properties) {
        applyAttributes(view, properties);
    }

    /** The text of an HTML string without its markup. */
    public static String toPlainText(String html) {
        // fromHtml decodes entities too, so "&amp;" comes out as "&".
        return fromHtml(html).toString();
    }

    /**
     * HTML text as a page given to a WebView needs it: characters outside ASCII become numeric
     * references (e.g. "€" gives "&#8364;"); markup and entities already there stay as they are.
     */
    public static String escapeHtml(String html) {
        StringBuilder out = new StringBuilder();
        // codePoints yields whole code points, so a character beyond the Basic Multilingual Plane,
        // such as U+1F600, becomes the single reference "&#128512;" and not two surrogate halves.
        // Null input throws NullPointerException.
        html.codePoints().forEach(c -> {
            if (c < 128) out.append((char) c);
            else out.append("&#").append(c).append(';');
        });
        return out.toString();
    }

    public static void notifyClickCallback(Library.ClickCallback callback) {
        notifyCallbackFinished(callback);
    }

    /**
     * The cast is unchecked and type serves only for inference, so a value of another type fails
     * with ClassCastException where the caller assigns it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValueByKey(Map map, String key, Class<T> type) {
        return map == null ? null : (T) ExtensionsKt.getValueByKey(map, key);
    }

    /** The color resource as "#rrggbb" (alpha dropped), like getDialogBackgroundHex. */
    public static String getHexColor(Context context, int colorRes) {
        return String.format("#%06x", ContextCompat.getColor(context, colorRes) & 16777215);
    }

    public static void showSnackBarMessage(View view, String text, int colorRes) {
        // A color is always passed, so this form takes the top snackbar whenever it is enabled.
        // The two-argument form passes null and always gets the plain bottom Snackbar.
        showSnackbar(view, text, ContextCompat.getColor(view.getContext(), colorRes));
    }

    public static void showSnackBarMessage(View view, String text) {
        showSnackbar(view, text, null);
    }

    public static void showSnackBarWithCloseAction(String msg, int colorRes) {
        // Goes through showMessage, so the Close action appears only when the top snackbar is
        // disabled; the top bar carries its own close icon instead.
        showMessageInCurrentActivity(msg, ContextCompat.getColor(NitroApplication.instance, colorRes));
    }

    public static void attributesArrayToHashMap(HashMap dataMap) {
        flattenAttributes(dataMap);
    }

    public static boolean isOnline() {
        return isNetworkConnected();
    }
}
