package com.braledor.sas4manager2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braledor.sas4manager2.Services.ApiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.SubscriberServer;
import server.VendorServer;

/**
 * "Starting the program" (the README's start command): {@code ./build.sh -Dtest=RunApp}. Not part of the default
 * run (surefire excludes it).
 * <p>
 * Starts the vendor stand-in where the app's default addresses point (127.0.0.1:8090; another free port when that one
 * is taken), launches the manifest's launcher activity under Robolectric and follows the screens it opens until one
 * stays: with the licence refused, the login screen. With -Dapp.screen=... it tries that one screen instead, behind
 * the licence check (see tryScreen). Prints the texts shown and, where Robolectric's native graphics runtime has a
 * library for this machine (nativeruntime-dist-compat 1.0.19 has none for Linux on Arm), saves the screen as a PNG:
 * target/screenshots/app.png, or the file named by -Dapp.screenshot=...
 */
@RunWith(RunApp.Chooser.class)
public class RunApp {

    /** Runs the start with native graphics (and the picture) where the native runtime loads, else without. */
    public static class Chooser extends Runner {
        private final Runner start;

        public Chooser(Class<?> runApp) throws InitializationError {
            start = new RobolectricTestRunner(nativeRuntimeHere() ? WithPicture.class : TextsOnly.class);
        }

        @Override
        public Description getDescription() {
            return start.getDescription();
        }

        @Override
        public void run(RunNotifier notifier) {
            start.run(notifier);
        }
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class WithPicture {
        @Test
        public void start() throws Exception {
            RunApp.start(true);
        }
    }

    public static class TextsOnly {
        @Test
        public void start() throws Exception {
            RunApp.start(false);
        }
    }

    /** Whether the native runtime's jar holds a library for this OS and processor (where Robolectric looks for it). */
    static boolean nativeRuntimeHere() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch").toLowerCase(Locale.ROOT);
        os = os.contains("linux") ? "linux" : os.contains("mac") ? "mac" : os.contains("win") ? "windows" : os;
        arch = arch.equals("amd64") || arch.equals("x86_64") ? "x86_64" : arch.equals("arm64") ? "aarch64" : arch;
        return RunApp.class.getClassLoader().getResource("native/" + os + "/" + arch + "/") != null;
    }

    static void start(boolean picture) throws Exception {
        List<Runnable> stops = new ArrayList<>();
        try {
            String tried = System.getProperty("app.screen");
            Activity screen = tried == null || tried.isEmpty() ? launch(stops) : tryScreen(tried, stops);
            View root = screen.getWindow().getDecorView();
            System.out.println("Shown: " + screen.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + " px)");
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.print(texts);
            if (picture) {
                File png = new File(System.getProperty("app.screenshot", "target/screenshots/app.png")).getAbsoluteFile();
                save(root, png);
                System.out.println("Screen saved: " + png);
            } else {
                System.out.println("No picture: Robolectric's native graphics runtime has no library for this machine.");
            }
        } finally {
            stops.forEach(Runnable::run);
        }
    }

    /** The launcher activity and the screens it opens, with the vendor stand-in where the app's addresses point. */
    private static Activity launch(List<Runnable> stops) throws Exception {
        VendorServer vendor;
        try {
            vendor = VendorServer.start(8090);
        } catch (UncheckedIOException taken) {
            vendor = VendorServer.start(0);
            ApiUtils.HOST_URL = ApiUtils.BASE_LICENCE_URL = vendor.baseUrl();
        }
        stops.add(vendor::stop);
        System.out.println("Vendor server stand-in at " + vendor.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        Activity screen = null;
        // Each screen is shown until it opens the next one (Go.of); the last one stays for 3 seconds.
        for (int i = 0; i < 10 && intent != null; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("Opened " + cls.getSimpleName());
            intent = nextScreen(screen, 3000);
        }
        return screen;
    }

    /**
     * Trying one screen (-Dapp.screen=its class name, as in the manifest, e.g. MainActivity or
     * Activities.UserService.UserActivity; -Dapp.extras=name=value,... the text extras its caller puts): both
     * stand-ins started, the manager (-Dapp.user=username:password, default admin:admin123) logged in behind the
     * licence check as the tests are (TestSupport.loginAs), then the screen opened and left to load for 3 seconds.
     */
    private static Activity tryScreen(String name, List<Runnable> stops) throws Exception {
        SubscriberServer server = SubscriberServer.start(0);
        stops.add(server::stop);
        VendorServer vendor = TestSupport.startVendor();
        stops.add(vendor::stop);
        String[] user = System.getProperty("app.user", "admin:admin123").split(":", 2);
        TestSupport.loginAs(server, user[0], user[1]);
        Context app = RuntimeEnvironment.getApplication();
        String cls = null;
        for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
            if (a.name.equals(name) || a.name.endsWith("." + name)) cls = a.name;
        assertNotNull("no activity " + name + " in the manifest", cls);
        Intent intent = new Intent().setClassName(app, cls);
        for (String extra : System.getProperty("app.extras", "").split(","))
            if (extra.contains("=")) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        Activity screen = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
        System.out.println("Opened " + cls + " as " + user[0]);
        nextScreen(screen, 3000);
        return screen;
    }

    /** The screen the activity opens within that time (the app's calls answering meanwhile), or null. */
    private static Intent nextScreen(Activity screen, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(10);
        }
        return null;
    }

    private static void save(View view, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString()
                    : v instanceof EditText && t.getHint() != null ? "(" + t.getHint() + ")" : "";
            if (!text.isEmpty()) out.append("  [").append(v.getClass().getSimpleName()).append("] ").append(text).append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }
}
