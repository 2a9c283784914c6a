/*
 * Robolectric tests for changing the login password from 我的密码. openScreen logs in a freshly
 * registered account and opens UpdateNumPwdActivity, and fill types the old, new and confirmation
 * passwords and taps confirm. One test checks that the change logs the user out and that only the
 * new password works afterwards. The other walks the local rules in their checking order and then
 * a wrong old password refused by the server.
 */
package com.fentalix.shtp.activity.setup;

import static com.fentalix.shtp.activity.main.UserCentreSupport.PASSWORD;
import static com.fentalix.shtp.activity.main.UserCentreSupport.attemptLogIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.logIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.next;
import static com.fentalix.shtp.activity.main.UserCentreSupport.open;
import static com.fentalix.shtp.activity.main.UserCentreSupport.register;
import static com.fentalix.shtp.activity.main.UserCentreSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.my.SettingActivity;
import com.fentalix.shtp.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change the login password (the register rules, the old one checked), then log in anew. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNumPwdTest {

    /**
     * Overwrites all three fields on every call, so each case starts from exactly the values
     * given, and then taps confirm.
     */
    private static void fill(UpdateNumPwdActivity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) screen.findViewById(R.id.confirm_password)).setText(confirm);
        screen.findViewById(R.id.confirm_btn).performClick();
    }

    /**
     * Reaches the screen by the same path as a user: settings, then my_password, then
     * update_num_pwd on MyPasswordActivity.
     */
    private UpdateNumPwdActivity openScreen(String phone) {
        Intent home = logIn(phone, PASSWORD);
        SettingActivity settings = Screens.open(new Intent(home).setClassName(home.getComponent().getPackageName(),
                SettingActivity.class.getName()));
        settings.findViewById(R.id.my_password).performClick();
        open(MyPasswordActivity.class).findViewById(R.id.update_num_pwd).performClick();
        return open(UpdateNumPwdActivity.class);
    }

    @Test
    public void newPasswordTakesEffectAtTheNextLogin() {
        String phone = register();
        UpdateNumPwdActivity screen = openScreen(phone);
        fill(screen, PASSWORD, "new2pass88", "new2pass88");
        waitToast("密码修改成功");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // A successful change ends the session, besides sending the user to LoginActivity.
        assertFalse(UserManager.getInstance().userIsLogined());

        assertNull(attemptLogIn(phone, PASSWORD));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        logIn(phone, "new2pass88");
    }

    @Test
    public void passwordRulesAndTheOldPasswordAreChecked() {
        UpdateNumPwdActivity screen = openScreen(register());
        // Rows are the old, new and confirmation passwords and the expected toast, in checking
        // order. Seven characters (ab12345) and eighteen (ab1234567890123456) are both refused, so
        // the accepted length is 8 to 16, and the new password must mix letters and digits.
        String[][] cases = {
                {"", "new2pass88", "new2pass88", "原密码不能为空"},
                {PASSWORD, "", "", "新密码不能为空"},
                {PASSWORD, "ab12345", "ab12345", "新密码长度须为8到16位"},
                {PASSWORD, "ab1234567890123456", "ab1234567890123456", "新密码长度须为8到16位"},
                {PASSWORD, "12345678", "12345678", "新密码不能全是数字，请使用字母和数字组合"},
                {PASSWORD, "abcdefgh", "abcdefgh", "新密码不能全是字母，请使用字母和数字组合"},
                {PASSWORD, "new2pass88", "", "确认密码不能为空"},
                {PASSWORD, "new2pass88", "new2pass89", "两次输入的密码不一致"},
        };
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The local rules pass, so the old password is checked by the server. On refusal the
        // button is usable again and no screen opens.
        fill(screen, "wrong2pass", "new2pass88", "new2pass88");
        waitToast("原密码错误");
        assertTrue(screen.findViewById(R.id.confirm_btn).isEnabled());
        assertNull(Screens.nextStarted());
    }
}
