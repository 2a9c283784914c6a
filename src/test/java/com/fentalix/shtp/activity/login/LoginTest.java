/*
 * Exercises LoginActivity against the test server. It covers phone and ID-document logins and the
 * input and wrong-password toasts of both. It also covers the forced-update dialog for an app
 * below the minimum version, the SMS confirmation a verified user meets on another device, and the
 * Alipay login path. Each test starts from Accounts.reset and a fresh login screen. setUp also
 * grants the requested permissions, and the Alipay test takes one of them back on purpose. The
 * device is faked by writing an imei into the phone_info preference before login, and logInOn
 * returns null when the login went straight to the home screen.
 */
package com.fentalix.shtp.activity.login;

import static com.fentalix.shtp.Screens.awaitToast;
import static com.fentalix.shtp.activity.login.Accounts.click;
import static com.fentalix.shtp.activity.login.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Spinner;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.widget.SendAndInputCodeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in by phone and by ID document, code 66, re-identification of a new device, a stored session. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        Accounts.reset();
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted up front so the screen's permission requests do not stop a test.
        Screens.grantRequestedPermissions();
    }

    /**
     * Switches to the ID tab, then waits until the document-type spinner holds items, so a type is
     * selected before anything is typed.
     */
    private View idPane(LoginActivity login) {
        click(login, R.id.idcard_tab);
        View pane = Accounts.pane(login, IDCardLoginFragment.class);
        Spinner types = pane.findViewById(R.id.id_type);
        Screens.waitFor(() -> types.getCount() > 0, 5000);
        return pane;
    }

    @Test
    public void phoneAndIdDocumentLoginsOpenTheHomeScreen() {
        // Logs in by phone first, then resets and logs in again by ID document; both logins must
        // reach the home screen.
        NewMainActivity main = Accounts.logIn("13800000000", Accounts.PASSWORD);
        Screens.waitFor(() -> Screens.visibleTexts(main).contains("张三"), 5000);
        assertTrue(UserManager.getInstance().userIsLogined());

        // Resetting ends the phone session, so the ID login is checked on its own.
        Accounts.reset();
        LoginActivity login = Accounts.openLogin();
        Accounts.agree(login);
        View pane = idPane(login);
        Spinner types = pane.findViewById(R.id.id_type);
        // The first document type must be selected by default, so the login uses it without
        // touching the spinner.
        assertEquals("居民身份证", types.getSelectedItem());
        type(pane, R.id.login_idcard_num, "310101199001011234");
        type(pane, R.id.login_password, Accounts.PASSWORD);
        pane.findViewById(R.id.login_btn).performClick();
        Screens.awaitStarted(NewMainActivity.class);
        // The ID login lands on the same account: the user manager then holds that account's phone
        // number.
        assertEquals("13800000000", UserManager.getInstance().getPhone());
        assertTrue(login.isFinishing());
    }

    @Test
    public void inputChecksAndAWrongPasswordKeepTheLoginScreen() {
        // The first attempt comes before the agreement is ticked and must be refused with the
        // agreement toast.
        LoginActivity login = Accounts.openLogin();
        Accounts.phoneLogin(login, "13800000000", Accounts.PASSWORD);
        assertEquals(app.getString(R.string.you_should_agree_to_service_agreement), ShadowToast.getTextOfLatestToast());
        Accounts.agree(login);
        // Each row holds the phone, password and expected toast. The checks follow field order, so
        // an empty phone is reported even though a password is filled. The seven-digit "1380000"
        // gets the format message.
        String[][] phoneCases = {
                {"", "x", app.getString(R.string.phone_cannot_empty)},
                {"1380000", "x", app.getString(R.string.phone_num_error)},
                {"13800000000", "", app.getString(R.string.pwd_cannot_empty)},
        };
        for (String[] c : phoneCases) {
            Accounts.phoneLogin(login, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A valid but wrong password reaches the server, and the test waits for its refusal toast.
        Accounts.phoneLogin(login, "13800000000", "wrong123");
        awaitToast("用户名或密码错误");

        View pane = idPane(login);
        // The second ID differs from the valid one only in its last character and must get the
        // invalid-ID text, read straight after the click. The third passes the ID check and stops
        // at the empty password.
        String[][] idCases = {
                {"", "x", app.getString(R.string.id_card_cannot_empty)},
                {"310101199001011235", "x", "身份证无效，不是合法的身份证号码"},
                {"310101199001011234", "", app.getString(R.string.pwd_cannot_empty)},
        };
        for (String[] c : idCases) {
            type(pane, R.id.login_idcard_num, c[0]);
            type(pane, R.id.login_password, c[1]);
            pane.findViewById(R.id.login_btn).performClick();
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
        type(pane, R.id.login_idcard_num, "310101199001011234");
        type(pane, R.id.login_password, "wrong123");
        pane.findViewById(R.id.login_btn).performClick();
        awaitToast("证件号码或密码错误");
        // A refused login leaves the login screen open and no user logged in.
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().userIsLogined());
    }

    @Test
    public void anAppBelowTheMinimumVersionGetsTheForcedUpdateDialog() throws Exception {
        // Setting versionName to 3.9.0 and reinstalling the package info makes the app report that
        // version to anything that reads it.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = "3.9.0";
        shadowOf(app.getPackageManager()).installPackage(info);
        LoginActivity login = Accounts.openLogin();
        Accounts.agree(login);
        Accounts.phoneLogin(login, "13800000000", Accounts.PASSWORD);
        // Checks for null first, because no dialog may have shown yet when polling starts.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screens.visibleTexts(ShadowDialog.getLatestDialog()).contains("当前版本过低，请升级到最新版本后使用"), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.visibleTexts(dialog).contains("当前版本过低，请升级到最新版本后使用"));
        // The login must not complete while the forced update is pending.
        assertFalse(UserManager.getInstance().userIsLogined());
        dialog.findViewById(R.id.widget_common_dialog_confirm).performClick();
        // Confirming starts a VIEW intent for the download address and leaves the login screen
        // open.
        Intent browser = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://download.example/app", browser.getDataString());
        assertFalse(login.isFinishing());
    }

    /** Logs in from the login screen; returns the SMS dialog if one shows, else null (the home screen started). */
    private Dialog logInOn(String device, String phone) {
        // Each call starts logged out, on the given device id, with no recorded dialogs, so one
        // call's dialog cannot be mistaken for another's.
        Accounts.reset();
        SharedPrefUtil.putString("phone_info", "{\"imei\":\"" + device + "\"}");
        ShadowDialog.reset();
        LoginActivity login = Accounts.openLogin();
        Accounts.agree(login);
        Accounts.phoneLogin(login, phone, Accounts.PASSWORD);
        // The one-element array lets the lambda keep the intent it took from the queue. Polling
        // stops at whichever comes first within five seconds: the SMS dialog or a started
        // activity.
        Intent[] main = new Intent[1];
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SendAndInputCodeDialog
                || (main[0] = Screens.nextStarted()) != null, 5000);
        // Any started activity must be the home screen, and null tells the caller that no SMS step
        // was asked for.
        if (main[0] != null) {
            assertEquals(NewMainActivity.class.getName(), main[0].getComponent().getClassName());
            return null;
        }
        // In the dialog case, the code-sent toast must appear before the caller can read the code
        // back.
        awaitToast("验证码已发送");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aVerifiedUserOnANewDeviceConfirmsBySms() {
        String phone = "13500000003";
        // The first login, on device-a, goes straight to the home screen.
        assertNull(logInOn("device-a", phone));

        // On device-b the SMS dialog appears, and the change_phone_rz_fail_key preference is true
        // while it waits.
        Dialog sms = logInOn("device-b", phone);
        assertTrue(SharedPrefUtil.getBoolean("change_phone_rz_fail_key", false));
        String code = Screens.smsCode(phone);
        // Types a code that cannot match the issued one: 111111 if the real code is 000000,
        // otherwise 000000. The refusal must start no screen.
        type(sms.findViewById(android.R.id.content), R.id.code_edt, "000000".equals(code) ? "111111" : "000000");
        sms.findViewById(R.id.confirm).performClick();
        awaitToast("验证码错误");
        assertNull(Screens.nextStarted());

        // A fresh attempt with the right code reaches the home screen and sets the preference back
        // to false.
        sms = logInOn("device-b", phone);
        type(sms.findViewById(android.R.id.content), R.id.code_edt, Screens.smsCode(phone));
        sms.findViewById(R.id.confirm).performClick();
        Screens.awaitStarted(NewMainActivity.class);
        assertFalse(SharedPrefUtil.getBoolean("change_phone_rz_fail_key", false));

        // After that, device-b logs in without the SMS step.
        assertNull(logInOn("device-b", phone));
    }

    /**
     * Reports whether any live thread has a stack frame from a com.alipay class. The test uses
     * this to tell whether the SDK's work is still running.
     */
    private static boolean alipayRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith("com.alipay")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void alipayLoginAsksTheServerAndTheSdkAndNeverHangs() {
        LoginActivity login = Accounts.openLogin();
        click(login, R.id.ll_zfblogin);
        // The Alipay button is checked against the agreement before anything else.
        assertEquals(app.getString(R.string.you_should_agree_to_service_agreement), ShadowToast.getTextOfLatestToast());
        Accounts.agree(login);
        // Without the phone-state permission, the button only shows a toast asking for the
        // permission to be turned on in settings.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        click(login, R.id.ll_zfblogin);
        assertEquals("无法获取支付宝 SDK 所需的权限, 请到系统设置开启", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Drains the queue of started intents, which holds the system permission request, so the
        // final check sees only what the Alipay attempt starts.
        while (Screens.nextStarted() != null) {
            // the system's permission request
        }
        click(login, R.id.ll_zfblogin);
        // the signed request comes from the server; with no Alipay app or account here the SDK
        // answers that no sign-in took place, and the login screen stays as it was
        Screens.waitFor(() -> Screens.serverLog("reply getAlipayIdKey") != null, 5000);
        // A condition that is never true turns waitFor into a one-second pause, giving the SDK
        // time to start.
        Screens.waitFor(() -> false, 1000);
        // Then waits up to ten seconds for every com.alipay frame to disappear before the final
        // checks.
        Screens.waitFor(() -> !alipayRunning(), 10000);
        Screens.advance(100);
        assertFalse(alipayRunning());
        // No screen was started, the login screen is still open, and no user is logged in.
        assertNull(Screens.nextStarted());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().userIsLogined());
    }
}
