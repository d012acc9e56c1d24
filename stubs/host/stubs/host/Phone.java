/*
 * Stand-in for the phone: Robolectric hosts the app here. Phone starts the launcher activity as the launcher would
 * (the application class comes from the manifest), follows the activities and dialogs the app opens, and lets a
 * person or a test act on the visible screen: tap a text or an id, type into a field, go back, take a screenshot.
 * Used by the README's start command (Start) and by the job tests.
 */
package stubs.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** Intents the app started that no activity of its own takes (share sheets, other apps), oldest first. */
    private final List<Intent> outside = new ArrayList<>();

    /** Phones of this test JVM whose screens may still be open. */
    private static final List<Phone> OPEN = new ArrayList<>();

    /**
     * The app's process ends: its screens close, the top one first (it is resumed, the ones below it are stopped, as
     * followActivities keeps them).
     */
    public void close() {
        boolean top = true;
        while (!activities.isEmpty()) {
            ActivityController<? extends Activity> c = activities.pop();
            if (top) c.pause().stop();
            c.destroy();
            top = false;
        }
    }

    /**
     * Closes the screens of every phone launched so far. Between tests: on a phone no screen of an earlier run is left
     * listening (the app's event bus and managers are static, so here they would reach the next test's screens).
     */
    public static void closeAll() {
        // A download still running would hand its result to the main thread during the next test: it ends first.
        if (!OPEN.isEmpty()) OPEN.get(OPEN.size() - 1).waitUntil(() -> !downloading(), 15000);
        for (Phone phone : OPEN) {
            try {
                phone.close();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        OPEN.clear();
    }

    /** Whether the app is downloading (APIManager's current download). */
    private static boolean downloading() {
        try {
            java.lang.reflect.Field current = com.quaravex.nitro.api.APIManager.class.getDeclaredField("mCurrentDownload");
            current.setAccessible(true);
            return current.get(com.quaravex.nitro.api.APIManager.getInstance()) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity and waits until the screen settles. */
    public Phone launch() {
        if (!OPEN.contains(this)) OPEN.add(this);
        // A phone's VM is Dalvik/ART: Retrofit then hands call results to the main thread, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        // A phone's runtime sets http.agent (the app sends it as the device's user agent); the JVM does not.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE
                    + "; " + android.os.Build.MODEL + " Build/" + android.os.Build.ID + ")");
        }
        signOwnPackage();
        giveDeviceAnId(app.getContentResolver());
        // The person's finger starts the app: the phone is in touch mode, so no view takes focus by itself.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        // The start has passed the splash once another screen (home, an error screen), a dialog (not a loading one)
        // or no screen (the app ended) shows; its background work (root check, first calls) may take long on a busy machine.
        String splash = launch.getComponent().getClassName();
        waitUntil(() -> top() == null || !top().getClass().getName().equals(splash) || dialog() != null && !loading(dialog()), 60000);
        settle();
        return this;
    }

    /** Whether the dialog is a loading dialog, waiting for an answer that has not come yet. */
    private static boolean loading(Dialog d) {
        return d.findViewById(com.quaravex.nitro.R.id.loading_indicator) != null;
    }

    /**
     * A phone has an ANDROID_ID before any app runs (ShadowNitroApplication gives it as the application attaches),
     * and its Settings.System answers that moved key from Settings.Secure.
     */
    static void giveDeviceAnId(android.content.ContentResolver resolver) {
        if (android.provider.Settings.Secure.getString(resolver, android.provider.Settings.Secure.ANDROID_ID) == null) {
            String androidId = Long.toHexString(Double.doubleToLongBits(Math.random()));
            android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ANDROID_ID, androidId);
        }
        android.provider.Settings.System.putString(resolver, android.provider.Settings.Secure.ANDROID_ID,
                android.provider.Settings.Secure.getString(resolver, android.provider.Settings.Secure.ANDROID_ID));
    }

    /**
     * The system ends the app's process and the person starts the app again: its screens are gone, the application's
     * onCreate runs anew (on a phone in a new process; here in the same JVM, so static state stays) and the launcher
     * activity starts.
     */
    public Phone restart() {
        close();
        ShadowNitroApplication.forgetUrlStreamHandlerFactory();
        app.onCreate();
        return launch();
    }

    /** The activity on top, or null once the app has closed. */
    public Activity top() {
        ActivityController<? extends Activity> c = activities.peek();
        return c == null ? null : c.get();
    }

    /** The dialog on top of the activity, if one shows: the newest still showing (a loading dialog closes over another). */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The root of what a person sees: a showing dialog, else the top activity's window. */
    public View screen() {
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        Activity a = top();
        return a == null ? null : a.getWindow().getDecorView();
    }

    /** Whether the phone's clock moves on with the real time while the phone settles (the start command). */
    private boolean clockRuns;

    /**
     * From now on the phone's clock (SystemClock, and the app's System.currentTimeMillis) moves on with the real time
     * that passes while the phone settles, as on a phone: progress and animations show. Tests keep it still.
     */
    public Phone clockRuns() {
        clockRuns = true;
        // The screen draws its frames at 60 per second, as a phone's does.
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        return this;
    }

    /** Runs the main looper and the app's background answers until nothing moves for a while (at most timeoutMs). */
    public Phone settle(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs, last = System.currentTimeMillis();
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            boolean moved = followActivities() | followServices();
            // Work posted to the main looper (answers of background calls) also counts as movement.
            moved |= !shadowOf(Looper.getMainLooper()).isIdle();
            if (clockRuns) {
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
                last = now;
                // The phone draws its screen frame by frame (a drawable's animation starts as it is drawn).
                frame();
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            moved |= followActivities();
            // A loading dialog waits for an answer that has not come yet.
            Dialog d = dialog();
            moved |= d != null && loading(d);
            // An answer of the backend is on its way to the app (a loaded machine may take its time to hand it on).
            moved |= StandInServer.busy(500);
            // With the clock running, an animation that ends (a checkbox's tick, a slide) still moves the screen.
            moved |= clockRuns && animating();
            quiet = moved ? 0 : quiet + 1;
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return this;
    }

    public Phone settle() {
        return settle(8000);
    }

    /** Whether an animation of the main thread runs that ends (not an endless one, such as a spinner's). */
    private static boolean animating() {
        try {
            java.lang.reflect.Field running = android.animation.AnimationHandler.class.getDeclaredField("mAnimationCallbacks");
            running.setAccessible(true);
            for (Object a : new ArrayList<>((List<?>) running.get(android.animation.AnimationHandler.getInstance()))) {
                if (a instanceof android.animation.Animator && ((android.animation.Animator) a).getTotalDuration() != android.animation.Animator.DURATION_INFINITE) return true;
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the phone run (activities, services, background answers) until the condition holds; false after timeoutMs. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            settle(300);
        }
        return true;
    }

    /** Taps the view whose text is (or, failing that, contains) the given text, or "#name" for an id. */
    public Phone tap(String target) {
        View v = find(target);
        if (v == null) throw new AssertionError("nothing to tap: " + target + "\n" + describe());
        // A person taps a moment after the screen shows: the phone's clock (SystemClock) moves on by then.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        View c = v;
        while (c != null && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
        return press(c != null && c.isClickable() ? c : v, target);
    }

    /** A person's touch clicks the view, but does nothing on one that is not enabled (a greyed button). */
    private Phone press(View v, String target) {
        if (!v.isEnabled()) throw new AssertionError("not enabled: " + target + "\n" + describe());
        v.performClick();
        return settle();
    }

    /** Taps the view with text target (or "#id") that lies in the same row or box as the text near, e.g. a list row's button. */
    public Phone tap(String target, String near) {
        View anchor = find(near);
        if (anchor == null) throw new AssertionError("nothing reads: " + near + "\n" + describe());
        for (View box = anchor; box != null; box = box.getParent() instanceof View ? (View) box.getParent() : null) {
            List<View> inside = new ArrayList<>();
            collect(box, inside);
            for (View v : inside) {
                boolean hit = target.startsWith("#") ? target.substring(1).equals(idName(v)) : target.equalsIgnoreCase(text(v));
                if (hit) return press(v, target);
            }
        }
        throw new AssertionError("no " + target + " near " + near + "\n" + describe());
    }

    /** Taps the index-th (from 0) visible view with that text or "#id", in layout order: one picture of a row. */
    public Phone tap(String target, int index) {
        List<View> matches = findAll(target);
        if (matches.size() <= index) throw new AssertionError("no " + target + " number " + index + "\n" + describe());
        View c = matches.get(index);
        while (c != null && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
        // A person taps a moment after the screen shows: the phone's clock (SystemClock) moves on by then.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        return press(c != null && c.isClickable() ? c : matches.get(index), target);
    }

    /** Every visible view with that text (exactly, ignoring case) or id ("#name"), in layout order. */
    public List<View> findAll(String target) {
        List<View> out = new ArrayList<>();
        View root = screen();
        if (root == null) return out;
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (target.startsWith("#") ? target.substring(1).equals(idName(v)) : target.equalsIgnoreCase(text(v))) out.add(v);
        }
        return out;
    }

    /**
     * Scrolls the screen's biggest list to its last item and swipes up there, as a person scrolling to the end of a
     * list does (a list reacts to the swipe's drag and stop, e.g. by loading its next page).
     */
    public Phone scrollToEnd() {
        List<View> all = viewsOf(screen());
        androidx.recyclerview.widget.RecyclerView list = null;
        for (View v : all) {
            if (v instanceof androidx.recyclerview.widget.RecyclerView && (v.canScrollVertically(1) || v.canScrollVertically(-1))
                    && (list == null || v.getHeight() * v.getWidth() > list.getHeight() * list.getWidth())) {
                list = (androidx.recyclerview.widget.RecyclerView) v;
            }
        }
        if (list == null) throw new AssertionError("no list to scroll\n" + describe());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(500);
        int x = list.getWidth() / 2, from = list.getHeight() * 3 / 4, to = list.getHeight() / 4;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1500, android.view.MotionEvent.ACTION_UP, x, to, 0));
        return settle();
    }

    /** Types text into the field named by "#id", by its current text or hint; a rating bar takes the number of stars. */
    public Phone type(String target, String text) {
        View v = find(target);
        if (v instanceof android.widget.RatingBar) {
            ((android.widget.RatingBar) v).setRating(Float.parseFloat(text));
            return settle();
        }
        if (!(v instanceof EditText)) throw new AssertionError("no field: " + target + "\n" + describe());
        v.requestFocus();
        ((EditText) v).setText(text);
        return settle();
    }

    /**
     * Opens the drop-down list named by target ("#id" of a Spinner or other AdapterView, or a text inside it) and
     * picks the entry that shows the given text, as a person taps the list and then the entry.
     */
    public Phone choose(String target, String entry) {
        View v = find(target);
        while (v != null && !(v instanceof AdapterView) && v.getParent() instanceof View) v = (View) v.getParent();
        if (!(v instanceof AdapterView)) throw new AssertionError("no list: " + target + "\n" + describe());
        AdapterView<?> list = (AdapterView<?>) v;
        // By the time a person taps it, the list has laid out what it was given (its first selection).
        relayout(list);
        settle();
        android.widget.Adapter adapter = list.getAdapter();
        // The opened list draws all its rows (drop-down views for a Spinner), then the person taps one.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter instanceof android.widget.SpinnerAdapter
                    ? ((android.widget.SpinnerAdapter) adapter).getDropDownView(i, null, list) : adapter.getView(i, null, list));
        }
        for (int i = 0; i < rows.size(); i++) {
            List<View> views = new ArrayList<>();
            collect(rows.get(i), views);
            for (View r : views) {
                if (entry.equalsIgnoreCase(text(r))) {
                    list.setSelection(i);
                    // The list closes and the view lays itself out again, which reports the new selection.
                    relayout(list);
                    return settle();
                }
            }
        }
        throw new AssertionError("no entry " + entry + " in " + target + "\n" + describe());
    }

    /**
     * Drags a finger across the list (or other scrolling view) that holds the target (a text or "#id") by dx, dy
     * pixels, then lifts it after resting, so the list stops where the finger left it (no fling).
     */
    public Phone swipe(String target, int dx, int dy) {
        View v = find(target);
        View held = v;
        while (v != null && !scrolls(v, dx, dy) && v.getParent() instanceof View) v = (View) v.getParent();
        if (v == null) throw new AssertionError("nothing to swipe: " + target + "\n" + describe());
        if (!scrolls(v, dx, dy)) {
            // Nothing around the target scrolls that way (a list whose items all fit): the finger still drags the list it holds.
            for (View c = held; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) c).getLayoutManager() != null
                        && (dx != 0 && ((androidx.recyclerview.widget.RecyclerView) c).getLayoutManager().canScrollHorizontally()
                            || dy != 0 && ((androidx.recyclerview.widget.RecyclerView) c).getLayoutManager().canScrollVertically())) {
                    v = c;
                    break;
                }
            }
        }
        // The finger goes down in the middle of the part of the view that shows (a scrolling screen may hide the rest).
        android.graphics.Rect shown = new android.graphics.Rect();
        v.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        View root = v.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        int steps = 10;
        touch(root, down, down, android.view.MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= steps; i++) {
            touch(root, down, down + i * 16L, android.view.MotionEvent.ACTION_MOVE, x + dx * i / (float) steps, y + dy * i / (float) steps);
        }
        // The finger rests before it lifts: the list does not fling on.
        touch(root, down, down + steps * 16L + 500, android.view.MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(root, down, down + steps * 16L + 520, android.view.MotionEvent.ACTION_UP, x + dx, y + dy);
        return settle();
    }

    /** Whether the view scrolls the way a finger drags it (dx, dy): only along the axes the finger moves. */
    private static boolean scrolls(View v, int dx, int dy) {
        return dx != 0 && v.canScrollHorizontally(-Integer.signum(dx)) || dy != 0 && v.canScrollVertically(-Integer.signum(dy));
    }

    /** Lays the view out again in its place (what the next frame does after it asked for a layout). */
    private static void relayout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    private static void touch(View root, long down, long at, int action, float x, float y) {
        android.view.MotionEvent e = android.view.MotionEvent.obtain(down, at, action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Swipes the visible pager (a ViewPager) one page on: to the next page, or back with forward false. */
    public Phone swipe(boolean forward) {
        List<View> all = viewsOf(screen());
        for (View v : all) {
            if (v instanceof androidx.viewpager.widget.ViewPager) {
                androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) v;
                pager.setCurrentItem(pager.getCurrentItem() + (forward ? 1 : -1), true);
                return settle();
            }
        }
        throw new AssertionError("nothing to swipe\n" + describe());
    }

    /** The intents the app sent outside itself (a share sheet, another app), oldest first. */
    public List<Intent> outsideIntents() {
        return outside;
    }

    public Phone back() {
        Dialog d = dialog();
        if (d != null) d.onBackPressed();
        else if (top() != null) top().onBackPressed();
        return settle();
    }

    /** The visible view with that text or id ("#name"), or null. */
    public View find(String target) {
        View root = screen();
        if (root == null) return null;
        List<View> all = new ArrayList<>();
        collect(root, all);
        if (target.startsWith("#")) {
            for (View v : all) if (target.substring(1).equals(idName(v))) return v;
            return null;
        }
        for (View v : all) if (target.equalsIgnoreCase(text(v))) return v;
        for (View v : all) {
            String t = text(v);
            if (t != null && t.toLowerCase().contains(target.toLowerCase())) return v;
        }
        return null;
    }

    /** Every visible text on the screen, in layout order (then those of a popup window, such as a tooltip, over it). */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        View root = screen();
        if (root == null) return out;
        List<View> all = new ArrayList<>();
        collect(root, all);
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null && parentWindowShows(popup.getContentView().getRootView())) collect(popup.getContentView(), all);
        for (View v : all) {
            String t = text(v);
            if (t != null && !t.isEmpty()) out.add(t);
        }
        return out;
    }

    /**
     * Whether the window a pop-up window belongs to (the window of the view it was shown at) still shows: the window
     * manager removes a window's pop-ups with it, e.g. a tooltip of a dialog that was dismissed.
     */
    private static boolean parentWindowShows(View popupRoot) {
        if (!(popupRoot.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) return true;
        android.os.IBinder parent = ((android.view.WindowManager.LayoutParams) popupRoot.getLayoutParams()).token;
        if (parent == null) return true;
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object root : new ArrayList<>((List<?>) views.get(instance))) {
                if (root != popupRoot && parent.equals(((View) root).getWindowToken())) return true;
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible screen as an indented tree: type, #id, "text". */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append(a == null ? "(the app has closed)" : a.getClass().getSimpleName())
                .append(dialog() != null ? " + dialog" : "").append('\n');
        View root = screen();
        if (root != null) describe(root, 0, sb);
        return sb.toString();
    }

    /**
     * Signs in as a person would: opens the app's sign-in and fills in the web login dialog it shows (webLogin).
     * Afterwards the app is signed in when the user name and password are right.
     */
    public Phone signIn(String username, String password) {
        return openSignIn().webLogin(username, password);
    }

    /**
     * Opens the app's sign-in: taps the drawer's sign-in entry (#header_text, RenderableDrawerLoginHeader) when the
     * screen has one, else dispatches the click that entry dispatches ("login").
     */
    public Phone openSignIn() {
        openDrawer();
        if (find("#header_text") != null) return tap("#header_text").drawerSlides();
        com.quaravex.nitro.Library.dispatchClickWithDefaultKey(top(), "login", null, null);
        return settle();
    }

    /**
     * Opens the screen's navigation drawer, as a person swiping it in from the start edge does (at once, without the
     * slide). Nothing happens on a screen without a drawer.
     */
    public Phone openDrawer() {
        List<View> all = viewsOf(screen());
        for (View v : all) {
            if (v instanceof androidx.drawerlayout.widget.DrawerLayout) {
                androidx.drawerlayout.widget.DrawerLayout drawer = (androidx.drawerlayout.widget.DrawerLayout) v;
                if (!drawer.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
                    drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
                    return settle();
                }
                return this;
            }
        }
        return this;
    }

    /** The phone's clock runs on while a drawer slides open or shut (the slide runs frame by frame). */
    private Phone drawerSlides() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return settle();
    }

    /**
     * Signs out as a person would: taps the drawer's sign-out entry (#header_text) when the screen has one, else
     * dispatches the click that entry dispatches ("logout").
     */
    public Phone signOut() {
        openDrawer();
        if (find("#header_text") != null) return tap("#header_text").drawerSlides();
        com.quaravex.nitro.Library.dispatchClickWithDefaultKey(top(), "logout", null, null);
        return settle();
    }

    /**
     * Another app (callingPackage) starts one of this app's activities for a result, as its startActivityForResult
     * would: the activity runs until it finishes (or the screen settles); its result code and data come back.
     */
    public android.app.Instrumentation.ActivityResult startForResult(String callingPackage, Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            shadowOf(c.get()).setCallingPackage(callingPackage);
            activities.push(c.setup());
            long end = System.currentTimeMillis() + 10000;
            while (!c.get().isFinishing() && System.currentTimeMillis() < end) settle(500);
            settle();
            return new android.app.Instrumentation.ActivityResult(shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity " + intent, e);
        }
    }

    /** The text the WebView of the showing dialog or screen shows from the HTML it was given (tags dropped), or "". */
    public String webText() {
        WebView w = webView();
        if (w == null) return "";
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL html = shadowOf(w).getLastLoadDataWithBaseURL();
        String data = html != null ? html.data : shadowOf(w).getLastLoadData() != null ? shadowOf(w).getLastLoadData().data : "";
        return android.text.Html.fromHtml(data.replaceAll("(?s)<(style|script)[^>]*>.*?</\\1>", ""), 0).toString().trim();
    }

    /**
     * Plays the browser's part for a page a WebView was told to load by URL (it loads none here): fetches the URL
     * the WebView of the showing dialog or screen was last told to load and answers the page's text (tags dropped).
     */
    public String webPage() {
        WebView w = webView();
        String url = w == null ? null : shadowOf(w).getLastLoadedUrl();
        if (url == null) throw new AssertionError("no web view was told to load a page\n" + describe());
        try {
            HttpURLConnection page = open(url);
            String html = read(page);
            if (page.getResponseCode() != 200) throw new AssertionError("page " + url + ": " + page.getResponseCode() + " " + html);
            return android.text.Html.fromHtml(html.replaceAll("(?is)<head.*?</head>", ""), 0).toString().trim();
        } catch (IOException e) {
            throw new AssertionError("page " + url + ": " + e, e);
        }
    }

    /** The WebView of the showing dialog or screen, or null. */
    public WebView webView() {
        View root = screen();
        if (root == null) return null;
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) if (v instanceof WebView) return (WebView) v;
        return null;
    }

    /**
     * Plays the browser's part in the web login dialog (a WebView loads no pages here): fetches the page the
     * app's WebView was told to load (the backend's login form), submits the form with the user name and password
     * (or with "cancel" when username is null), and hands the URL the answer redirects to to the app's WebView client.
     */
    public Phone webLogin(String username, String password) {
        WebView web = webView();
        if (web == null) throw new AssertionError("no web login shows\n" + describe());
        String pageUrl = shadowOf(web).getLastLoadedUrl();
        if (pageUrl == null) throw new AssertionError("the web view loaded nothing\n" + describe());
        try {
            HttpURLConnection page = open(pageUrl);
            String html = read(page);
            if (page.getResponseCode() != 200) throw new AssertionError("login page " + pageUrl + ": " + page.getResponseCode() + " " + html);
            Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(html);
            if (!form.find()) throw new AssertionError("no form on the login page: " + html);
            Map<String, String> fields = new LinkedHashMap<>();
            Matcher input = Pattern.compile("<input([^>]*)>").matcher(html);
            while (input.find()) {
                String type = attribute(input.group(1), "type"), name = attribute(input.group(1), "name");
                if (name == null) continue;
                if ("password".equals(type)) fields.put(name, password == null ? "" : password);
                else if ("hidden".equals(type)) fields.put(name, attribute(input.group(1), "value"));
                else fields.put(name, username == null ? "" : username);
            }
            if (username == null) fields.put("cancel", "1");
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> f : fields.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(f.getValue()), "UTF-8"));
            }
            HttpURLConnection submit = open(new URL(new URL(pageUrl), unescape(form.group(1))).toString());
            submit.setRequestMethod("POST");
            submit.setDoOutput(true);
            submit.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = submit.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
            String answer = read(submit);
            String location = submit.getHeaderField("Location");
            if (location == null) throw new AssertionError("the login form did not redirect: " + submit.getResponseCode() + " " + answer);
            WebViewClient client = web.getWebViewClient();
            // As the WebView does for a redirect: the client may take the URL over, else the page loads it.
            if (client == null || !client.shouldOverrideUrlLoading(web, location)) web.loadUrl(location);
        } catch (IOException e) {
            throw new AssertionError("web login: " + e, e);
        }
        return settle();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        return c;
    }

    private static String read(HttpURLConnection c) throws IOException {
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        if (in == null) return "";
        try (InputStream i = in) { return new String(i.readAllBytes(), StandardCharsets.UTF_8); }
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** Draws the screen into a PNG file. */
    public File screenshot(File file) throws IOException {
        Bitmap bitmap = frame();
        if (bitmap == null) return null;
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Draws what the screen shows now (null without a screen). */
    private Bitmap frame() {
        View root = screen();
        if (root == null || root.getWidth() == 0) return null;
        // The screen shows the top activity's window, a showing dialog over it and the pop-up window (search
        // suggestions, a tooltip) over those, each where the window manager places it.
        View base = top() == null ? root : top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        base.draw(canvas);
        if (root != base) drawWindow(canvas, root);
        View popup = popup();
        if (popup != null) drawWindow(canvas, popup);
        return bitmap;
    }

    /** Draws a window's root over the screen where the window manager places it, dimming what lies behind if it asks. */
    private static void drawWindow(Canvas canvas, View window) {
        if (!(window.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) return;
        android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
        if ((at.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Math.round(at.dimAmount * 255) << 24);
        android.graphics.Rect place = new android.graphics.Rect();
        android.view.Gravity.apply(android.view.Gravity.getAbsoluteGravity(at.gravity, View.LAYOUT_DIRECTION_LTR), window.getWidth(),
                window.getHeight(), new android.graphics.Rect(0, 0, canvas.getWidth(), canvas.getHeight()), at.x, at.y, place);
        canvas.save();
        canvas.translate(place.left, place.top);
        window.draw(canvas);
        canvas.restore();
    }

    /** Presses the keyboard's action key (search, go, done) in the field named by "#id", by its text or hint. */
    public Phone submit(String target) {
        View v = find(target);
        if (!(v instanceof TextView)) throw new AssertionError("no field: " + target + "\n" + describe());
        ((TextView) v).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        return settle();
    }

    /** The root of the pop-up window shown last over the screen (a drop-down list, a menu), or null. */
    public View popup() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<?> roots = new ArrayList<>((List<?>) views.get(instance));
            for (int i = roots.size() - 1; i >= 0; i--) {
                View root = (View) roots.get(i);
                if (root.getClass().getName().startsWith("android.widget.PopupWindow") && root.isShown() && parentWindowShows(root)) return root;
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every visible text of the pop-up window shown last (empty when none shows). */
    public List<String> popupTexts() {
        List<String> out = new ArrayList<>();
        View root = popup();
        if (root == null) return out;
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            String t = text(v);
            if (t != null && !t.isEmpty()) out.add(t);
        }
        return out;
    }

    /** Taps the entry of the pop-up window that shows the text: an item of its list is chosen as a finger would. */
    public Phone tapPopup(String text) {
        List<View> all = viewsOf(popup());
        View hit = null;
        for (View v : all) if (text.equalsIgnoreCase(text(v))) { hit = v; break; }
        if (hit == null) throw new AssertionError("no pop-up entry " + text + " in " + popupTexts());
        View item = hit;
        while (item.getParent() instanceof View && !(item.getParent() instanceof android.widget.AdapterView)) {
            item = (View) item.getParent();
        }
        if (item.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
            int position = list.getPositionForView(item);
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else {
            hit.performClick();
        }
        return settle();
    }

    /** Whether the intent names the activity on top and that activity (or the intent) is single-top. */
    private boolean isSingleTopFor(Activity top, Intent next) {
        if (top.isFinishing() || next.getComponent() == null
                || !next.getComponent().getClassName().equals(top.getClass().getName())) return false;
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) return true;
        try {
            return app.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The window on top has the input focus, as on a phone.
            activities.push(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
            showWindow(activities.peek().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity " + intent, e);
        }
    }

    /**
     * The window manager's word to the window on top that it shows (the app visibility of its view root): views
     * such as the search field's suggestion list only work in a shown window.
     */
    private static void showWindow(Activity activity) {
        android.view.ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        if (root != null) root.dispatchAppVisibility(true);
    }

    /** Opens the activities the app started and closes the ones it finished; true when something changed. */
    private boolean followActivities() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (handledByDevice(next)) { moved = true; continue; }
            Intent asked = next;
            if (next.getComponent() == null) next = resolve(next);
            if (next == null) {
                outside.add(asked);
                continue;
            }
            ActivityController<? extends Activity> previous = activities.peek();
            if (previous != null && isSingleTopFor(previous.get(), next)) {
                // A single-top activity already on top gets the intent instead of a new instance.
                previous.newIntent(next);
                moved = true;
                continue;
            }
            start(next);
            if (previous != null && !previous.get().isFinishing()) previous.windowFocusChanged(false).pause().stop();
            moved = true;
        }
        // An activity that finished under the top one ends once the top one shows, as on a phone.
        for (java.util.Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c != activities.peek() && c.get().isFinishing()) {
                it.remove();
                c.pause().stop().destroy();
                moved = true;
            }
        }
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = activities.pop();
            done.pause().stop().destroy();
            if (!activities.isEmpty()) {
                activities.peek().restart().resume().windowFocusChanged(true);
                showWindow(activities.peek().get());
            }
            moved = true;
        }
        return moved;
    }

    /** An implicit intent of the app's own (a search, a deep link) resolves to one of its activities; others stay outside. */
    private Intent resolve(Intent intent) {
        intent.setPackage(app.getPackageName());
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) return null;
        return new Intent(intent).setClassName(app, info.activityInfo.name);
    }

    // ---------------------------------------------------------------- the device's part: services, installer, other apps

    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.LinkedHashMap<>();
    private final List<Intent> othersStarted = new ArrayList<>();
    private int serviceStartId;

    /** Intents the app started that other apps handle (a game's launcher activity, a browser, ...), oldest first. */
    public List<Intent> othersStarted() {
        return new ArrayList<>(othersStarted);
    }

    /**
     * A push message arrives as Firebase Messaging hands it on: the app's service for MESSAGING_EVENT receives the
     * message (its data as the intent's extras) through FirebaseMessagingService.handleIntent.
     */
    public Phone receivePush(Map<String, String> data) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentServices(event, 0);
        if (found.isEmpty()) throw new AssertionError("the app has no messaging service");
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        for (Map.Entry<String, String> e : data.entrySet()) message.putExtra(e.getKey(), e.getValue());
        org.robolectric.android.controller.ServiceController<? extends android.app.Service> c;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(found.get(0).serviceInfo.name);
            c = Robolectric.buildService(cls, event).create();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no service " + found.get(0).serviceInfo.name, e);
        }
        ((com.google.firebase.messaging.FirebaseMessagingService) c.get()).handleIntent(message);
        c.destroy();
        return settle();
    }

    /** Whether the package is installed on the phone. */
    public boolean isInstalled(String packageName) {
        try {
            app.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Installs an APK as the system installer does (also from outside the app): the package appears and PACKAGE_ADDED is sent. */
    public Phone install(File apk) {
        android.content.pm.PackageInfo info = StandInApk.parse(apk);
        if (info == null) throw new AssertionError("not an installable APK: " + apk);
        android.content.pm.ActivityInfo[] activities = info.activities;
        // The package manager lists each activity as it registers it (with its intent filters) below.
        info.activities = null;
        // A package removed earlier is installed anew: the package manager no longer counts it as deleted.
        shadowOf(app.getPackageManager()).getDeletedPackages().remove(info.packageName);
        shadowOf(app.getPackageManager()).installPackage(info);
        if (activities != null && activities.length > 0) {
            android.content.ComponentName launcher = new android.content.ComponentName(info.packageName, activities[0].name);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher).exported = true;
            android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + info.packageName)));
        return settle();
    }

    /**
     * Taps the action with that title (e.g. "Cancel") of the newest notification that offers it, in the phone's
     * notification shade: its pending intent is sent.
     */
    public Phone tapNotificationAction(String title) {
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> shown = new ArrayList<>(shadowOf(manager).getAllNotifications());
        for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> c : services.values()) {
            android.app.Notification foreground = shadowOf(c.get()).getLastForegroundNotification();
            if (foreground != null && !shadowOf(c.get()).isForegroundStopped()) shown.add(foreground);
        }
        List<String> offered = new ArrayList<>();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Notification.Action[] actions = shown.get(i).actions;
            if (actions == null) continue;
            for (android.app.Notification.Action a : actions) {
                offered.add(String.valueOf(a.title));
                if (title.equalsIgnoreCase(String.valueOf(a.title))) {
                    try {
                        a.actionIntent.send();
                    } catch (android.app.PendingIntent.CanceledException e) {
                        throw new AssertionError("the notification's " + title + " is gone", e);
                    }
                    return settle();
                }
            }
        }
        throw new AssertionError("no notification offers " + title + "; offered: " + offered);
    }

    /** Removes a package as the system uninstaller does (also from outside the app): PACKAGE_REMOVED is sent. */
    public Phone uninstall(String packageName) {
        shadowOf(app.getPackageManager()).deletePackage(packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:" + packageName)));
        return settle();
    }

    /** The shop app is signed with the publisher's certificate, as are the games it delivers. */
    private void signOwnPackage() {
        android.content.pm.PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (own != null) own.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature(CommerceArea.PUBLISHER_CERTIFICATE)};
    }

    /**
     * The system installer and uninstaller (the person confirms) and other apps take the intents meant for them;
     * the installer answers the app's request with RESULT_OK.
     */
    private boolean handledByDevice(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_INSTALL_PACKAGE.equals(action)) {
            install(fileOf(intent.getData()));
            answer(intent, Activity.RESULT_OK);
            return true;
        }
        if (Intent.ACTION_UNINSTALL_PACKAGE.equals(action) || Intent.ACTION_DELETE.equals(action)) {
            String packageName = intent.getData().getSchemeSpecificPart();
            if (!isInstalled(packageName)) {
                answer(intent, Activity.RESULT_FIRST_USER);
                return true;
            }
            uninstall(packageName);
            answer(intent, Activity.RESULT_OK);
            return true;
        }
        android.content.ComponentName component = intent.getComponent();
        if (component != null && !component.getPackageName().equals(app.getPackageName())) {
            othersStarted.add(intent);
            return true;
        }
        return false;
    }

    /** The file behind a content Uri of the app's FileProvider (or a file Uri). */
    private File fileOf(android.net.Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());
        try {
            File copy = File.createTempFile("install", ".apk");
            try (java.io.InputStream in = app.getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(copy)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return copy;
        } catch (IOException | RuntimeException e) {
            // no provider answers: the installer reads the file the Uri names in the app's external files
            return new File(app.getExternalFilesDir(null), uri.getLastPathSegment());
        }
    }

    private void answer(Intent request, int resultCode) {
        for (ActivityController<? extends Activity> c : activities) {
            try {
                shadowOf(c.get()).receiveResult(request, resultCode, null);
                return;
            } catch (RuntimeException notThisOne) {
                // the request came from another activity
            }
        }
    }

    /** Starts (and creates once) the services the app started and destroys the ones that stopped themselves. */
    private boolean followServices() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) continue;
            String name = next.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(name);
            try {
                if (c == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(name);
                    c = Robolectric.buildService(cls, next).create();
                    services.put(name, c);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError("no service " + next, e);
            }
            c.withIntent(next).startCommand(0, ++serviceStartId);
            moved = true;
        }
        for (java.util.Iterator<org.robolectric.android.controller.ServiceController<? extends android.app.Service>> it = services.values().iterator(); it.hasNext(); ) {
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = it.next();
            if (shadowOf(c.get()).isStoppedBySelf()) {
                c.destroy();
                it.remove();
                moved = true;
            }
        }
        return moved;
    }

    /** The visible views under root, root first (none for no root). */
    private static List<View> viewsOf(View root) {
        List<View> all = new ArrayList<>();
        if (root != null) collect(root, all);
        return all;
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static void describe(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v), text = text(v);
        if (id != null || text != null) {
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) sb.append(" #").append(id);
            if (text != null && !text.isEmpty()) sb.append(" \"").append(text).append('"');
            sb.append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), depth, sb);
        }
    }

    private static String text(View v) {
        if (v instanceof android.webkit.WebView) return webText((android.webkit.WebView) v);
        if (v instanceof EditText) {
            CharSequence t = ((EditText) v).getText();
            return t != null && t.length() > 0 ? t.toString() : hint((EditText) v);
        }
        if (v instanceof TextView) return String.valueOf(((TextView) v).getText());
        CharSequence d = v.getContentDescription();
        return d == null ? null : d.toString();
    }

    /** The text a web view shows: the body of the page it was given, without markup (null when it has none). */
    private static String webText(android.webkit.WebView v) {
        org.robolectric.shadows.ShadowWebView web = shadowOf(v);
        String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                : web.getLastLoadData() != null ? web.getLastLoadData().data : null;
        if (html == null) return null;
        String body = html.replaceAll("(?is)<!--.*?-->|<head.*?</head>|<style.*?</style>|<script.*?</script>", " ")
                .replaceAll("(?is)<br\\s*/?>|</p>|</div>", "\n").replaceAll("(?s)<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
        // A numeric character reference shows as its character (e.g. "&#8364;" as "€").
        body = Pattern.compile("&#(\\d+);").matcher(body)
                .replaceAll(m -> Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(1)))))).replace("&amp;", "&");
        return body.replaceAll("[ \\t\\f\\r]+", " ").replaceAll(" *\n *", "\n").trim();
    }

    private static String hint(TextView v) {
        return v.getHint() == null ? null : v.getHint().toString();
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
