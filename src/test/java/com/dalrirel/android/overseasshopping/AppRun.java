/*
 * Starts the shop server and routes requests through it, then looks up this package's launcher
 * activity. It builds each screen in turn, prints its visible texts and follows the screen it
 * starts next. The walk ends when a screen starts nothing within about 10 s; that last screen is
 * drawn to a PNG. The server is stopped in finally even when a step throws.
 */
package com.dalrirel.android.overseasshopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.shop.ShopServer;

/**
 * The app's start (README: mvn -B test -Dtest=AppRun): the shop stand-in with its seed behind the proxy setting,
 * the launcher from the manifest started in Robolectric, each screen it reaches printed with its texts, and a
 * picture of the last one saved in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        ShopServer server = ShopServer.start();
        server.useAsProxy();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            // setPackage limits the query to this app. The first match is taken, and an empty
            // result throws here.
            launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            Activity screen = start(launch);
            while (true) {
                print(screen);
                Intent next = waitForNext(screen);
                if (next == null) {
                    break;
                }
                screen = start(next);
            }
            save(screen);
        } finally {
            server.stop();
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The started intent must name its component, and the screen is built with that same
        // intent so it sees its extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main looper and its clock run (up to 10 s of both) until the screen starts another. */
    private static Intent waitForNext(Activity screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Each round advances the looper clock 100 ms and runs what is due, then the sleep
            // gives background requests real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        // Null ends the walk in run, because this screen started no other.
        return null;
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen " + screen.getClass().getSimpleName() + ": " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are kept, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(Activity screen) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; the NATIVE graphics mode makes the drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        // Creates target/screens when absent, and a screen saved again under the same name
        // overwrites the earlier file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
