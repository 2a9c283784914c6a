package com.fentalix.shtp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.Accounts;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.network.des.Des3;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.widget.LoadingDialog;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test support for the user-centre tests: the server with its log (where it writes the SMS and
 * captcha codes it issues, since no phone is here), logging in through the login screen, new
 * accounts for tests that change or remove their account.
 */
public final class UserCentreSupport {
    public static final String PASSWORD = "abc12345";
    private static final StringBuffer LOG = new StringBuffer();
    private static boolean recording;

    private UserCentreSupport() {
    }

    /** Starts the server, records what it logs, and grants the app's permissions. */
    public static Application start() {
        if (!recording) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    LOG.append((char) b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    out.write(b, off, len);
                    LOG.append(new String(b, off, len, java.nio.charset.StandardCharsets.UTF_8));
                }
            }, true));
            recording = true;
        }
        Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Screens.grantRequestedPermissions();
        return app;
    }

    /** Logs in with phone and password on the login screen; returns the home screen's intent. */
    public static Intent logIn(String phone, String password) {
        Intent home = attemptLogIn(phone, password);
        assertNotNull("login of " + phone + ": " + ShadowToast.getTextOfLatestToast(), home);
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** Logs in on the login screen; the intent of the screen it opens, or null after its toast. */
    public static Intent attemptLogIn(String phone, String password) {
        Application app = start();
        // Screens an earlier step started and nobody opened (a logout starts the login screen twice).
        while (Screens.nextStarted() != null) {
            Screens.advance(0);
        }
        ShadowToast.reset();
        LoginActivity login = Screens.open(new Intent(app, LoginActivity.class));
        Accounts.agree(login);
        Accounts.phoneLogin(login, phone, password);
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = Screens.nextStarted()) != null || ShadowToast.getTextOfLatestToast() != null, 10000);
        return next[0];
    }

    /** Logs in, lets the home screen load (it saves the menu map) and opens the user centre from it. */
    public static UserCenterActivity userCentre(String phone) {
        NewMainActivity home = Screens.open(logIn(phone, PASSWORD));
        await("menu map", () -> !SharedPrefUtil.getString(AppKeyMgr.getMyMenuKey(), "").isEmpty());
        home.findViewById(R.id.ll_usercenter).performClick();
        return open(UserCenterActivity.class);
    }

    /** A new account (phone, password abc12345) made through the server's register endpoints. */
    public static String register() {
        start();
        String phone = "158" + String.format("%08d", new Random().nextInt(100000000));
        Map<String, Object> sms = new HashMap<>();
        sms.put("phoneNum", phone);
        sms.put("phoneType", "test");
        sms.put("version", "35");
        assertEquals(0, call(NetworkClient.getAPI().sendSmsCode(NetworkClient.getBodyNullTokenConstKey(sms))));
        Map<String, Object> signUp = new HashMap<>();
        signUp.put("username", phone);
        signUp.put("password", PASSWORD);
        signUp.put("code", code("sms code", phone));
        assertEquals(0, call(NetworkClient.getAPI().signUp(NetworkClient.getBodyNullTokenConstKey(signUp))));
        return phone;
    }

    private static int call(retrofit2.Call<okhttp3.ResponseBody> call) {
        try {
            String body = call.execute().body().string().trim();
            return new JSONObject(Des3.decode(body, Constant.Key, Constant.Salt)).getInt("code");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code the server logged for the phone: what is "sms code" or "captcha". */
    public static String code(String what, String phone) {
        Matcher m = Pattern.compile("\\[server] " + what + " for " + phone + ": (\\w+)").matcher(LOG);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertNotNull(what + " for " + phone, code);
        return code;
    }

    /** Whether the server has logged a request to the service since the mark. */
    public static boolean requested(String service, int mark) {
        return LOG.indexOf("/service/" + service + " ", mark) >= 0;
    }

    /** Whether the server has logged its reply to the service since the mark. */
    public static boolean replied(String service, int mark) {
        return LOG.indexOf("[server] reply " + service + " ", mark) >= 0;
    }

    /** A position in the server's log. */
    public static int mark() {
        return LOG.length();
    }

    /** Waits for the next activity the app starts and returns its intent, or null. */
    public static Intent next() {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = Screens.nextStarted()) != null, 10000);
        return next[0];
    }

    /** Waits for the next started activity, checks its class and opens it. */
    public static <T extends Activity> T open(Class<T> type) {
        Intent intent = next();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Screens.open(intent);
    }

    /** Waits until the toast shows the text (a server reply ends with one). */
    public static void waitToast(String text) {
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The latest dialog other than the loading indicator, once one is showing. */
    public static Dialog dialog() {
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog), 10000);
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the view with the id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row views of a list, as its adapter makes them. */
    public static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The texts shown in a row. */
    public static List<String> texts(View row) {
        List<String> texts = new ArrayList<>();
        collect(row, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Waits until cond holds. */
    public static void await(String what, java.util.function.BooleanSupplier cond) {
        assertTrue(what, Screens.waitFor(cond, 10000));
    }
}
