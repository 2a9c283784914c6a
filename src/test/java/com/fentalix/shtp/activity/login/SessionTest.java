/*
 * Tests how a login session is kept across a start, ended by the server, and ended by logging out.
 * Each test starts the server, resets the accounts and grants the requested permissions. The first
 * test launches with a stored session and expects the advert screen and then home. The second
 * resets the password straight through the API, and the next refresh of home is refused. The third
 * logs out from the settings and checks what is cleared and what is kept.
 */
package com.fentalix.shtp.activity.login;

import static com.fentalix.shtp.Screens.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.activity.my.SettingActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The session: kept across starts, ended by the server (code -1) and by logging out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        Accounts.reset();
        app = RuntimeEnvironment.getApplication();
        Screens.grantRequestedPermissions();
    }

    @Test
    public void aStoredSessionStartsOnTheHomeScreen() {
        // Logging in stores the session; the guide flag marks the guide as seen, so the splash
        // goes to the advert and not to the guide.
        Accounts.logIn("13800000000", Accounts.PASSWORD);
        SharedPrefUtil.putBoolean("guide_key", true);
        Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // After 1600 ms the splash has started the advert; after 4500 ms more the advert starts
        // home rather than login, because a session is stored.
        Screens.advance(1600);
        Intent adv = Screens.nextStarted();
        assertEquals(AdvActivity.class.getName(), adv.getComponent().getClassName());
        Screens.open(adv);
        Screens.advance(4500);
        assertEquals(NewMainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerEndedLogsOutToTheLoginScreen() throws Exception {
        // A new account, so resetting its password leaves the shared seed phone of the other tests
        // untouched.
        String phone = Accounts.register(Accounts.PASSWORD);
        NewMainActivity main = Accounts.logIn(phone, Accounts.PASSWORD);
        // the password is reset elsewhere: the server drops the account's sessions
        Map<String, String> send = new HashMap<>();
        send.put("phoneNum", phone);
        // Both calls go straight to the API, as from another device, and execute() runs each
        // synchronously, so the reset is done before the refresh.
        NetworkClient.getAPI().sendPwdCode(NetworkClient.getBodyNullTokenConstKey(send)).execute();
        Map<String, String> reset = new HashMap<>();
        reset.put("username", phone);
        reset.put("password", "new12345");
        reset.put("code", Screens.smsCode(phone));
        NetworkClient.getAPI().updatePwd(NetworkClient.getBodyNullTokenConstKey(reset)).execute();

        // Mimics a pull to refresh; the reload meets the ended session, and the app shows its
        // toast, opens login, drops the user and finishes home.
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        refresh.setRefreshing(true);
        main.onRefresh();
        awaitToast("用户失效，请重新登录。");
        Screens.awaitStarted(LoginActivity.class);
        assertFalse(UserManager.getInstance().userIsLogined());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggingOutFromTheSettingsForgetsTheSession() {
        NewMainActivity main = Accounts.logIn("13800000000", Accounts.PASSWORD);
        // Opened directly over the home screen, so logging out has two screens to finish.
        SettingActivity settings = Screens.open(new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.exit_app).performClick();
        Screens.awaitStarted(LoginActivity.class);
        assertFalse(UserManager.getInstance().userIsLogined());
        // Logging out empties the stored token and clears the activity list.
        assertEquals("", SharedPrefUtil.getString("user_token_key", ""));
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertTrue(MyApplication.getInstance().getActivityList().isEmpty());
        // the phone stays for the next login
        assertEquals("13800000000", UserManager.getInstance().getPhone());
    }
}
