package com.cyrofen.ulifeshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command's host part (not a test): starts the backend stand-in, boots the app, fires the
 * manifest's launcher intent, lets the splash's timers run and follows the app's own hand-offs, then
 * prints the screen it reached, its texts, and a screenshot's path. README: "Start".
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent decides the first screen, as a device would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = AppTest.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        while (true) {
            // A screen that starts nothing within 5 s counts as where the app settled.
            long end = System.currentTimeMillis() + 5000;
            while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                // Advancing the looper's clock lets the splash's delayed hand-offs fire; the sleep
                // gives network threads time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            if (shadowOf(screen).peekNextStartedActivity() == null) {
                break;
            }
            // Each hand-off is followed in turn until a screen stays put.
            screen = AppTest.follow(screen);
        }
        View root = screen.getWindow().getDecorView();
        // A zero-sized root would make createBitmap throw, so each side is at least 1.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Relative to the working directory.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts: " + AppTest.texts(root));
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
