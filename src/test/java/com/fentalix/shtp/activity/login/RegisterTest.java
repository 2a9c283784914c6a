/*
 * Drives the register screen against a test server that each test starts, with the accounts reset
 * first. Every test reaches the screen through the login screen's register button. One test takes
 * the whole path: the notice text, an SMS code sent to a new phone, registration, then login with
 * the new password. Another feeds a table of bad inputs and expects each to stop with a local
 * toast while the screen stays open. The third checks the server's refusals of the code and the
 * sixty-second lock on the resend button.
 */
package com.fentalix.shtp.activity.login;

import static com.fentalix.shtp.Screens.awaitToast;
import static com.fentalix.shtp.activity.login.Accounts.click;
import static com.fentalix.shtp.activity.login.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering an account from the login screen, with the register notice and the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Used to read expected texts from the app's resources, so the assertions follow the app's own
     * strings.
     */
    private Application app;

    /**
     * Runs before each test, so every test sees a freshly started server and reset accounts; each
     * test draws its new phones from Accounts.newPhone.
     */
    @Before
    public void setUp() {
        Screens.startServer();
        Accounts.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Goes the way a user does: the login screen, its register button, then waits for the register
     * activity's intent and opens it.
     */
    private RegisterActivity openRegister() {
        LoginActivity login = Accounts.openLogin();
        click(login, R.id.register_but);
        return Screens.open(Screens.awaitStarted(RegisterActivity.class));
    }

    /**
     * Every field is overwritten and the box is set rather than clicked, so nothing from a
     * previous call or case carries over.
     */
    private void fill(RegisterActivity screen, String phone, String pwd, String pwd2, boolean agree, String code) {
        type(screen, R.id.phone_edt, phone);
        type(screen, R.id.password_edt, pwd);
        type(screen, R.id.password_2_edt, pwd2);
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(agree);
        type(screen, R.id.codes_edt, code);
    }

    @Test
    public void newAccountRegistersWithTheSmsCodeAndLogsIn() {
        RegisterActivity screen = openRegister();
        // Tapping the text beside the checkbox opens the register notice; a length above 20 only
        // shows that some content loaded.
        click(screen, R.id.checkBox_txt);
        NoticeActivity notice = Screens.open(Screens.nextStarted());
        assertTrue(((TextView) notice.findViewById(R.id.notice_content)).getText().length() > 20);

        // A phone not yet registered, so the server accepts the code request.
        String phone = Accounts.newPhone();
        type(screen, R.id.phone_edt, phone);
        click(screen, R.id.send_codes_but);
        awaitToast("验证码已发送");
        // The code is read back from the test server for this phone, as the SMS would deliver it.
        fill(screen, phone, "pass1234", "pass1234", true, Screens.smsCode(phone));
        click(screen, R.id.register_confirm_bt);
        awaitToast(app.getString(R.string.register_success));
        // A finishing screen shows that the register screen closed itself after success.
        assertTrue(screen.isFinishing());

        // Logging in with the new password proves the account exists; the home screen gets up to
        // 5000 ms to show the phone.
        NewMainActivity main = Accounts.logIn(phone, "pass1234");
        Screens.waitFor(() -> Screens.visibleTexts(main).contains(phone), 5000);
        assertTrue(Screens.visibleTexts(main).contains(phone));
    }

    @Test
    public void inputChecksStopBeforeTheServer() {
        RegisterActivity screen = openRegister();
        String phone = Accounts.newPhone();
        // Each row holds the phone, password, confirmation, agreement ("1" for checked), code and
        // expected toast. Each row changes one field from a valid baseline, so the toast names the
        // rule that field breaks. For example, 7 and 17 characters both give pwd_num_limit while
        // the 8-character "pass1234" passes.
        String[][] cases = {
                {"", "pass1234", "pass1234", "1", "123456", app.getString(R.string.phone_cannot_empty)},
                {"1380000", "pass1234", "pass1234", "1", "123456", app.getString(R.string.phone_num_error)},
                {"1380000000a", "pass1234", "pass1234", "1", "123456", app.getString(R.string.phone_num_error)},
                {phone, "", "pass1234", "1", "123456", app.getString(R.string.pwd_cannot_empty)},
                {phone, "pass123", "pass123", "1", "123456", app.getString(R.string.pwd_num_limit)},
                {phone, "pass1234567890123", "pass1234567890123", "1", "123456", app.getString(R.string.pwd_num_limit)},
                {phone, "12345678", "12345678", "1", "123456", app.getString(R.string.pwd_cannot_digit)},
                {phone, "abcdefgh", "abcdefgh", "1", "123456", app.getString(R.string.pwd_cannot_abc)},
                {phone, "pass1234", "", "1", "123456", app.getString(R.string.confirm_pwd_cannot_empty)},
                {phone, "pass1234", "pass4321", "1", "123456", app.getString(R.string.confirm_pwd_not_same)},
                {phone, "pass1234", "pass1234", "0", "123456", app.getString(R.string.agree_register_notice)},
                {phone, "pass1234", "pass1234", "1", "", app.getString(R.string.code_cannot_empty)},
        };
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2], "1".equals(c[3]), c[4]);
            click(screen, R.id.register_confirm_bt);
            // The phone and password in the message tell which row failed.
            assertEquals(c[0] + "/" + c[1], c[5], ShadowToast.getTextOfLatestToast());
        }
        // No row reached registration, so the screen must still be open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void smsCodeIsCheckedAndTimedAndTheResendButtonWaitsSixtySeconds() {
        RegisterActivity screen = openRegister();
        Button send = screen.findViewById(R.id.send_codes_but);
        // a registered phone: the server refuses and the button is free again at once
        type(screen, R.id.phone_edt, "13800000000");
        click(screen, R.id.send_codes_but);
        awaitToast("该手机号已注册");
        assertTrue(send.isEnabled());
        // The plain send_code label shows that no countdown started after the refusal.
        assertEquals(app.getString(R.string.send_code), send.getText().toString());

        String phone = Accounts.newPhone();
        type(screen, R.id.phone_edt, phone);
        click(screen, R.id.send_codes_but);
        awaitToast("验证码已发送");
        // The checks bracket the wait: still locked at 1000 ms and at 59000 ms, free at 61000 ms
        // with its label back.
        Screens.advance(1000);
        assertFalse(send.isEnabled());
        Screens.advance(58000);
        assertFalse(send.isEnabled());
        Screens.advance(2000);
        assertTrue(send.isEnabled());
        assertEquals(app.getString(R.string.send_code), send.getText().toString());

        String code = Screens.smsCode(phone);
        // Picks a code sure to differ from the real one: "000000", or "111111" when the real code
        // is "000000".
        String wrong = code.equals("000000") ? "111111" : "000000";
        fill(screen, phone, "pass1234", "pass1234", true, wrong);
        click(screen, R.id.register_confirm_bt);
        awaitToast("验证码错误");

        // With a validity of 0 ms the code has expired by the next check; finally clears the
        // property so later tests get the normal validity.
        System.setProperty("server.smsValidMs", "0");
        try {
            fill(screen, phone, "pass1234", "pass1234", true, code);
            // The condition never holds, so this only lets 50 ms pass and the code grows older
            // than zero.
            Screens.waitFor(() -> false, 50);
            click(screen, R.id.register_confirm_bt);
            awaitToast("验证码已失效，请重新获取");
        } finally {
            System.clearProperty("server.smsValidMs");
        }
        // Neither the wrong nor the expired code registered the account.
        assertFalse(screen.isFinishing());
    }
}
