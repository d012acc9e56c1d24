/*
 * The start command's host part (README, "Start the app"): starts the stand-in backend, launches the app's launcher
 * activity under Robolectric, prints the visible screen and saves a screenshot, then takes typed steps from standard
 * input until "quit" or the end of input:
 *   tap <text or #id> (an entry of a pop-up window that shows first) | type <#id or text> = <value> (a rating bar
 *   takes the stars) | choose <#id or text> = <entry> | submit <#id or text> | signin <user> <password> | drawer
 *   | swipe forward|back | swipe <text or #id> left|right | scroll | notification <action> | page | restart | back
 *   | push <key>=<value> ... | install <article id> | uninstall <package> | shot [file] | wait | quit
 * The phone's clock moves on with the real time while it settles after a step.
 */
package stubs.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        File shot = new File(System.getProperty("screenshot", "target/screenshot.png"));
        StandInServer.start();
        try {
            steps(shot);
        } finally {
            StandInServer.stop();
        }
    }

    private void steps(File shot) throws Exception {
        Phone phone = new Phone().clockRuns().launch();
        show(phone, shot);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        while ((line = in.readLine()) != null) {
            line = line.trim();
            String[] words = line.split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            String[] pair = arg.split("\\s*=\\s*", 2);
            String value = pair.length > 1 ? pair[1] : "";
            try {
                switch (words[0]) {
                    case "tap": {
                        // A pop-up window (search suggestions, a drop-down) lies over the screen.
                        boolean inPopup = phone.popupTexts().stream().anyMatch(arg::equalsIgnoreCase);
                        if (inPopup) phone.tapPopup(arg);
                        else phone.tap(arg);
                        break;
                    }
                    case "type": phone.type(pair[0], value); break;
                    case "choose": phone.choose(pair[0], value); break;
                    case "submit": phone.submit(arg); break;
                    case "signin": {
                        String[] user = arg.split("\\s+", 2);
                        String password = user.length > 1 ? user[1] : "";
                        if (phone.webView() == null) phone.signIn(user[0], password);
                        else phone.webLogin(user[0], password);
                        break;
                    }
                    case "drawer": phone.openDrawer(); break;
                    case "swipe": {
                        Matcher drag = Pattern.compile("(.+)\\s+(left|right)").matcher(arg);
                        if (!drag.matches()) phone.swipe(!arg.equals("back"));
                        // A finger drags the view sideways by a third of the screen's width.
                        else phone.swipe(drag.group(1), (drag.group(2).equals("left") ? -1 : 1) * phone.screen().getWidth() / 3, 0);
                        break;
                    }
                    case "scroll": phone.scrollToEnd(); break;
                    case "notification": phone.tapNotificationAction(arg); break;
                    case "page": System.out.println(phone.webText().isEmpty() ? phone.webPage() : phone.webText()); break;
                    case "restart": phone.restart(); break;
                    case "push": {
                        // key=value pairs; a value runs to the next " key=".
                        Map<String, String> data = new LinkedHashMap<>();
                        Matcher kv = Pattern.compile("(\\S+?)=(.*?)(?=\\s+\\S+?=|$)").matcher(arg);
                        while (kv.find()) data.put(kv.group(1), kv.group(2).trim());
                        phone.receivePush(data);
                        break;
                    }
                    case "install": {
                        File apk;
                        try {
                            apk = CommerceArea.apkFile(arg);
                        } catch (RuntimeException e) {
                            throw new AssertionError("no game with article id " + arg);
                        }
                        phone.install(apk);
                        break;
                    }
                    case "uninstall": phone.uninstall(arg); break;
                    case "back": phone.back(); break;
                    case "shot": if (!arg.isEmpty()) shot = new File(arg); break;
                    case "wait": phone.settle(); break;
                    case "quit": return;
                    case "": break;
                    default: System.out.println("steps: tap <text|#id>, type <#id|text> = <value>, choose <#id|text> = <entry>,"
                            + " submit <#id|text>, signin <user> <password>, drawer, swipe forward|back, swipe <text|#id> left|right,"
                            + " scroll, notification <action>, page, restart, push <key>=<value> ..., install <article id>,"
                            + " uninstall <package>, back, shot [file], wait, quit");
                }
            } catch (AssertionError e) {
                System.out.println(e.getMessage());
            }
            show(phone, shot);
            if (phone.top() == null) return;
            System.out.print("> ");
        }
    }

    private static void show(Phone phone, File shot) throws Exception {
        System.out.println(phone.describe());
        if (!phone.popupTexts().isEmpty()) System.out.println("pop-up window: " + phone.popupTexts());
        // The notifications that show in the phone's shade (e.g. of a push message or a download), newest last.
        android.app.NotificationManager shade = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf(shade).getAllNotifications()) {
            StringBuilder actions = new StringBuilder();
            if (n.actions != null) for (android.app.Notification.Action a : n.actions) actions.append(" [").append(a.title).append(']');
            System.out.println("notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " - "
                    + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + actions);
        }
        File saved = phone.screenshot(shot);
        if (saved != null) System.out.println("screenshot: " + saved.getPath());
    }
}
