/*
 * Checks the chain of dialogs that follows a phone login, and the checks that run again when the
 * home screen comes back from the background. Each test logs in from the login screen, then builds
 * the started NewMainActivity with Robolectric so the test can drive its lifecycle. It answers
 * each dialog, found by its text through awaitDialog, before it awaits the next, so the order is
 * part of what is tested. A first login shows new features, then the notice, then the
 * gesture-password offer, then the video reminder. Ticking "don't show again" hides the first two
 * on the next login. Other tests cover several accounts on one ID, update dialogs, disabled
 * notifications, and a stored session on a version that is too old.
 */
package com.fentalix.shtp.activity.login;

import static com.fentalix.shtp.activity.login.Accounts.awaitDialog;
import static com.fentalix.shtp.Screens.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.activity.my.MyVideoReportActivity;
import com.fentalix.shtp.activity.setup.SetSignPwdActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.widget.ComRadioGroupDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The checks after logging in (LoginSuccessDialogMgr) and after coming back from the background. */
@RunWith(RobolectricTestRunner.class)
public class PostLoginChecksTest {
    /**
     * Dialogs are matched on this exact text, so any change to the wording breaks the tests that
     * await it.
     */
    private static final String REMINDER = "您有1条行车记录仪视频尚未提交举报，是否现在去处理？";
    private Application app;

    @Before
    public void setUp() {
        Screens.startServer();
        Accounts.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Rewrites the installed package's versionName, so version checks that run after this call see
     * the given value.
     */
    private void setVersion(String version) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = version;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Logs in from the login screen and starts the home screen it opens, keeping its lifecycle at hand. */
    private ActivityController<NewMainActivity> logIn(String phone) {
        // The login screen's own start of the home screen is only captured as an intent.
        // buildActivity(...).setup() then creates, starts and resumes a real instance from it,
        // whose lifecycle the caller can drive further.
        LoginActivity login = Accounts.openLogin();
        Accounts.agree(login);
        Accounts.phoneLogin(login, phone, Accounts.PASSWORD);
        Intent main = Screens.awaitStarted(NewMainActivity.class);
        return Robolectric.buildActivity(NewMainActivity.class, main).setup();
    }

    /** Ticks a check dialog's "don't show again" and closes it. */
    private static void tickAndClose(Dialog dialog) {
        ((CheckBox) dialog.findViewById(R.id.not_show_chk)).setChecked(true);
        // The box is checked before confirm is pressed, so the dialog closes with the tick set.
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void firstLoginWalksThroughTheDialogsAndTheNextOneOnlyRemindsOfTheVideo() {
        // 13500000003 gets every dialog on its first login. Awaiting a later dialog before
        // answering the current one would fail.
        logIn("13500000003");
        tickAndClose(awaitDialog(app.getString(R.string.dialog_new_features)));
        tickAndClose(awaitDialog("公    告"));
        AlertDialog gesture = (AlertDialog) awaitDialog(app.getString(R.string.tips_set_sign_pwd));
        // Accepting the gesture-password offer opens SetSignPwdActivity with key_json set to the
        // text "true".
        gesture.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent set = Screens.awaitStarted(SetSignPwdActivity.class);
        assertEquals("true", set.getStringExtra("key_json"));
        Dialog reminder = awaitDialog(REMINDER);
        reminder.findViewById(R.id.widget_common_dialog_confirm).performClick();
        Screens.awaitStarted(MyVideoReportActivity.class);

        // Shown dialogs and the session are cleared, so the second login is judged on its own.
        ShadowDialog.reset();
        Accounts.reset();
        logIn("13500000003");
        awaitDialog(REMINDER);
        // The shown dialogs must be a one-element list holding the reminder's texts, so any other
        // dialog shown on this login fails the test.
        assertEquals(Collections.singletonList(Screens.visibleTexts(ShadowDialog.getLatestDialog())), Accounts.shownDialogs());
    }

    @Test
    public void severalAccountsOnOneIdKeepOneAndCancelTheOthersBySms() {
        // Logging in as 13500000001 must bring up a choice that lists both 13500000001 and
        // 13500000002.
        logIn("13500000001");
        ComRadioGroupDialog<?> choose = (ComRadioGroupDialog<?>) awaitDialog(app.getString(R.string.tips_mul_account));
        assertTrue(Screens.visibleTexts(choose).containsAll(java.util.Arrays.asList("13500000001", "13500000002")));
        // Confirming with no row chosen only shows a toast asking for a choice.
        choose.findViewById(R.id.confirm).performClick();
        assertEquals("请选择保留的手机号", ShadowToast.getTextOfLatestToast());
        ListView list = choose.findViewById(R.id.listView);
        // Clicks the first row, then calls Screens.advance(100) before its checkbox is read as
        // checked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.advance(100);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        // Keeping 13500000001 then leads through three dialogs: confirm the kept number, enter the
        // SMS code sent to it, and confirm deleting the others once more.
        choose.findViewById(R.id.confirm).performClick();

        awaitDialog(String.format(app.getString(R.string.save_account), "13500000001"))
                .findViewById(R.id.widget_common_dialog_confirm).performClick();
        Dialog sms = awaitDialog(String.format(app.getString(R.string.input_receive_code), "13500000001"));
        awaitToast("验证码已发送");
        // View.findViewById also matches the view's own id, so passing the code field itself as
        // the root works.
        Accounts.type(sms.findViewById(R.id.code_edt), R.id.code_edt, Screens.smsCode("13500000001"));
        sms.findViewById(R.id.confirm).performClick();
        awaitDialog(String.format(app.getString(R.string.delete_other_account_again), "13500000001"))
                .findViewById(R.id.widget_common_dialog_confirm).performClick();
        // Afterwards the session ends, the login screen starts, and the other number can no longer
        // log in.
        awaitToast("已注销其他1个账号，请重新登录");
        Screens.awaitStarted(LoginActivity.class);
        assertFalse(UserManager.getInstance().userIsLogined());

        LoginActivity login = Accounts.openLogin();
        Accounts.agree(login);
        Accounts.phoneLogin(login, "13500000002", Accounts.PASSWORD);
        awaitToast("用户名或密码错误");
    }

    @Test
    public void updatesNotificationsAndTheReturnFromTheBackground() throws Exception {
        // an older app may go on after the optional update dialog
        setVersion("4.4.0");
        // Version 4.4.0 gets the optional update dialog, and notifications are switched off so
        // that the notification prompt shows later in the chain.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        ActivityController<NewMainActivity> main = logIn("13500000003");
        // Declining the update lets the chain continue to the notice and the gesture offer.
        awaitDialog(app.getString(R.string.dialog_isupdate_normal))
                .findViewById(R.id.widget_common_dialog_cancel).performClick();
        awaitDialog("公    告").findViewById(R.id.confirm_btn).performClick();
        ((AlertDialog) awaitDialog(app.getString(R.string.tips_set_sign_pwd)))
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.advance(100);
        // Declining the gesture offer must show the tips_sign_pwd_position toast.
        assertEquals(app.getString(R.string.tips_sign_pwd_position), ShadowToast.getTextOfLatestToast());
        // notifications are off: the app offers the system's settings
        Dialog notice = awaitDialog(app.getString(R.string.acct_notice_btn_on));
        notice.findViewById(R.id.btn_on).performClick();
        // The button starts the system's app notification settings action.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", Screens.nextStarted().getAction());

        // back from the background: the notice shows again (not ticked), the new-features text does not
        ShadowDialog.reset();
        // The process is reported as cached while the screen pauses and stops, then as foreground
        // while it restarts and resumes, so the screen sees a return from the background.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        main.pause().stop();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        main.restart().resume();
        // The notice shows again because its box was not ticked in this test, and the reminder
        // follows it.
        awaitDialog("公    告").findViewById(R.id.confirm_btn).performClick();
        awaitDialog(REMINDER);
    }

    @Test
    public void aStoredSessionOnAnAppBelowTheMinimumVersionIsLoggedOutForTheUpdate() throws Exception {
        // A new account logs in on the current version and keeps its session. The version is then
        // lowered to 3.9.0 before the home screen opens again.
        logIn(Accounts.register(Accounts.PASSWORD));
        setVersion("3.9.0");
        ShadowDialog.reset();
        Screens.open(new Intent(app, NewMainActivity.class));
        awaitDialog(app.getString(R.string.dialog_isupdate_force))
                .findViewById(R.id.widget_common_dialog_confirm).performClick();
        assertFalse(UserManager.getInstance().userIsLogined());
        List<String> started = new ArrayList<>();
        // Every started intent is collected, as its class name or as its action and data, because
        // the download intent has no component.
        for (Intent i = Screens.nextStarted(); i != null; i = Screens.nextStarted()) {
            started.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString());
        }
        // Both the login screen and the VIEW intent for the download address must be among the
        // started intents.
        assertTrue(started.toString(), started.contains(LoginActivity.class.getName()));
        assertTrue(started.toString(), started.contains(Intent.ACTION_VIEW + " http://download.example/app"));
    }
}
