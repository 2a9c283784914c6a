/*
 * Drives the forgotten-password screen under Robolectric against the test server. Each test
 * reaches the screen through the login screen's link, types into its four fields, and reads the
 * outcome from toasts, the activity's finishing state and a later login. One test follows a full
 * reset: it requests an SMS code, reads that code back with Screens.smsCode, sets a new password,
 * and shows the new password replaces the old one. The other goes through the screen's input
 * checks in field order and then two refusals from the server. setUp starts the server and resets
 * accounts before every test, so each test opens its screens on that shared state.
 */
package com.fentalix.shtp.activity.login;

import static com.fentalix.shtp.Screens.awaitToast;
import static com.fentalix.shtp.activity.login.Accounts.click;
import static com.fentalix.shtp.activity.login.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Resetting a forgotten password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {
    /**
     * Used only to turn string resources into the exact toast texts the screen must show.
     */
    private Application app;

    /**
     * Starts the server first, because the code requests and logins in both tests go to it.
     */
    @Before
    public void setUp() {
        Screens.startServer();
        Accounts.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the login screen and taps its forgotten-password link, then waits for the
     * ForgetPwdActivity intent and brings that activity up so its views can be driven directly.
     */
    private ForgetPwdActivity openForget() {
        LoginActivity login = Accounts.openLogin();
        click(login, R.id.forget_passwrod);
        return Screens.open(Screens.awaitStarted(ForgetPwdActivity.class));
    }

    /**
     * Fills the fields in the same order on every call, so each call overwrites whatever the
     * previous case left. new_code receives the new password and repeat_code its repeat.
     */
    private void fill(ForgetPwdActivity screen, String phone, String pwd, String pwd2, String code) {
        type(screen, R.id.phoneEdt, phone);
        type(screen, R.id.new_code, pwd);
        type(screen, R.id.repeat_code, pwd2);
        type(screen, R.id.code_edt, code);
    }

    @Test
    public void newPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        // A fresh account with a known old password, so the test can show the old password stops
        // working.
        String phone = Accounts.register("old12345");
        ForgetPwdActivity screen = openForget();
        type(screen, R.id.phoneEdt, phone);
        // Waiting for the code-sent toast before calling smsCode means the code read back belongs
        // to this request.
        click(screen, R.id.sendCodesBut);
        awaitToast("验证码已发送");
        fill(screen, phone, "new12345", "new12345", Screens.smsCode(phone));
        click(screen, R.id.new_confirm_bt);
        awaitToast(app.getString(R.string.new_pwd_success));
        // A successful reset closes the screen.
        assertTrue(screen.isFinishing());

        // A new login screen checks that the change took effect: the old password is refused and
        // the new one reaches the home screen.
        LoginActivity login = Accounts.openLogin();
        Accounts.agree(login);
        Accounts.phoneLogin(login, phone, "old12345");
        awaitToast("用户名或密码错误");
        Accounts.phoneLogin(login, phone, "new12345");
        Screens.awaitStarted(NewMainActivity.class);
    }

    @Test
    public void inputChecksAndServerRefusals() throws Exception {
        ForgetPwdActivity screen = openForget();
        String phone = Accounts.newPhone();
        // Each row holds the phone, new password, repeat, code and expected toast. Every field
        // before the one under test is valid in its row. For example, row four has a valid phone
        // and the seven-character "new1234", so the length message is expected before any digit or
        // letter rule.
        String[][] cases = {
                {"", "new12345", "new12345", "123456", app.getString(R.string.phone_cannot_empty)},
                {"138000", "new12345", "new12345", "123456", app.getString(R.string.phone_num_error)},
                {phone, "", "new12345", "123456", app.getString(R.string.new_pwd_cannot_empty)},
                {phone, "new1234", "new1234", "123456", app.getString(R.string.new_pwd_num_limit)},
                {phone, "12345678", "12345678", "123456", app.getString(R.string.new_pwd_cannot_digit)},
                {phone, "abcdefgh", "abcdefgh", "123456", app.getString(R.string.new_pwd_cannot_abc)},
                {phone, "new12345", "", "123456", app.getString(R.string.confirm_pwd_cannot_empty)},
                {phone, "new12345", "new54321", "123456", app.getString(R.string.confirm_pwd_not_same)},
                {phone, "new12345", "new12345", "", app.getString(R.string.code_cannot_empty)},
        };
        // The latest toast is read straight after the click, without waiting. The message also
        // carries the phone and password, so a failure shows which row broke.
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2], c[3]);
            click(screen, R.id.new_confirm_bt);
            assertEquals(c[0] + "/" + c[1], c[4], ShadowToast.getTextOfLatestToast());
        }
        // an unregistered phone gets no code, and the send button is free again at once
        type(screen, R.id.phoneEdt, phone);
        click(screen, R.id.sendCodesBut);
        awaitToast("该手机号未注册");
        assertTrue(screen.findViewById(R.id.sendCodesBut).isEnabled());

        // a wrong code is refused and the confirm button can be tapped again
        String registered = Accounts.register("old12345");
        // A registered number is needed for a real code to be issued, so the wrong-code refusal
        // comes from the code check and not from the registration check.
        type(screen, R.id.phoneEdt, registered);
        click(screen, R.id.sendCodesBut);
        awaitToast("验证码已发送");
        String code = Screens.smsCode(registered);
        // Chooses a six-digit code that cannot match the issued one: 111111 if the real code is
        // 000000, otherwise 000000.
        fill(screen, registered, "new12345", "new12345", code.equals("000000") ? "111111" : "000000");
        click(screen, R.id.new_confirm_bt);
        awaitToast("验证码错误");
        assertTrue(screen.findViewById(R.id.new_confirm_bt).isEnabled());
        assertFalse(screen.isFinishing());
    }
}
