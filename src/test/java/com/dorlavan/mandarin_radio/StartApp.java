/*
 * A manual run rather than a check: nothing is asserted, and its output is the printed rows and
 * the image file.
 */
package com.dorlavan.mandarin_radio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import radiopages.RadioPageServer;

/**
 * Starts the app on Robolectric, its host here (not a test: Surefire's default includes leave it
 * out). The stand-in radio site serves stubs/stations.txt through the JVM's HTTP proxy. It
 * selects the action-bar items named in -Dmenu (favorites, update or restore, comma-separated),
 * lets the main looper run, prints the name of each row shown and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = RadioPageServer.start(0, Paths.get("stubs/stations.txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty property splits to one empty name, which the check skips;
        // -Dmenu=favorites,update clicks action_favorites, then action_update.
        for (String name : System.getProperty("menu", "").split(",")) {
            if (!name.isEmpty())
                shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier("action_" + name, "id", activity.getPackageName()));
        }
        // A fixed wait of 30 rounds of 100 ms, about three seconds, with no completion check, so
        // answers that arrive later are not shown.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        for (String name : MainActivityTest.rows(activity))
            System.out.println(name);

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop(0);
    }
}
