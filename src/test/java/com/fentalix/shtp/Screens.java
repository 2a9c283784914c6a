package com.fentalix.shtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fentalix.shtp.widget.convenientbanner.ConvenientBanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Server;

/**
 * Test support: the replacement server behind the JVM's proxy, the main looper's clock, and the
 * screens the app starts (Robolectric records a started activity; this builds it as the system would).
 */
public final class Screens {
    private static Server server;
    private static String serverOwner;
    /** The server's log lines (without "[server] "), kept from the JVM's standard output. */
    private static final List<String> serverLines = Collections.synchronizedList(new ArrayList<>());

    static {
        // Kept at the byte level, so lines still arrive through other streams later set on top of this one.
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                out.write(b);
                take(b);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                for (int i = off; i < off + len; i++) {
                    take(b[i]);
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            private void take(int b) {
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String text = new String(line.toByteArray(), StandardCharsets.UTF_8).replace("\r", "");
                line.reset();
                if (text.startsWith("[server] ")) {
                    serverLines.add(text.substring(9));
                }
            }
        }, true, StandardCharsets.UTF_8));
    }

    private Screens() {
    }

    /** Starts stubs/server once and routes the app's HTTP to it through the standard proxy setting. */
    public static Server startServer() {
        // each test class gets the server as seeded, so no class depends on what another changed
        String owner = testClass();
        if (server == null || !owner.equals(serverOwner)) {
            if (server != null) {
                server.stop();
            }
            server = Server.start(0);
            serverOwner = owner;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Retrofit hands replies to the main thread only on Dalvik, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        // each test is a new process for the app: its static flags start over
        MyApplication.isCreatedOrder = false;
        MyApplication.isIndex = false;
        // FileProvider caches the storage roots it read, while each test has its own storage folder
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /**
     * The rest of the newest server log line that starts with prefix, or null. No phone is here, so
     * the server logs each SMS code and captcha it issues, e.g. serverLog("sms code for 13900000000: ").
     */
    public static String serverLog(String prefix) {
        synchronized (serverLines) {
            for (int i = serverLines.size() - 1; i >= 0; i--) {
                if (serverLines.get(i).startsWith(prefix)) {
                    return serverLines.get(i).substring(prefix.length());
                }
            }
        }
        return null;
    }

    /** The newest SMS code the server issued for phone. */
    public static String smsCode(String phone) {
        return serverLog("sms code for " + phone + ": ");
    }

    /** Waits for the app to start an activity of the given class and returns its intent. */
    public static Intent awaitStarted(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = nextStarted();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        }, 10000);
        assertTrue("expected " + type.getSimpleName() + ", toast " + ShadowToast.getTextOfLatestToast(), next[0] != null);
        return next[0];
    }

    /** Waits until the latest toast reads text. */
    public static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String testClass() {
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            if (frame.getClassName().endsWith("Test")) {
                return frame.getClassName();
            }
        }
        return "";
    }

    /** The user allows every permission the app asks for. */
    public static void grantRequestedPermissions() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        try {
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper's clock run in steps until cond holds; false after timeoutMs of real time. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return cond.getAsBoolean();
    }

    /** Advances the main looper's clock by ms, running what falls due. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The intent of the last activity started from anywhere in the app, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds, creates and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts a user sees in a dialog, in layout order. */
    public static List<String> visibleTexts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Swipes the guide's banner to its last page and taps it, as the user does to enter the app. */
    public static void tapLastGuidePage(Activity guide) {
        ConvenientBanner<?> banner = guide.findViewById(R.id.convenientBanner);
        ViewPager pager = banner.getViewPager();
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                return;
            }
        }
    }

    /** Draws the activity's window into a PNG (real pixels under Robolectric's NATIVE graphics). */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
