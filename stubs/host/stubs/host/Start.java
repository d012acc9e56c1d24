/*
 * The start command's host part (README, "Start the app"): starts the stand-in backend, launches the app's launcher
 * activity under Robolectric, prints the visible screen and saves a screenshot, then takes typed steps from standard
 * input until "quit" or the end of input:
 *   tap <text or #id> | type <#id or text> = <value> (a rating bar takes the stars) | choose <#id or text> = <entry>
 *   | submit <#id or text> | signin <user> <password> | drawer | swipe forward|back | scroll | notification <action>
 *   | page | restart | back | shot [file] | wait | quit
 */
package stubs.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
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
        Phone phone = new Phone().launch();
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
                    case "tap": phone.tap(arg); break;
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
                    case "swipe": phone.swipe(!arg.equals("back")); break;
                    case "scroll": phone.scrollToEnd(); break;
                    case "notification": phone.tapNotificationAction(arg); break;
                    case "page": System.out.println(phone.webText().isEmpty() ? phone.webPage() : phone.webText()); break;
                    case "restart": phone.restart(); break;
                    case "back": phone.back(); break;
                    case "shot": if (!arg.isEmpty()) shot = new File(arg); break;
                    case "wait": phone.settle(); break;
                    case "quit": return;
                    case "": break;
                    default: System.out.println("steps: tap <text|#id>, type <#id|text> = <value>, choose <#id|text> = <entry>,"
                            + " submit <#id|text>, signin <user> <password>, drawer, swipe forward|back, scroll,"
                            + " notification <action>, page, restart, back, shot [file], wait, quit");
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
        File saved = phone.screenshot(shot);
        if (saved != null) System.out.println("screenshot: " + saved.getPath());
    }
}
