/*
 * Drives the contact-change flow through its screens under Robolectric on a tall screen. A notice
 * screen is opened with a flag and a JSON record, and confirming it opens the check screen. The
 * check screen needs number, password and SMS code before it opens the info screen, where the new
 * contact and an image captcha are entered. The helpers must run in that order after login:
 * fromNotice opens the check screen, sendCode fills it, and captcha reads the server's image code,
 * which is null until logged. One test takes the vehicle path straight to success; the other takes
 * the driver path through three refusals.
 */
package com.fentalix.shtp.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.illegalhandle.Flows;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.activity.main.MainActivity;
import com.fentalix.shtp.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Contact change after its notice: the check (number, password, SMS code), then the new contact with the captcha. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ChangeContactTest {

    /**
     * Resolves the resource through the application rather than a screen, so it works before any
     * screen is open.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The notice as the contact-change lists open it, confirmed; the check screen it leads to. */
    private static ChangeContactCheckActivity fromNotice(String flag, String json) {
        Bundle extras = new Bundle();
        // The flag picks the vehicle or driver variant of the check, and the JSON is the record
        // the check and info screens show.
        extras.putString(BaseActivity.KEY_BUNDLE_FLAGS, flag);
        extras.putString(BaseActivity.KEY_JSON, json);
        NoticeActivity notice = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class).putExtras(extras));
        notice.findViewById(R.id.comfirm_btn).performClick();
        // Confirming the notice is expected to start the check screen; the caller gets that
        // started screen back.
        return Flows.awaitOpen(ChangeContactCheckActivity.class);
    }

    /** Types the number and password, has the SMS code sent to the user's phone and types it. */
    private static void sendCode(ChangeContactCheckActivity check, String number) {
        Flows.type(check, R.id.number, number);
        Flows.type(check, R.id.login_pwd, "abc12345");
        Flows.tap(check, R.id.send_code_btn);
        // The toast shows the server accepted the request, so an SMS code now exists for the
        // logged-in account.
        Screens.awaitToast("验证码已发送");
        // The code read is the one sent to Flows.ZHAO, so the test must be logged in as that
        // account for it to match.
        Flows.type(check, R.id.code_edt, Screens.smsCode(Flows.ZHAO));
    }

    private static String captcha() {
        // Returns null until the server has logged a captcha for this account, which is why both
        // tests poll it before typing.
        return Screens.serverLog("captcha for " + Flows.ZHAO + ": ");
    }

    @Test
    public void vehicleContactIsCheckedAndChanged() {
        Flows.logIn(Flows.ZHAO);
        ChangeContactCheckActivity check = fromNotice("change_contact_vehicle", "{\"xh\":\"1\",\"hphm\":\"沪D13579\",\"hpzl\":\"02\","
                + "\"hpzlms\":\"小型汽车\",\"xm\":\"赵六\",\"sfzh\":\"310101198803035678\",\"lxdh\":\"021-64000001\","
                + "\"sjhm\":\"18600000901\",\"zzxxdz\":\"上海市徐汇区示例路10号\",\"zt\":\"0\"}");
        // The title joins hphm with hpzlms in brackets from the JSON record.
        assertEquals("沪D13579(小型汽车)信息校验", ((TextView) check.findViewById(R.id.tab_context)).getText().toString());
        Flows.tap(check, R.id.confirm_btn);
        // Confirming before any code was sent is refused, so a code must be requested first.
        Screens.awaitToast(string(R.string.first_send_code));
        // The number must match the record, since the next confirm is expected to open the info
        // screen.
        sendCode(check, "013579");
        Flows.tap(check, R.id.confirm_btn);
        ChangeContactInfoActivity info = Flows.awaitOpen(ChangeContactInfoActivity.class);
        // The info screen carries the owner name xm from the notice's record.
        assertEquals("赵六", ((TextView) info.findViewById(R.id.name)).getText().toString());
        // The captcha is fetched when the info screen opens; waiting up to 10 s keeps a null from
        // being typed.
        assertTrue(Screens.waitFor(() -> captcha() != null, 10000));
        Flows.type(info, R.id.mobilephone2, "18600000955");
        Flows.type(info, R.id.address2, "示例新路18号");
        Flows.tap(info, R.id.confirm_btn);
        // Submitting with no city chosen is refused, so the spinner is set before the captcha is
        // typed.
        Screens.awaitToast(string(R.string.select_city));
        ((Spinner) info.findViewById(R.id.city_sp)).setSelection(2);
        // Lets the spinner's selection callback run before the next field is filled.
        Screens.advance(10);
        Flows.type(info, R.id.img_code_edt, captcha());
        Flows.tap(info, R.id.confirm_btn);
        String summary = Screens.visibleTexts(Flows.awaitDialog()).toString();
        // The summary shows the typed address prefixed with the district picked at spinner
        // position 2; the message holds all texts on failure.
        assertTrue(summary, summary.contains("手机号码：18600000955") && summary.contains("联系地址：上海市徐汇区示例新路18号"));
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        Screens.awaitToast(string(R.string.change_success));
        // After success the flow ends on the main screen.
        Screens.awaitStarted(MainActivity.class);
    }

    @Test
    public void licenceCheckAndCaptchaErrors() {
        Flows.logIn(Flows.ZHAO);
        ChangeContactCheckActivity check = fromNotice("change_contact_driver",
                "{\"xm\":\"赵六\",\"sfzh\":\"310101198803035678\",\"dabh\":\"310000901901\",\"sjhm\":\"18600000901\",\"zt\":\"0\"}");
        // This number differs from dabh in the record only in its last digit, so the check fails.
        sendCode(check, "310000901900");
        Flows.tap(check, R.id.confirm_btn);
        Screens.awaitToast("档案编号不正确");
        // The number field stays editable after a failed check, so it can be corrected in place.
        assertTrue(check.findViewById(R.id.number).isEnabled());
        Flows.type(check, R.id.number, "310000901901");
        Flows.type(check, R.id.code_edt, Screens.smsCode(Flows.ZHAO)); // the failed check cleared it; the SMS still holds
        Flows.tap(check, R.id.confirm_btn);
        ChangeContactInfoActivity info = Flows.awaitOpen(ChangeContactInfoActivity.class);
        assertTrue(Screens.waitFor(() -> captcha() != null, 10000));
        Flows.type(info, R.id.telephone2, "6400123");
        Flows.tap(info, R.id.confirm_btn);
        // "6400123" lacks the area-code form and is refused; the corrected value below has it.
        Screens.awaitToast(string(R.string.input_right_telephone));
        Flows.type(info, R.id.telephone2, "021-64009999");
        // Types a code sure to differ from the current captcha: "1111" when it is "0000",
        // otherwise "0000".
        Flows.type(info, R.id.img_code_edt, "0000".equals(captcha()) ? "1111" : "0000");
        Flows.tap(info, R.id.confirm_btn);
        // The summary dialog is confirmed first; the captcha is only judged by the server
        // afterwards.
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        Screens.awaitToast("图形验证码错误");
        // a new captcha comes; with it the change goes through
        String old = captcha();
        // The rejected code is kept in old so the wait ends only once a fresh captcha has been
        // logged.
        Screens.waitFor(() -> !old.equals(captcha()), 10000);
        Flows.type(info, R.id.img_code_edt, captcha());
        Flows.tap(info, R.id.confirm_btn);
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        // The same info screen accepts the retry without being reopened.
        Screens.awaitToast(string(R.string.change_success));
    }
}
