/*
 * Robolectric tests for changing the logged-in account's phone number. Each test registers a fresh
 * account and opens ChangePhoneNumActivity from settings, waiting for the captcha bitmap. It then
 * completes the old number, enters a new one and requests an SMS code sent to the new number
 * before confirming through a dialog. Success is checked by the old number failing at login and
 * the new one succeeding. The failure paths check the validation order, a number the server
 * refuses and a wrong captcha, which clears the SMS code and loads a new captcha.
 */
package com.fentalix.shtp.activity.setup;

import static com.fentalix.shtp.activity.main.UserCentreSupport.PASSWORD;
import static com.fentalix.shtp.activity.main.UserCentreSupport.attemptLogIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.await;
import static com.fentalix.shtp.activity.main.UserCentreSupport.code;
import static com.fentalix.shtp.activity.main.UserCentreSupport.dialog;
import static com.fentalix.shtp.activity.main.UserCentreSupport.logIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.mark;
import static com.fentalix.shtp.activity.main.UserCentreSupport.requested;
import static com.fentalix.shtp.activity.main.UserCentreSupport.next;
import static com.fentalix.shtp.activity.main.UserCentreSupport.open;
import static com.fentalix.shtp.activity.main.UserCentreSupport.register;
import static com.fentalix.shtp.activity.main.UserCentreSupport.replied;
import static com.fentalix.shtp.activity.main.UserCentreSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.my.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** Change the phone number (old number completed, SMS to the new one, captcha), then log in anew. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneNumTest {

    /**
     * Logs in, opens settings from a copy of the home Intent with only the class changed, taps
     * change_phone_num, and returns once the captcha holds a BitmapDrawable so its code can be
     * read.
     */
    private ChangePhoneNumActivity openScreen(String phone) {
        Intent home = logIn(phone, PASSWORD);
        SettingActivity settings = Screens.open(new Intent(home).setClassName(home.getComponent().getPackageName(),
                SettingActivity.class.getName()));
        settings.findViewById(R.id.change_phone_num).performClick();
        ChangePhoneNumActivity screen = open(ChangePhoneNumActivity.class);
        ImageView captcha = screen.findViewById(R.id.refresh_code_iv);
        await("captcha", () -> captcha.getDrawable() instanceof BitmapDrawable);
        return screen;
    }

    private static void set(ChangePhoneNumActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Builds an eleven-digit number: 159 followed by a random value from 0 to 99999999 padded to
     * eight digits, for example 42 gives 15900000042.
     */
    private static String freePhone() {
        return "159" + String.format("%08d", new Random().nextInt(100000000));
    }

    @Test
    public void newNumberTakesEffectAtTheNextLogin() {
        // A newly registered account per test, so changing its number leaves the fixed accounts
        // alone.
        String phone = register();
        ChangePhoneNumActivity screen = openScreen(phone);
        // The screen shows the last four digits, substring(7); the user completes the first seven,
        // substring(0, 7).
        assertEquals(phone.substring(7), ((TextView) screen.findViewById(R.id.right_tv)).getText().toString());
        String fresh = freePhone();
        set(screen, R.id.middle_et, phone.substring(0, 7));
        set(screen, R.id.new_phone_et, fresh);
        screen.findViewById(R.id.send_code_btn).performClick();
        waitToast("验证码已发送");
        // After the code is sent the new-number field is locked, so the number cannot change
        // between sending and confirming.
        assertFalse(screen.findViewById(R.id.new_phone_et).isEnabled());
        set(screen, R.id.num_code_edt, code("sms code", fresh));
        set(screen, R.id.img_code_edt, code("captcha", phone));
        screen.findViewById(R.id.confirm_btn).performClick();
        Dialog ask = dialog();
        assertEquals("确定将手机号更换为" + fresh + "吗？",
                ((TextView) ask.findViewById(R.id.widget_common_dialog_content)).getText().toString());
        ask.findViewById(R.id.widget_common_dialog_confirm).performClick();
        waitToast("手机号更换成功，请重新登录");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // Only the number changes: the old one is refused and the new one logs in with the same
        // password.
        assertNull(attemptLogIn(phone, PASSWORD));
        logIn(fresh, PASSWORD);
    }

    @Test
    public void numbersAndCodesAreChecked() {
        String phone = register();
        ChangePhoneNumActivity screen = openScreen(phone);
        // Rows are the old-number completion, the new number and the expected toast, checked in
        // this order; 1380000 has only seven digits and is rejected as malformed.
        String[][] cases = {
                {"", "", "请先补全原手机号"},
                {"1390000", "", "所填手机号和系统中手机号不一致！"},
                {phone.substring(0, 7), "", "新手机号不能为空"},
                {phone.substring(0, 7), "1380000", "请输入正确的手机号"},
        };
        // Confirm is refused before any code has been sent, whatever the fields hold.
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        for (String[] c : cases) {
            set(screen, R.id.middle_et, c[0]);
            set(screen, R.id.new_phone_et, c[1]);
            screen.findViewById(R.id.send_code_btn).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A number the server refuses (already registered): nothing is sent, the server's message
        // shows, the number stays editable and the button comes back at once.
        int refused = mark();
        set(screen, R.id.new_phone_et, "13800000000");
        screen.findViewById(R.id.send_code_btn).performClick();
        // Waits for the server's reply to the send request, then advances 100 so the reply's toast
        // and the re-enabled views are in place before they are read.
        await("refused", () -> replied("sendYzm", refused));
        Screens.advance(100);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.new_phone_et).isEnabled());
        assertTrue(screen.findViewById(R.id.send_code_btn).isEnabled());
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        String fresh = freePhone();
        set(screen, R.id.new_phone_et, fresh);
        screen.findViewById(R.id.send_code_btn).performClick();
        waitToast("验证码已发送");
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.num_code_edt, code("sms code", fresh));
        // An SMS code alone is not enough: the captcha is still empty, and the toast text is the
        // same as for a missing SMS code.
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        String shown = code("captcha", phone);
        set(screen, R.id.img_code_edt, shown.equals("0000") ? "1111" : "0000");
        screen.findViewById(R.id.confirm_btn).performClick();
        // The mark is taken after the dialog opens and before confirming, so the captcha request
        // found afterwards can only be the refresh that follows the failure.
        int mark = mark();
        dialog().findViewById(R.id.widget_common_dialog_confirm).performClick();
        waitToast("图形验证码错误");
        // A failed change drops the SMS code and shows a new captcha; the number stays.
        assertEquals("", ((EditText) screen.findViewById(R.id.num_code_edt)).getText().toString());
        await("new captcha", () -> requested("getYzm", mark));
        // The send button is usable again and no screen has opened, so the user can retry on the
        // same page.
        assertTrue(screen.findViewById(R.id.send_code_btn).isEnabled());
        assertNull(Screens.nextStarted());
    }
}
