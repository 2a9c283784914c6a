/*
 * Robolectric tests for the profile screen and real-name authentication. openProfile logs in and
 * reaches MyInfoActivity from settings. The tests walk the field checks for the face-check path
 * and the other-certificate path, confirm each submission through the common dialog via confirm,
 * and read results from the next started Intent, from toasts, from the reopened profile and from
 * UserManager after a new login. The last test checks the locked, masked view of the already
 * verified account 15700000001.
 */
package com.fentalix.shtp.activity.setup;

import static com.fentalix.shtp.activity.main.UserCentreSupport.PASSWORD;
import static com.fentalix.shtp.activity.main.UserCentreSupport.dialog;
import static com.fentalix.shtp.activity.main.UserCentreSupport.logIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.open;
import static com.fentalix.shtp.activity.main.UserCentreSupport.register;
import static com.fentalix.shtp.activity.main.UserCentreSupport.text;
import static com.fentalix.shtp.activity.main.UserCentreSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.activity.main.UserCentreSupport;
import com.fentalix.shtp.activity.my.SettingActivity;
import com.fentalix.shtp.activity.web.WebALiRZActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile and real-name authentication (face check page, or another certificate). */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    /**
     * Logs in, opens settings from a copy of the home Intent with only the class changed, taps
     * my_info and returns the opened profile; the profile's data may still be loading when it
     * returns.
     */
    private MyInfoActivity openProfile(String phone) {
        Intent home = logIn(phone, PASSWORD);
        SettingActivity settings = Screens.open(new Intent(home).setClassName(home.getComponent().getPackageName(),
                SettingActivity.class.getName()));
        settings.findViewById(R.id.my_info).performClick();
        return open(MyInfoActivity.class);
    }

    private static String field(MyInfoActivity info, int id) {
        return text(info, id);
    }

    /**
     * Takes the current dialog, fails unless its message is exactly the given text, and hands the
     * dialog back so the caller can press a button.
     */
    private static Dialog confirm(String content) {
        Dialog d = dialog();
        assertEquals(content, ((TextView) d.findViewById(R.id.widget_common_dialog_content)).getText().toString());
        return d;
    }

    @Test
    public void nameAndIdAreConfirmedThenTheFaceCheckPageOpens() {
        String phone = register();
        MyInfoActivity info = openProfile(phone);
        // The registration date is only filled once the profile has loaded, so it is waited for
        // before any field is compared.
        UserCentreSupport.await("profile", () -> !field(info, R.id.my_register_date).isEmpty());
        assertEquals(phone, field(info, R.id.my_phone));
        assertEquals("普通用户", field(info, R.id.my_type));
        assertEquals("开始认证", field(info, R.id.authenticate_btn));

        // Fields are checked in order, name and then ID number, each failure stopping the
        // submission with a toast.
        info.findViewById(R.id.authenticate_btn).performClick();
        waitToast("姓名不能为空");
        ((EditText) info.findViewById(R.id.my_name)).setText("吴十");
        info.findViewById(R.id.authenticate_btn).performClick();
        waitToast("证件号码不能为空");
        ((EditText) info.findViewById(R.id.my_id)).setText("310101199506067891");
        info.findViewById(R.id.authenticate_btn).performClick();
        confirm("请确认填写的姓名和证件号码正确无误，提交后不可修改")
                .findViewById(R.id.widget_common_dialog_confirm).performClick();
        // Confirming opens the web authentication screen, with the title in KEY_BUNDLE_FLAGS and
        // the page address in KEY_JSON.
        Intent page = Screens.nextStarted();
        assertEquals(WebALiRZActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("实人认证", page.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
        // The address must carry a numeric date and a non-empty param; the actual address is
        // passed as the assertion message so a failure shows it.
        assertTrue(page.getStringExtra(BaseActivity.KEY_JSON),
                page.getStringExtra(BaseActivity.KEY_JSON).matches("http://traffic\\.example/shjjappapi/page/renzheng\\.jsp\\?date=\\d+&param=.+"));
    }

    @Test
    public void otherCertificateGoesToReviewUnlessAnotherAccountHoldsIt() {
        String phone = register();
        MyInfoActivity info = openProfile(phone);
        // The other-certificate entry only appears once the profile has loaded for an unverified
        // account.
        UserCentreSupport.await("profile", () -> info.findViewById(R.id.other_renzheng).isShown());
        info.findViewById(R.id.other_renzheng).performClick();
        MyOtherRZActivity other = open(MyOtherRZActivity.class);
        Spinner types = other.findViewById(R.id.id_type);
        // The certificate types arrive from the server; the test waits until all four entries are
        // in the spinner.
        UserCentreSupport.await("types", () -> types.getAdapter().getCount() == 4);
        assertEquals("境外人员身份证明", types.getAdapter().getItem(1));

        other.findViewById(R.id.authenticate_btn).performClick();
        waitToast("姓名不能为空");
        ((EditText) other.findViewById(R.id.my_name)).setText("Lee Amy");
        other.findViewById(R.id.authenticate_btn).performClick();
        waitToast("请选择证件类型");
        // Choosing index 1 picks the second type; the 10 advanced lets the spinner's selection
        // settle before the next check.
        types.setSelection(1);
        Screens.advance(10);
        other.findViewById(R.id.authenticate_btn).performClick();
        waitToast("证件号码不能为空");

        // A number another account has verified: the server refuses (code 2) and a dialog says why.
        ((EditText) other.findViewById(R.id.my_id)).setText("310101199001011234");
        other.findViewById(R.id.authenticate_btn).performClick();
        confirm("请确认填写的姓名和证件号码正确无误，提交后不可修改")
                .findViewById(R.id.widget_common_dialog_confirm).performClick();
        confirm("该证件号码已被其他账号认证").findViewById(R.id.widget_common_dialog_confirm).performClick();
        assertEquals(null, Screens.nextStarted());

        ((EditText) other.findViewById(R.id.my_id)).setText("h1234567");
        other.findViewById(R.id.authenticate_btn).performClick();
        confirm("请确认填写的姓名和证件号码正确无误，提交后不可修改")
                .findViewById(R.id.widget_common_dialog_confirm).performClick();
        waitToast("提交成功，请等待审核");
        // After the successful submission the reopened profile shows the review state with the
        // name locked and the other-certificate entry hidden.
        MyInfoActivity reviewed = open(MyInfoActivity.class);
        UserCentreSupport.await("profile", () -> field(reviewed, R.id.authenticate_btn).equals("审核中"));
        assertEquals("H1234567", field(reviewed, R.id.my_id));
        assertFalse(reviewed.findViewById(R.id.my_name).isEnabled());
        assertFalse(reviewed.findViewById(R.id.other_renzheng).isShown());

        // The next login carries the submitted profile.
        logIn(phone, PASSWORD);
        assertEquals("Lee Amy", UserManager.getInstance().getXm());
        assertEquals("H1234567", UserManager.getInstance().getZjhm());
    }

    @Test
    public void verifiedProfileIsLockedWithTheNumberMasked() {
        Intent home = logIn("15700000001", PASSWORD);
        NewMainActivity main = Screens.open(home);
        // Waits until the user info carries an authentication time, which the profile screen shows
        // once verification is complete.
        UserCentreSupport.await("user info", () -> UserManager.getInstance().getUserInfo().getRzsj() != null);
        main.findViewById(R.id.ll_user_info).performClick();
        MyInfoActivity info = open(MyInfoActivity.class);
        assertEquals("冯一", field(info, R.id.my_name));
        assertFalse(info.findViewById(R.id.my_name).isEnabled());
        // Only the first twelve characters of the eighteen-character ID number are shown; the last
        // six are masked.
        assertEquals("310101199203******", field(info, R.id.my_id));
        assertEquals("实人认证用户", field(info, R.id.my_type));
        assertEquals("2021-05-01 09:30:00", field(info, R.id.my_date));
        assertEquals("已认证", field(info, R.id.authenticate_btn));
        assertFalse(info.findViewById(R.id.authenticate_btn).isClickable());
        assertFalse(info.findViewById(R.id.other_renzheng).isShown());
    }
}
