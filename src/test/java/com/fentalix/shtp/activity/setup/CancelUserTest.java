/*
 * Robolectric tests that drive the account-cancellation screen from login to the final outcome.
 * Each test reaches CancelUserActivity, either from the settings button or from the authentication
 * return. Once there it waits for the captcha bitmap, fills the ID number, the phone completion,
 * the SMS code and the captcha, and then answers the confirmation dialog. openScreen and set are
 * shared helpers; set only works once the screen is open. Results are read from toasts, from the
 * next started screen and from a later login attempt against the fixed accounts 15700000001,
 * 15700000003, 15700000004 and 15700000005.
 */
package com.fentalix.shtp.activity.setup;

import static com.fentalix.shtp.activity.main.UserCentreSupport.PASSWORD;
import static com.fentalix.shtp.activity.main.UserCentreSupport.attemptLogIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.await;
import static com.fentalix.shtp.activity.main.UserCentreSupport.code;
import static com.fentalix.shtp.activity.main.UserCentreSupport.dialog;
import static com.fentalix.shtp.activity.main.UserCentreSupport.logIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.mark;
import static com.fentalix.shtp.activity.main.UserCentreSupport.next;
import static com.fentalix.shtp.activity.main.UserCentreSupport.open;
import static com.fentalix.shtp.activity.main.UserCentreSupport.requested;
import static com.fentalix.shtp.activity.main.UserCentreSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.my.SettingActivity;
import com.fentalix.shtp.activity.web.WebALiRZActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Cancel the account (ID number, phone completed, SMS code, captcha, confirmation). */
@RunWith(RobolectricTestRunner.class)
public class CancelUserTest {

    /**
     * Reaches the screen the way a user does: log in, open settings, tap cancel_user. The settings
     * Intent copies the home Intent and swaps only the class, so it keeps that Intent's package
     * and extras. The method returns only after the title shows own-account mode and the captcha
     * ImageView holds a BitmapDrawable, because the captcha must be on screen before the tests
     * read its code.
     */
    private CancelUserActivity openScreen(String phone) {
        Intent home = logIn(phone, PASSWORD);
        SettingActivity settings = Screens.open(new Intent(home).setClassName(home.getComponent().getPackageName(),
                SettingActivity.class.getName()));
        settings.findViewById(R.id.cancel_user).performClick();
        CancelUserActivity screen = open(CancelUserActivity.class);
        assertEquals("注销当前账号", ((TextView) screen.findViewById(R.id.tab_context)).getText().toString());
        ImageView captcha = screen.findViewById(R.id.refresh_code_iv);
        await("captcha", () -> captcha.getDrawable() instanceof BitmapDrawable);
        return screen;
    }

    /**
     * Writes into the EditText with this id; a wrong id or a view of another type fails with an
     * exception instead of being skipped.
     */
    private static void set(CancelUserActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void cancelledAccountCanNoLongerLogIn() {
        // This account is cancelled by the test, so nothing else may expect it to log in
        // afterwards.
        String phone = "15700000003";
        CancelUserActivity screen = openScreen(phone);
        // Only the last four digits are shown (0003), and the user types the first seven
        // (1570000); together they give all eleven digits of 15700000003.
        assertEquals("0003", ((TextView) screen.findViewById(R.id.right_tv)).getText().toString());
        set(screen, R.id.id_card_num_et, "310101199405056789");
        set(screen, R.id.middle_et, "1570000");
        // The send button validates the ID number and the phone completion first, and an SMS code
        // exists only once this succeeds, so the code is read after the sent toast.
        screen.findViewById(R.id.send_code_btn).performClick();
        waitToast("验证码已发送");
        set(screen, R.id.num_code_edt, code("sms code", phone));
        set(screen, R.id.img_code_edt, code("captcha", phone));
        screen.findViewById(R.id.confirm_btn).performClick();
        // Tapping confirm only opens this dialog; the cancel request goes out when the dialog's
        // own confirm button is tapped.
        Dialog ask = dialog();
        assertEquals("注销后，手机号15700000003的账户信息将被清除且无法恢复，确定继续注销吗？",
                ((TextView) ask.findViewById(R.id.widget_common_dialog_content)).getText().toString());
        ask.findViewById(R.id.widget_common_dialog_confirm).performClick();
        waitToast("账号已注销");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // The cancelled account is refused with the ordinary wrong-credentials toast, so at login
        // it looks the same as a bad password.
        assertNull(attemptLogIn(phone, PASSWORD));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numbersCodesAndTheConfirmationAreChecked() {
        // 15700000001 survives this test: every path stops at a validation error or at a wrong SMS
        // code.
        CancelUserActivity screen = openScreen("15700000001");
        // Confirming before any code has been requested is refused before any field is checked.
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        // Each row holds the phone completion, the ID number and the expected toast. The checks
        // run in this order, so each row corrects only the field the row before it failed on. The
        // two ID numbers differ only in their final character, and only the one set after the loop
        // passes.
        String[][] cases = {
                {"", "", "请先补全手机号"},
                {"1390000", "", "所填手机号和系统中手机号不一致！"},
                {"1570000", "", "证件号码不能为空"},
                {"1570000", "310101199203034566", "身份证无效，不是合法的身份证号码"},
        };
        for (String[] c : cases) {
            set(screen, R.id.middle_et, c[0]);
            set(screen, R.id.id_card_num_et, c[1]);
            screen.findViewById(R.id.send_code_btn).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        set(screen, R.id.id_card_num_et, "310101199203034565");
        screen.findViewById(R.id.send_code_btn).performClick();
        waitToast("验证码已发送");
        // With a code sent, confirm checks the SMS field before the captcha field.
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals("短信验证码不能为空", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.num_code_edt, "000000".equals(code("sms code", "15700000001")) ? "111111" : "000000");
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals("图形验证码不能为空", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.img_code_edt, code("captcha", "15700000001"));

        // Backing out of the confirmation sends nothing.
        int mark = mark();
        // The cancel button of the dialog must not reach the server. The 500 advanced before the
        // check gives any request the click had started time to be recorded after the mark.
        screen.findViewById(R.id.confirm_btn).performClick();
        dialog().findViewById(R.id.widget_common_dialog_cancel).performClick();
        Screens.advance(500);
        assertFalse(requested("cancelUser", mark));

        // Confirming now sends the wrong SMS code. The server rejects it, the SMS field is emptied
        // so a new code has to be typed, and no screen is opened.
        screen.findViewById(R.id.confirm_btn).performClick();
        dialog().findViewById(R.id.widget_common_dialog_confirm).performClick();
        waitToast("验证码错误");
        assertEquals("", ((EditText) screen.findViewById(R.id.num_code_edt)).getText().toString());
        assertNull(Screens.nextStarted());
    }

    @Test
    public void otherAccountsOfTheSameIdAreCancelledFromTheAuthenticationReturn() {
        // 15700000004 shares its ID number with 15700000005; only the other account is to be
        // removed.
        Intent home = logIn("15700000004", PASSWORD);
        // The face check hands back to the authentication screen; the number is verified on another account.
        Screens.open(new Intent(Intent.ACTION_VIEW, Uri.parse("shtp://renzheng?interface=getRenzheng&rzlx=3"))
                .setClassName(home.getComponent().getPackageName(), WebALiRZActivity.class.getName()));
        // Confirming the dialog shown on the authentication return is what opens
        // CancelUserActivity in other-accounts mode.
        dialog().findViewById(R.id.widget_common_dialog_confirm).performClick();
        CancelUserActivity screen = open(CancelUserActivity.class);
        assertEquals("注销其他账号", ((TextView) screen.findViewById(R.id.tab_context)).getText().toString());
        // In this mode the certificate type is fixed and the phone completion row is hidden, so
        // the ID number is the only field to fill apart from the codes.
        assertEquals("居民身份证", ((EditText) screen.findViewById(R.id.id_type_et)).getText().toString());
        assertFalse(screen.findViewById(R.id.sjhm_lay).isShown());
        ImageView captcha = screen.findViewById(R.id.refresh_code_iv);
        await("captcha", () -> captcha.getDrawable() instanceof BitmapDrawable);

        set(screen, R.id.id_card_num_et, "310101199606066668");
        screen.findViewById(R.id.send_code_btn).performClick();
        waitToast("验证码已发送");
        set(screen, R.id.num_code_edt, code("sms code", "15700000004"));
        set(screen, R.id.img_code_edt, code("captcha", "15700000004"));
        screen.findViewById(R.id.confirm_btn).performClick();
        Dialog ask = dialog();
        assertEquals("注销后，该证件号码绑定的其他账户将被清除且无法恢复，确定继续注销吗？",
                ((TextView) ask.findViewById(R.id.widget_common_dialog_content)).getText().toString());
        ask.findViewById(R.id.widget_common_dialog_confirm).performClick();
        // The toast carries the count of removed accounts; one other account holds this ID, so it
        // reads 1.
        waitToast("已注销其他1个账号，请重新登录");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // The other account can no longer log in, while 15700000004, the account that asked, still
        // can.
        assertNull(attemptLogIn("15700000005", PASSWORD));
        logIn("15700000004", PASSWORD);
    }
}
