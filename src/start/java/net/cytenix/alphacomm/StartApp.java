/*
 * Runs as a Robolectric JUnit class. Class setup starts a TopUpServiceStub from the shared
 * catalogue and publishes its URL as a system property. The single test then builds MainActivity
 * and gives the main looper time to deliver responses. Finally it walks and renders the decor
 * view. The Config qualifiers fix the screen size and density, and native graphics mode lets the
 * Canvas draw real pixels.
 */
package net.cytenix.alphacomm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.cytenix.alphacomm.utils.Singletons;
import topupstub.TopUpServiceStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: Robolectric is the host. Starts the top-up service stand-in,
 * points the app at it, launches MainActivity, prints what the first screen shows and writes it to
 * target/screenshots/start.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static TopUpServiceStub sService;

    @BeforeClass
    public static void startService() throws Exception {
        sService = new TopUpServiceStub(new File("stubs/server/catalogue.json"));
        sService.start();
        // Set during class setup, so the value is in place before buildActivity creates the
        // application that reads it.
        System.setProperty(Singletons.BASE_URL_PROPERTY, sService.baseUrl());
    }

    @AfterClass
    public static void stopService() {
        sService.stop();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Let the first screen load its data from the service.
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of a 100 ms sleep and a looper idle give background responses about
            // five seconds to arrive. The idle runs the main-thread callbacks they posted, which a
            // plain sleep would not.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(root);

        // The size comes from the laid-out decor view, so this needs setup() to have measured it;
        // a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen written to " + png.getPath() + " ===");
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole. Texts of length zero are left out of the output.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
