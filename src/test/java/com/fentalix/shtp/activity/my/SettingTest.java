/*
 * Drives the settings screen end to end under Robolectric after a login. Each test goes through
 * openSettings, which reaches the settings screen the way a user does: from the user centre's
 * settings entry. The tests then check cache clearing, the version history and about pages, and
 * log-out.
 */
package com.fentalix.shtp.activity.my;

import static com.fentalix.shtp.activity.main.UserCentreSupport.PASSWORD;
import static com.fentalix.shtp.activity.main.UserCentreSupport.await;
import static com.fentalix.shtp.activity.main.UserCentreSupport.dialog;
import static com.fentalix.shtp.activity.main.UserCentreSupport.logIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.mark;
import static com.fentalix.shtp.activity.main.UserCentreSupport.next;
import static com.fentalix.shtp.activity.main.UserCentreSupport.open;
import static com.fentalix.shtp.activity.main.UserCentreSupport.requested;
import static com.fentalix.shtp.activity.main.UserCentreSupport.rows;
import static com.fentalix.shtp.activity.main.UserCentreSupport.text;
import static com.fentalix.shtp.activity.main.UserCentreSupport.texts;
import static com.fentalix.shtp.activity.main.UserCentreSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.main.UserCenterActivity;
import com.fentalix.shtp.activity.setup.AboutActivity;
import com.fentalix.shtp.activity.setup.VersionFuncActivity;
import com.fentalix.shtp.activity.setup.VersionFuncDetailActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Settings: clear the cache, version history, about, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Builds the user-centre intent from the home intent's package, so it resolves inside the app
     * under test, then taps the settings entry and takes the settings screen that the tap started.
     */
    private SettingActivity openSettings() {
        Intent home = logIn("15700000001", PASSWORD);
        UserCenterActivity centre = Screens.open(new Intent(home).setClassName(home.getComponent().getPackageName(),
                UserCenterActivity.class.getName()));
        centre.findViewById(R.id.my_setting).performClick();
        return open(SettingActivity.class);
    }

    @Test
    public void cacheSizeIsConfirmedThenCleared() throws Exception {
        SettingActivity settings = openSettings();
        // Empties the app cache and the video folder first, so the first tap on clear finds
        // nothing and shows the no-cache toast instead of a dialog.
        FileUtil.clearAllCache(settings);
        FileUtil.deleteOnlyFiles(FileUtil.getVideoFile());
        settings.findViewById(R.id.clear).performClick();
        waitToast("暂无缓存");

        // The two writes total 2048 + 1024 = 3072 bytes, which is 3.00KB, so the dialog's figure
        // counts both the cache dir and the video folder.
        File cached = new File(settings.getCacheDir(), "page.bin");
        Files.write(cached.toPath(), new byte[2048]);
        File video = new File(FileUtil.getVideoFile(), "clip.mp4");
        Files.write(video.toPath(), new byte[1024]);
        settings.findViewById(R.id.clear).performClick();
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals("当前缓存3.00KB，确定要清除吗？", shadowOf(ask).getMessage().toString());
        // The negative button must leave the files alone, and the cached file still existing
        // proves it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(cached.exists());

        // A fresh tap is needed because the first dialog was dismissed; the positive button then
        // deletes from both locations.
        settings.findViewById(R.id.clear).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("缓存已清除");
        assertFalse(cached.exists());
        assertFalse(video.exists());
    }

    @Test
    public void versionHistoryOpensItsDetailAndAboutShowsTheVersion() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.function).performClick();
        VersionFuncActivity versions = open(VersionFuncActivity.class);
        ListView list = versions.findViewById(R.id.xListView);
        // The version list fills asynchronously, so the test waits for both rows before it reads
        // the first one.
        await("versions", () -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("4.5.1", "2024-04-01"), texts(rows(list).get(0)));
        list.performItemClick(rows(list).get(0), 0, 0);
        VersionFuncDetailActivity detail = open(VersionFuncDetailActivity.class);
        assertEquals("新增电子证照；首页支持自定义我的应用。", text(detail, R.id.notice_content));

        // The about screen shows the same version as the first history row, with a leading "V".
        settings.findViewById(R.id.about).performClick();
        assertEquals("V4.5.1", text(open(AboutActivity.class), R.id.about_version));
    }

    @Test
    public void logOutReleasesThePushIdClearsTheSessionAndReturnsToLogin() {
        SettingActivity settings = openSettings();
        // Taken before the tap and passed to requested later, so the push-config check is tied to
        // the log-out and not to earlier traffic.
        int mark = mark();
        settings.findViewById(R.id.exit_app).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(UserManager.getInstance().userIsLogined());
        assertTrue(settings.isFinishing());
        // The push-config request is awaited, not asserted at once, because the screen has already
        // moved to login by the time it is sent.
        await("push id released", () -> requested("updateJPushConfig", mark));
    }
}
