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
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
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

    /** Starts the launcher activity and waits until the screen settles. */
    public Phone launch() {
        // A phone's VM is Dalvik/ART: Retrofit then hands call results to the main thread, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        // A phone's runtime sets http.agent (the app sends it as the device's user agent); the JVM does not.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE
                    + "; " + android.os.Build.MODEL + " Build/" + android.os.Build.ID + ")");
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        settle();
        return this;
    }

    /** The activity on top, or null once the app has closed. */
    public Activity top() {
        ActivityController<? extends Activity> c = activities.peek();
        return c == null ? null : c.get();
    }

    /** The dialog on top of the activity, if one shows. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The root of what a person sees: a showing dialog, else the top activity's window. */
    public View screen() {
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        Activity a = top();
        return a == null ? null : a.getWindow().getDecorView();
    }

    /** Runs the main looper and the app's background answers until nothing moves for a while (at most timeoutMs). */
    public Phone settle(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            boolean moved = followActivities();
            // Work posted to the main looper (answers of background calls) also counts as movement.
            moved |= !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            moved |= followActivities();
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

    /** Taps the view whose text is (or, failing that, contains) the given text, or "#name" for an id. */
    public Phone tap(String target) {
        View v = find(target);
        if (v == null) throw new AssertionError("nothing to tap: " + target + "\n" + describe());
        View c = v;
        while (c != null && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
        pause();
        (c != null && c.isClickable() ? c : v).performClick();
        return settle();
    }

    /** Taps the index-th (from 0) visible view with that text or "#id", in layout order: one picture of a row. */
    public Phone tap(String target, int index) {
        List<View> matches = findAll(target);
        if (matches.size() <= index) throw new AssertionError("no " + target + " number " + index + "\n" + describe());
        View c = matches.get(index);
        while (c != null && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
        pause();
        (c != null && c.isClickable() ? c : matches.get(index)).performClick();
        return settle();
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

    /** A person's moment before a tap: the phone's clock moves on (lists ignore taps in quick succession). */
    private void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    }

    /** Types text into the field named by "#id", by its current text or hint. */
    public Phone type(String target, String text) {
        View v = find(target);
        if (!(v instanceof EditText)) throw new AssertionError("no field: " + target + "\n" + describe());
        v.requestFocus();
        ((EditText) v).setText(text);
        return settle();
    }

    /** Swipes the visible pager (a ViewPager) one page on: to the next page, or back with forward false. */
    public Phone swipe(boolean forward) {
        View root = screen();
        List<View> all = new ArrayList<>();
        if (root != null) collect(root, all);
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

    /** Every visible text on the screen, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        View root = screen();
        if (root == null) return out;
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            String t = text(v);
            if (t != null && !t.isEmpty()) out.add(t);
        }
        return out;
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

    /** Draws the screen into a PNG file. */
    public File screenshot(File file) throws IOException {
        View root = screen();
        if (root == null || root.getWidth() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activities.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity " + intent, e);
        }
    }

    /** Opens the activities the app started and closes the ones it finished; true when something changed. */
    private boolean followActivities() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Intent asked = next;
            if (next.getComponent() == null) next = resolve(next);
            if (next == null) {
                outside.add(asked);
                continue;
            }
            ActivityController<? extends Activity> previous = activities.peek();
            start(next);
            if (previous != null && !previous.get().isFinishing()) previous.pause().stop();
            moved = true;
        }
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = activities.pop();
            done.pause().stop().destroy();
            if (!activities.isEmpty()) activities.peek().restart().resume();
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
        if (v instanceof EditText) {
            CharSequence t = ((EditText) v).getText();
            return t != null && t.length() > 0 ? t.toString() : hint((EditText) v);
        }
        if (v instanceof TextView) return String.valueOf(((TextView) v).getText());
        CharSequence d = v.getContentDescription();
        return d == null ? null : d.toString();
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
