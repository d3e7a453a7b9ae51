package tv.fun.flashcards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import stubs.server.StubServer;

/**
 * The start command (see README): runs the app from its launcher on a TV-sized screen against the
 * stand-in server, pressing the keys of the property "keys" (comma-separated: DPAD_UP, DPAD_DOWN,
 * DPAD_LEFT, DPAD_RIGHT, DPAD_CENTER, BACK, MENU, digits, letters, "WAIT n" for n seconds, LAUNCH: the launcher entry again, a warm start,
 * COLD: the launcher entry as the next process would start it, or PAYORDER: a caller's pay order through the account SDK), and
 * after each step prints the front activity and the texts shown and saves a PNG into "shots", where log.txt
 * receives the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvScreen.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    @Test
    public void run() throws IOException {
        StubServer.start();
        String keys = System.getProperty("keys", "");
        File shots = new File(System.getProperty("shots", "target/shots"));
        TvHost host = new TvHost(shots);
        ShadowLog.stream = new PrintStream(new File(shots, "log.txt"), "UTF-8");
        host.setOnFrontChange(() -> show(host, "front"));
        try {
            host.launch(1000);
            show(host, "start");
            for (String key : (keys.trim().isEmpty() ? "WAIT 10" : keys).split(",")) {
                if (host.hasExited()) {
                    break;
                }
                key = key.trim();
                if (key.startsWith("WAIT")) {
                    host.settle(1000L * Integer.parseInt(key.substring(4).trim()));
                } else if (key.equals("LAUNCH")) {
                    host.launch(1000);
                } else if (key.equals("COLD")) {
                    host.coldStart(1000);
                } else if (key.equals("PAYORDER")) {
                    TvHost.payOrder(event -> System.out.println("== pay order callback: " + event));
                    host.settle(1000);
                } else {
                    host.press(key, 1000);
                }
                show(host, key.replace(' ', '_'));
            }
            System.out.println(host.hasExited() ? "== the app exited" : "== done");
            System.out.println("== screenshots in " + shots.getAbsolutePath());
        } finally {
            host.close();
        }
    }

    private static void show(TvHost host, String step) {
        File shot = host.shoot(step);
        System.out.println("== " + step + " (" + shot.getName() + ")");
        System.out.print(host.report());
    }
}
