package com.fentalix.shtp.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.Accounts;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.mode.FunctionIndex;
import com.fentalix.shtp.vo.MenuDataVo;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test support of the video report, repair and traffic screens: a seed user logged in through the
 * login screen, the device's position and network, the menu that opens the screens.
 */
public final class VideoScreens {
    /** Reports and uploads (no seed reports). */
    public static final String REPORTER = "15600000601";
    /** Seed reports in every state, recorder videos and repairs. */
    public static final String REVIEWED = "15600000602";

    private VideoScreens() {
    }

    /** Starts the server, grants the app's permissions, puts the device at Wuning Road on Wi-Fi and logs phone in. */
    public static void login(String phone) {
        Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Screens.grantRequestedPermissions();
        // the device's notification sound, which the screens ring after an upload
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        locate(121.4301, 31.2406);
        wifi(true);
        Accounts.reset();
        LoginActivity login = Accounts.openLogin();
        Accounts.agree(login);
        Accounts.phoneLogin(login, phone, Accounts.PASSWORD);
        assertTrue("login of " + phone, Screens.waitFor(() -> !UserManager.getInstance().getToken().isEmpty(), 10000));
        Screens.waitFor(() -> false, 300);
        while (Screens.nextStarted() != null) {
            // the home screen the login opens is not looked at here
        }
    }

    /** The device's position as the system's location service reports it. */
    public static void locate(double lng, double lat) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lng);
        l.setLatitude(lat);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /** Connects the device to Wi-Fi, or to a mobile network. */
    public static void wifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps the menu entry gnid the way the home screen's menu does and returns the screen it starts. */
    public static Intent menu(Activity host, String gnid, String gnmc, String sfrz) {
        MenuDataVo.MapBean.MenuBean bean = new Gson().fromJson(
                "{\"gnid\":\"" + gnid + "\",\"gnmc\":\"" + gnmc + "\",\"gnzt\":\"1\",\"sfrz\":\"" + sfrz + "\"}",
                MenuDataVo.MapBean.MenuBean.class);
        Dialog before = ShadowDialog.getLatestDialog();
        new FunctionIndex(host, bean).checkBlackList();
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = Screens.nextStarted()) != null || ShadowDialog.getLatestDialog() != before, 10000);
        return started[0];
    }

    /** A plain screen to open menus from. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Taps 确定 on the app's confirm dialog now showing; returns its text. */
    public static String confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        String text = ((android.widget.TextView) d.findViewById(R.id.widget_common_dialog_content)).getText().toString();
        d.findViewById(R.id.widget_common_dialog_confirm).performClick();
        Screens.advance(10);
        return text;
    }

    /** Opens the screen that activity started for a result. */
    public static <T extends Activity> T openForResult(Activity from, Class<T> type) {
        Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), i.getComponent().getClassName());
        shadowOf(from).getNextStartedActivityForResult();
        return Screens.open(i);
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    public static void returnResult(Activity from, Activity finished, Intent request) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Screens.advance(10);
    }
}
