/*
 * Reads a call file line by line and drives one FlutterHost through it inside a single Robolectric
 * test. main passes the file path to the test through a system property, JUnit runs Session.run,
 * and each line's first word picks a FlutterHost method. All output comes from FlutterHost. The
 * exit code is 2 for bad usage, 1 when the test failed and 0 otherwise.
 */
package example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs a file of Dart-side calls through all six plugins under Robolectric (the Android host), printing
 * each reply and every call that native code sends towards Dart. One line a step:
 * <pre>
 * CHANNEL METHOD [JSON arguments]   a Dart-side call ("bytes:text" or "base64:data" strings are byte arrays)
 * wait MS                            timers run and the main looper is idled meanwhile
 * view TYPE ID [JSON params]         creates a platform view
 * stop | start                       the activity goes to the background, or comes back
 * grant | deny                       answers the permission request last made
 * # ...                              a comment
 * </pre>
 */
public final class ExampleHost {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: ExampleHost CALL_FILE");
            System.exit(2);
        }
        // JUnit constructs Session itself, so the path can reach run only through this property,
        // which is set before the run starts.
        System.setProperty("example.calls", args[0]);
        // Only Session.run is run, so the whole file shares one host, one activity and one set of
        // attached plugins.
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric sets up the Android host for one run of the file. */
    @RunWith(RobolectricTestRunner.class)
    public static final class Session {
        @Test
        public void run() throws Exception {
            FlutterHost host = new FlutterHost();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("example.calls")))) {
                // The limit of four keeps a view line's JSON params whole even when they contain
                // spaces: "view banner 3 {"a": 1}" gives view, banner, 3 and {"a": 1}.
                String[] words = line.trim().split("\\s+", 4);
                // A blank line trims to the empty string, which split returns as one empty word,
                // so blank lines are skipped here along with comments.
                if (words[0].isEmpty() || words[0].startsWith("#")) {
                    continue;
                }
                switch (words[0]) {
                    case "wait":
                        System.out.println("wait " + words[1]);
                        host.waitMs(Long.parseLong(words[1]));
                        break;
                    case "view":
                        host.createView(words[1], Integer.parseInt(words[2]), FlutterHost.parse(words.length > 3 ? words[3] : null));
                        break;
                    case "stop":
                        host.stop();
                        break;
                    case "start":
                        host.start();
                        break;
                    case "grant":
                    case "deny":
                        host.answerPermission(words[0].equals("grant"));
                        break;
                    default:
                        // Any other first word is a channel; splitting again with a limit of three
                        // keeps the JSON arguments whole, and a line with no method sends the
                        // empty method name.
                        String[] call = line.trim().split("\\s+", 3);
                        host.call(call[0], call.length > 1 ? call[1] : "", FlutterHost.parse(call.length > 2 ? call[2] : null));
                }
            }
        }
    }
}
