package com.fentalix.shtp.activity.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

/** Test support of the web screens: a user logged in through the login screen, the menu that opens them. */
final class WebSession {
    private WebSession() {
    }

    /**
     * Starts the server, grants the app's permissions and logs phone in with the seed password on
     * the login screen. Returns a live screen to start the menu's functions from (the login screen
     * itself closes after the login).
     */
    static Activity login(String phone) throws Exception {
        Screens.startServer();
        Screens.grantRequestedPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Accounts.agree(login);
        Accounts.phoneLogin(login, phone, "abc12345");
        if (!Screens.waitFor(() -> !UserManager.getInstance().getToken().isEmpty(), 10000)) {
            throw new AssertionError("login of " + phone + " failed");
        }
        Screens.waitFor(() -> UserManager.getInstance().getUserInfo() != null, 2000);
        while (Screens.nextStarted() != null) {
            // the home screen the login opens is not looked at here
        }
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Logs the user out as the app does (stored and cached session cleared), so no session outlives a test. */
    static void logout() {
        UserManager.getInstance().clearUser();
        UserManager.getInstance().resumeKey();
    }

    /** Taps the menu entry gnid (name gnmc) the way the home screen's menu does, and waits until it shows a dialog or starts a screen. */
    static void tapMenu(Activity host, String gnid, String gnmc) {
        MenuDataVo.MapBean.MenuBean bean = new Gson().fromJson(
                "{\"gnid\":\"" + gnid + "\",\"gnmc\":\"" + gnmc + "\",\"gnzt\":\"1\",\"sfrz\":\"0\"}",
                MenuDataVo.MapBean.MenuBean.class);
        int dialogs = ShadowDialog.getShownDialogs().size();
        new FunctionIndex(host, bean).checkBlackList();
        Screens.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
    }

    /** Taps the menu entry and returns the screen it starts. */
    static Intent openMenu(Activity host, String gnid, String gnmc) {
        tapMenu(host, gnid, gnmc);
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = Screens.nextStarted()) != null, 10000);
        return started[0];
    }
}
