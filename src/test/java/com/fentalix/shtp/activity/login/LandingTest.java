/*
 * Checks the dashboard that NewMainActivity shows after login, using the existing account
 * 13800000000 and a freshly registered one. The screen fills itself from server replies after it
 * opens, so the tests poll with Screens.waitFor on a view or stored value before comparing exact
 * texts. The tests cover the summary counts and the screens each entry opens, pull to refresh, and
 * the two-press back exit with its timing. They also cover the avatar, which the screen stores in
 * SharedPrefUtil under AppKeyMgr's head-image key.
 */
package com.fentalix.shtp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.activity.main.UserCenterActivity;
import com.fentalix.shtp.activity.my.MyPushMsgActivity;
import com.fentalix.shtp.activity.my.UploadHeadActivity;
import com.fentalix.shtp.activity.setup.MyInfoActivity;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home dashboard the login lands on. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {
    /**
     * Context for the intent that reopens the home screen in the avatar test.
     */
    private Application app;

    @Before
    public void setUp() {
        Screens.startServer();
        Accounts.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns a view's current text as a String. The cast throws if the id belongs to a view that
     * is not a TextView.
     */
    private static String text(NewMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheUserVehiclesAndLicenceAndOpensItsEntries() {
        NewMainActivity main = Accounts.logIn("13800000000", Accounts.PASSWORD);
        // Waits up to five seconds for the score text before reading the rest, so the server's
        // reply has been applied to the screen.
        Screens.waitFor(() -> text(main, R.id.tv_cumulative_score).equals("3分"), 5000);
        // The user's name is searched for among all visible texts, since no single view id is
        // checked for it.
        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("张三"));
        assertEquals("2辆", text(main, R.id.tv_num_recording_vehicle));
        assertEquals("1起", text(main, R.id.tv_unprocessed_violations));
        assertEquals("1起", text(main, R.id.tv_unpaid_amount_processed_vehicle));
        assertEquals("3分", text(main, R.id.tv_cumulative_score));
        assertEquals("2031-03-01", text(main, R.id.tv_driver_license_expiration_date));
        assertEquals("1起", text(main, R.id.tv_unprocessed_illegal_quantity));

        // pull to refresh asks the server again and stops spinning on its reply
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        // The spinner is switched on by hand and onRefresh is called directly, skipping the swipe
        // gesture. The test then waits for the reply to switch the spinner off.
        refresh.setRefreshing(true);
        main.onRefresh();
        Screens.waitFor(() -> !refresh.isRefreshing(), 5000);
        assertFalse(refresh.isRefreshing());
        assertEquals("3分", text(main, R.id.tv_cumulative_score));

        // entries and screens are parallel arrays: tapping the view at index i must start the
        // activity at index i. For example, the head image opens UploadHeadActivity.
        int[] entries = {R.id.iv_user_head_img, R.id.ll_user_info, R.id.ll_usercenter, R.id.iv_notice};
        Class<?>[] screens = {UploadHeadActivity.class, MyInfoActivity.class, UserCenterActivity.class, MyPushMsgActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Accounts.click(main, entries[i]);
            // asSubclass narrows each class to an Activity for awaitStarted and throws for any
            // other class. The started intent's component class name must equal the expected name.
            assertEquals(screens[i].getName(), Screens.awaitStarted(screens[i].asSubclass(android.app.Activity.class))
                    .getComponent().getClassName());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() throws InterruptedException {
        NewMainActivity main = Accounts.logIn("13800000000", Accounts.PASSWORD);
        // One ACTION_DOWN back event is built once and dispatched three times.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the exit hint.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the screen measures the two seconds on the wall clock
        // Clearing the toasts makes the next assertion see a new hint, not the one left from the
        // first press.
        ShadowToast.reset();
        // More than two seconds have passed, so this press counts as a first press again: it shows
        // the hint and does not close the screen.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A press within two seconds of the previous one finishes the activity and also kills the
        // process.
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void theAvatarComesFromTheServerAndIsKeptForTheNextStart() throws Exception {
        // A newly registered account has no avatar until the upload below.
        String phone = Accounts.register(Accounts.PASSWORD);
        Accounts.logIn(phone, Accounts.PASSWORD);
        // An 8x8 red PNG, Base64-encoded without line breaks, serves as the image. This exact
        // string is what must later be found in storage.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String img = android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP);
        Map<String, String> upload = new HashMap<>();
        upload.put("imgtype", "0");
        upload.put("img", img);
        // The upload goes through the network client, under the session that logIn opened, rather
        // than through a screen. Its body holds imgtype 0 and the image, built by getBodyString.
        NetworkClient.getAPI().uploadUserImg(NetworkClient.getBodyString(upload)).execute();

        // A newly opened home screen must end up storing the uploaded string under the head-image
        // key, where a later start reads it.
        Screens.open(new Intent(app, NewMainActivity.class));
        Screens.waitFor(() -> img.equals(SharedPrefUtil.getString(AppKeyMgr.getUserHeadImgKey(), "")), 5000);
        assertEquals(img, SharedPrefUtil.getString(AppKeyMgr.getUserHeadImgKey(), ""));
    }
}
