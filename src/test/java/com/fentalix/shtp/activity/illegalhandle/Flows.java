package com.fentalix.shtp.activity.illegalhandle;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.Accounts;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.manager.UserManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test support for the flows behind NoticeActivity: log in through the login screen, follow the
 * screens the app starts, read toasts, dialogs and the SMS codes the server logs.
 */
public final class Flows {
    /** Seed users of the flows (stubs/server seed.json, bindUsers), all with password abc12345. */
    public static final String ZHAO = "18600000901", SUN = "18600000902", ZHOU = "18600000903", NEW = "18600000904";

    private Flows() {
    }

    /** Starts the server, grants the app's permissions and logs in with the phone through the login screen. */
    public static void logIn(String phone) {
        Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Screens.grantRequestedPermissions();
        UserManager.getInstance().resumeKey();
        UserManager.getInstance().setPhone("");
        LoginActivity login = Screens.open(new Intent(app, LoginActivity.class));
        Accounts.agree(login);
        Accounts.phoneLogin(login, phone, "abc12345");
        Screens.awaitStarted(NewMainActivity.class);
    }

    /** Waits for the app to start an activity of the given class and opens it. */
    public static <T extends Activity> T awaitOpen(Class<T> type) {
        return Screens.open(Screens.awaitStarted(type));
    }

    /** Waits until a dialog other than the loading one is showing and returns it. */
    public static Dialog awaitDialog() {
        Dialog[] d = new Dialog[1];
        Screens.waitFor(() -> {
            d[0] = ShadowDialog.getLatestDialog();
            return d[0] != null && d[0].isShowing() && d[0].findViewById(R.id.tvLoading) == null;
        }, 10000);
        assertTrue("no dialog, toast " + ShadowToast.getTextOfLatestToast(), d[0] != null && d[0].isShowing());
        return d[0];
    }

    /** Taps the view with the id inside the latest dialog. */
    public static void tapInDialog(int id) {
        awaitDialog().findViewById(id).performClick();
        Screens.advance(10);
    }

    /** Lets more than a second pass, in real time and on the main looper's clock, so a no-double-click button takes the next tap. */
    public static void pause() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        Screens.advance(1100);
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Screens.advance(10);
    }
}
