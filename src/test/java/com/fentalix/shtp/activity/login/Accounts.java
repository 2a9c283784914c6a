package com.fentalix.shtp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.network.des.Des3;
import com.fentalix.shtp.util.Constant;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Test support for the account screens: the login screen's fields, and accounts made on the server. */
public final class Accounts {
    public static final String PASSWORD = "abc12345";

    private Accounts() {
    }

    /** Drops the session the previous test left in UserManager's memory (its preferences are fresh). */
    public static void reset() {
        UserManager.getInstance().resumeKey();
        UserManager.getInstance().setPhone("");
        UserManager.getInstance().setAppNormalUpdate(false);
        LoginActivity.isAgree = false;
    }

    public static LoginActivity openLogin() {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Ticks the agreement box on the login screen. */
    public static void agree(LoginActivity login) {
        ((CheckBox) login.findViewById(R.id.cb_rule)).setChecked(true);
    }

    /** The view of the login screen's fragment of the given class (phone or ID document). */
    public static View pane(LoginActivity login, Class<? extends Fragment> type) {
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new IllegalStateException(type.getName());
    }

    /** Types the phone and password into the phone pane and taps 登录. */
    public static void phoneLogin(LoginActivity login, String phone, String password) {
        View pane = pane(login, PhoneLoginFragment.class);
        type(pane, R.id.login_phone_num, phone);
        type(pane, R.id.login_password, password);
        pane.findViewById(R.id.login_btn).performClick();
    }

    /** Logs in through the login screen and opens the home screen it starts. */
    public static NewMainActivity logIn(String phone, String password) {
        LoginActivity login = openLogin();
        agree(login);
        phoneLogin(login, phone, password);
        Intent main = Screens.awaitStarted(NewMainActivity.class);
        return Screens.open(main);
    }

    /** Waits for a showing dialog whose texts contain text, and returns it. */
    public static Dialog awaitDialog(String text) {
        Dialog[] found = new Dialog[1];
        Screens.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && Screens.visibleTexts(d).contains(text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        }, 10000);
        assertTrue("no dialog with " + text + "; toast " + ShadowToast.getTextOfLatestToast(), found[0] != null);
        return found[0];
    }

    /** The showing dialogs' texts, the newest last. */
    public static List<List<String>> shownDialogs() {
        List<List<String>> all = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                all.add(Screens.visibleTexts(d));
            }
        }
        return all;
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** A phone number no seed user has. */
    public static String newPhone() {
        return "134" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Registers a new account on the server with the app's own requests (sendSmsCode, signUp); returns its phone. */
    public static String register(String password) throws Exception {
        String phone = newPhone();
        Map<String, String> send = new HashMap<>();
        send.put("phoneNum", phone);
        assertEquals(0, call(NetworkClient.getAPI().sendSmsCode(NetworkClient.getBodyNullTokenConstKey(send))).getInt("code"));
        Map<String, String> signUp = new HashMap<>();
        signUp.put("username", phone);
        signUp.put("password", password);
        signUp.put("code", Screens.smsCode(phone));
        assertEquals(0, call(NetworkClient.getAPI().signUp(NetworkClient.getBodyNullTokenConstKey(signUp))).getInt("code"));
        return phone;
    }

    private static JSONObject call(retrofit2.Call<okhttp3.ResponseBody> call) throws Exception {
        return new JSONObject(Des3.decode(call.execute().body().string(), Constant.Key, Constant.Salt));
    }
}
