/*
 * Robolectric tests for the gesture password: setting it after the login password has been
 * confirmed, changing it, logging in with it, and falling back to the password pane after repeated
 * wrong patterns. setUp starts the test server and resets accounts before each test. draw turns
 * cell numbers into touch events on the screen's draw_pwd_view, and setGesture and logOut chain
 * screens through Screens.open and Screens.awaitStarted. Every test begins with setGesture,
 * because both later flows need a stored pattern (1-2-3-6) on account 13800000000.
 */
package com.fentalix.shtp.activity.setup;

import static com.fentalix.shtp.Screens.awaitToast;
import static com.fentalix.shtp.activity.login.Accounts.click;
import static com.fentalix.shtp.activity.login.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.am.gesturelocklib.widget.GestureLockView;
import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.Accounts;
import com.fentalix.shtp.activity.login.IDCardLoginFragment;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.login.PhoneLoginFragment;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.activity.my.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Setting and changing the gesture password, and logging in with it. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {
    /**
     * The Robolectric application, used to build explicit Intents and to read string resources for
     * the expected toasts and tips.
     */
    private Application app;

    /**
     * Runs before each test so that every test starts with a running server and reset accounts,
     * and can set its own pattern.
     */
    @Before
    public void setUp() {
        Screens.startServer();
        Accounts.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Draws a pattern through the given cells (1 to 9, row by row) with one finger. */
    private static void draw(Activity screen, int... cells) {
        // The nine cells are laid out on the largest centred square of the view. For a 900 by 900
        // view, cell 6 has column (6-1)%3 = 2 and row (6-1)/3 = 1, so the touch lands at (750,
        // 450), the centre of that cell.
        GestureLockView view = screen.findViewById(R.id.draw_pwd_view);
        float side = Math.min(view.getWidth(), view.getHeight());
        float left = (view.getWidth() - side) / 2;
        float top = (view.getHeight() - side) / 2;
        // All events share one timestamp, so the whole pattern is dispatched as a single instant
        // gesture; an empty cells array dispatches nothing.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = left + side / 3 * ((cells[i] - 1) % 3 + 0.5f);
            float y = top + side / 3 * ((cells[i] - 1) / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            // The finger is lifted at the last cell's centre, which ends the pattern and lets the
            // view judge it.
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Advances 1000 before returning, so the view's reaction to the finished pattern has had
        // time to run before the caller reads toasts or tips.
        Screens.advance(1000);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Logs out from the settings (the session goes, the phone stays) and opens the login screen it starts. */
    private LoginActivity logOut() {
        SettingActivity settings = Screens.open(new Intent(app, SettingActivity.class));
        click(settings, R.id.exit_app);
        // Exiting starts LoginActivity; it is waited for and then opened so the caller can draw on
        // its gesture pane.
        return Screens.open(Screens.awaitStarted(LoginActivity.class));
    }

    /** Sets the gesture password 1-2-3-6 from 我的密码, confirming the login password first. */
    private MyPasswordActivity setGesture() {
        // Gesture setup needs a logged-in session and asks for the login password before any
        // drawing.
        Accounts.logIn("13800000000", Accounts.PASSWORD);
        MyPasswordActivity mine = Screens.open(new Intent(app, MyPasswordActivity.class));
        click(mine, R.id.set_sign_pwd);
        SetSignPwdActivity set = Screens.open(Screens.awaitStarted(SetSignPwdActivity.class));
        assertEquals("设置手势密码", text(set, R.id.tab_context));
        // A wrong login password is refused with the server's toast, and the password layout stays
        // until the right one is given.
        type(set, R.id.num_pwd_edt, "wrong123");
        click(set, R.id.next_btn);
        awaitToast("用户名或密码错误");
        type(set, R.id.num_pwd_edt, Accounts.PASSWORD);
        click(set, R.id.next_btn);
        // Waits up to 5000 for the password layout to hide, which is the sign that the drawing
        // pane is in use.
        Screens.waitFor(() -> !set.findViewById(R.id.input_num_pwd_layout).isShown(), 5000);
        assertFalse(set.findViewById(R.id.input_num_pwd_layout).isShown());

        // Three cells are refused as too short, so a valid pattern has at least four cells here.
        draw(set, 1, 2, 3);
        assertEquals(app.getString(R.string.set_sign_pwd_num), ShadowToast.getTextOfLatestToast());
        draw(set, 1, 2, 3, 6);
        assertEquals(app.getString(R.string.confirm_sign_pwd), text(set, R.id.pwd_tips_tv));
        // A second pattern that differs from the first is refused; the two draws that follow enter
        // 1-2-3-6 and then confirm it.
        draw(set, 1, 2, 3, 5);
        assertEquals(app.getString(R.string.sign_pwd_not_same), text(set, R.id.pwd_tips_tv));
        draw(set, 1, 2, 3, 6);
        draw(set, 1, 2, 3, 6);
        assertEquals(app.getString(R.string.set_sign_pwd_success), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        // The setup screen finishes itself, so 我的密码 is opened again to show the new state.
        return Screens.open(new Intent(app, MyPasswordActivity.class));
    }

    @Test
    public void gesturePasswordIsSetChangedAndLogsIn() {
        MyPasswordActivity mine = setGesture();
        // The selected state of set_pwd_btn shows that a gesture is now stored.
        assertTrue(mine.findViewById(R.id.set_pwd_btn).isSelected());

        click(mine, R.id.update_sign_pwd);
        UpdateSignPwdActivity update = Screens.open(Screens.awaitStarted(UpdateSignPwdActivity.class));
        // The change flow first checks the current pattern; 7-8-9-6 is still wrong at this point.
        draw(update, 7, 8, 9, 6);
        assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        draw(update, 1, 2, 3, 6);
        assertEquals(app.getString(R.string.input_sign_pwd), text(update, R.id.pwd_tips_tv));
        // After the old pattern is accepted the new one is drawn twice, entry and confirmation,
        // the same as in setup.
        draw(update, 7, 8, 9, 6);
        draw(update, 7, 8, 9, 6);
        assertEquals(app.getString(R.string.update_sign_pwd_success), ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing());

        LoginActivity login = logOut();
        // After logout the login screen offers the gesture pane with the stored number, so only
        // the pattern is needed.
        assertTrue(login.findViewById(R.id.login_shoushi).isShown());
        assertEquals("13800000000", text(login, R.id.sign_tel_num));
        draw(login, 1, 2, 3, 6);
        assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        draw(login, 7, 8, 9, 6);
        assertEquals(app.getString(R.string.verificate_success), ShadowToast.getTextOfLatestToast());
        Screens.awaitStarted(NewMainActivity.class);
    }

    @Test
    public void fiveWrongPatternsFallBackToThePasswordPaneAndTheGestureCanBeTurnedOff() {
        setGesture();
        LoginActivity login = logOut();
        // Each of the first four wrong patterns shows the remaining tries, 5 - i: 4, 3, 2 and
        // finally 1.
        for (int i = 1; i <= 4; i++) {
            draw(login, 9, 8, 7, 4);
            assertEquals(String.format(app.getString(R.string.pwd_sign_residue_number), 5 - i), text(login, R.id.shengyu_count_tv));
            assertTrue(login.findViewById(R.id.login_shoushi).isShown());
        }
        // The fifth wrong pattern hides the gesture pane and opens the password pane on the phone
        // tab, not the ID card tab.
        draw(login, 9, 8, 7, 4);
        assertFalse(login.findViewById(R.id.login_shoushi).isShown());
        assertTrue(login.findViewById(R.id.login_mima).isShown());
        assertTrue(Accounts.pane(login, PhoneLoginFragment.class).isShown());
        assertFalse(Accounts.pane(login, IDCardLoginFragment.class).isShown());

        // back in with the password, 我的密码 turns the gesture off after the login password
        Accounts.agree(login);
        Accounts.phoneLogin(login, "13800000000", Accounts.PASSWORD);
        Screens.awaitStarted(NewMainActivity.class);
        MyPasswordActivity mine = Screens.open(new Intent(app, MyPasswordActivity.class));
        click(mine, R.id.set_sign_pwd);
        SetSignPwdActivity off = Screens.open(Screens.awaitStarted(SetSignPwdActivity.class));
        // The same entry point opens in turn-off mode when a gesture is stored, and then needs
        // only the login password.
        assertEquals("关闭手势密码", text(off, R.id.tab_context));
        type(off, R.id.num_pwd_edt, Accounts.PASSWORD);
        click(off, R.id.next_btn);
        awaitToast(app.getString(R.string.clean_pwd_sign));
        assertTrue(off.isFinishing());
        // With the gesture removed, the next logout no longer offers the gesture pane.
        assertFalse(logOut().findViewById(R.id.login_shoushi).isShown());
    }
}
