package com.fentalix.shtp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.GridView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.Accounts;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.query.InfoQueryHomeActivity;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.vo.HomeFunction;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support for the screens behind the deep-link entry: a device with the app's permissions and a
 * location fix, a user logged in through the login screen, and links opened as the system delivers
 * them (a VIEW intent resolved through the manifest).
 */
public final class DeepLinks {
    /** The seed user of the query and payment tests (verified, with a vehicle, a licence and violations). */
    public static final String SUN = "13300000081";
    /** A seed user who has not passed real-name verification. */
    public static final String ZHOU = "13300000082";
    /** Where the device is: near the seed's Huangpu outlets. */
    public static final double LON = 121.4737, LAT = 31.2304;

    private DeepLinks() {
    }

    /** Starts the server, grants the permissions and puts the device at LON, LAT. */
    public static Application device() throws Exception {
        Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Screens.grantRequestedPermissions();
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(LON);
        fix.setLatitude(LAT);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        return app;
    }

    /** Logs in through the login screen (the guide counts as seen) and drops the screens it started. */
    public static void logIn(String phone) {
        Accounts.reset();
        SharedPrefUtil.putBoolean("guide_key", true);
        LoginActivity login = Accounts.openLogin();
        Accounts.agree(login);
        Accounts.phoneLogin(login, phone, Accounts.PASSWORD);
        Screens.awaitStarted(NewMainActivity.class);
        started();
    }

    /** The VIEW intent of a link, aimed at the activity the manifest resolves it to. */
    public static Intent link(String uri) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + uri, info);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return intent;
    }

    /** The activities started since the last call (intents), in no particular order. */
    public static List<Intent> startedIntents() {
        Screens.advance(10);
        List<Intent> list = new ArrayList<>();
        for (Intent i = Screens.nextStarted(); i != null; i = Screens.nextStarted()) list.add(i);
        return list;
    }

    /** Class names of the activities started since the last call, sorted. */
    public static List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i : startedIntents()) {
            names.add(i.getComponent() == null ? String.valueOf(i.getData()) : i.getComponent().getClassName());
        }
        Collections.sort(names);
        return names;
    }

    /** Logs in (unless phone is null), follows the link and opens the screen of the given class it leads to. */
    public static <T extends Activity> T follow(String phone, String uri, Class<T> type) {
        if (phone != null) logIn(phone);
        Screens.open(link(uri));
        Intent target = null;
        for (Intent i : startedIntents()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) target = i;
        }
        assertNotNull(target);
        return Screens.open(target);
    }

    /**
     * Opens the 5-tab home the way a link without a key does. From then on the display's frames
     * only come as the test moves the clock (Screens.advance): the home tab's news ticker re-posts
     * itself and animates for ever, which would keep Robolectric's self-advancing frames running.
     */
    public static MainActivity openMain(String phone) {
        logIn(phone);
        ShadowChoreographer.setPaused(true);
        MainActivity main = follow(null, "shtplink://mlink/", MainActivity.class);
        Screens.advance(100);
        return main;
    }

    /** The violation query home, as the link with the key illegalQuery opens it. */
    public static InfoQueryHomeActivity openQuery(String phone) {
        return follow(phone, "shtplink://mlink/illegalQuery", InfoQueryHomeActivity.class);
    }

    /**
     * Lets the clock run in small steps until cond holds; false after timeoutMs of real time. The
     * home screen needs the clock to move (its frames are paused, see openMain).
     */
    public static boolean await(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Screens.advance(20);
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

    /** Taps the function of the home tab's grid with the given funcId, once the grid is filled. */
    public static void tapFunction(MainActivity main, String funcId) {
        GridView grid = main.findViewById(R.id.gridview);
        assertTrue("grid", await(() -> grid.getAdapter().getCount() == 14, 10000));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (funcId.equals(((HomeFunction) grid.getAdapter().getItem(i)).getFuncId())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no function " + funcId);
    }

    /** Waits for the app to start a screen of the given class and returns its intent. */
    public static Intent awaitStarted(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i = Screens.nextStarted(); i != null; i = Screens.nextStarted()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }, 10000);
        assertNotNull("expected " + type.getSimpleName() + ", toast " + ShadowToast.getTextOfLatestToast(), found[0]);
        return found[0];
    }

    /** Waits for the next screen of the given class the app starts, and opens it. */
    public static <T extends Activity> T next(Class<T> type) {
        return Screens.open(awaitStarted(type));
    }

    /** Waits, with the clock running, until the latest toast reads text. */
    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
