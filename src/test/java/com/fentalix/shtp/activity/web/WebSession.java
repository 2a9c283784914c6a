package com.fentalix.shtp.activity.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test support of the web screens: a user logged in through the login screen, the menu that opens them, the SMS the server sends. */
final class WebSession {
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream original;

    private WebSession() {
    }

    /**
     * Starts the server, grants the app's permissions and logs phone in with the seed password on
     * the login screen. Returns a live screen to start the menu's functions from (the login screen
     * itself closes after the login).
     */
    static Activity login(String phone) throws Exception {
        Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Screens.grantRequestedPermissions();
        // FileProvider keeps the roots it read in a static cache, while each test has its own
        // external storage directory.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        serverLog.reset();
        if (original == null) {
            original = System.out;
            System.setOut(new PrintStream(new TeeStream(original, serverLog), true, "UTF-8"));
        }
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

    /** The last SMS code the server sent to phone (read from its log, as a phone would show it). */
    static String smsCode(String phone) {
        Matcher m = Pattern.compile("sms code for " + phone + ": (\\d+)").matcher(log());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private static String log() {
        return new String(serverLog.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
