/*
 * Checks UserCenterActivity for logged-in users: which items show, which screen each item opens,
 * the verification gate for a newly registered user, and the share dialog. UserCentreSupport.logIn
 * returns an intent that the tests either open as the home screen, or copy and retarget to
 * UserCenterActivity to open the centre directly. Started activities are read one by one from
 * Screens.nextStarted, so each check consumes the intent it expects before the next tap.
 */
package com.fentalix.shtp.activity.main;

import static com.fentalix.shtp.activity.main.UserCentreSupport.dialog;
import static com.fentalix.shtp.activity.main.UserCentreSupport.logIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.next;
import static com.fentalix.shtp.activity.main.UserCentreSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.my.MyBindHistoryActivity;
import com.fentalix.shtp.activity.my.MyBindRecordActivity;
import com.fentalix.shtp.activity.my.MyDriverLicenseInfoActivity;
import com.fentalix.shtp.activity.my.MyIlleWfclPayActivity;
import com.fentalix.shtp.activity.my.MyIllegalPayActivity;
import com.fentalix.shtp.activity.my.MyPushMsgActivity;
import com.fentalix.shtp.activity.my.MyRepairActivity;
import com.fentalix.shtp.activity.my.MyVehicleInfoActivity;
import com.fentalix.shtp.activity.my.MyVideoReportActivity;
import com.fentalix.shtp.activity.my.SettingActivity;
import com.fentalix.shtp.activity.my.UploadHeadActivity;
import com.fentalix.shtp.activity.setup.CancelUserActivity;
import com.fentalix.shtp.activity.setup.MyInfoActivity;
import com.fentalix.shtp.activity.web.WebProgTitleActivity;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.util.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The user centre and its items, the verified-only gates, and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * These five items stay hidden until the menu map exists; each is also in the screens map
     * below, where it must then be shown.
     */
    private static final int[] MENU_MAP_ITEMS = {R.id.my_illegal_handle, R.id.my_payment,
            R.id.my_electronic_notification, R.id.my_video_report, R.id.my_repair};

    @Test
    public void homeOpensUserCentreWhoseItemsOpenTheirScreens() {
        Intent homeIntent = logIn("15700000001", UserCentreSupport.PASSWORD);
        // Until the home screen has saved the menu map, the items it governs stay hidden.
        UserCenterActivity early = Screens.open(new Intent(homeIntent).setClassName(homeIntent.getComponent().getPackageName(),
                UserCenterActivity.class.getName()));
        for (int id : MENU_MAP_ITEMS) {
            assertFalse(early.findViewById(id).isShown());
        }

        NewMainActivity home = Screens.open(homeIntent);
        // The wait ends once the menu map stored in shared preferences is non-empty, which the
        // items above depend on.
        UserCentreSupport.await("menu map", () -> !SharedPrefUtil.getString(AppKeyMgr.getMyMenuKey(), "").isEmpty());
        home.findViewById(R.id.ll_usercenter).performClick();
        UserCenterActivity centre = UserCentreSupport.open(UserCenterActivity.class);
        assertTrue(Screens.visibleTexts(centre).contains("冯一"));

        // A LinkedHashMap keeps insertion order, so the items are tapped in the order listed.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.my_head_img, UploadHeadActivity.class);
        screens.put(R.id.my_msg, MyPushMsgActivity.class);
        screens.put(R.id.my_vehicle, MyVehicleInfoActivity.class);
        screens.put(R.id.my_licence, MyDriverLicenseInfoActivity.class);
        screens.put(R.id.my_bind_vehicle, MyBindHistoryActivity.class);
        screens.put(R.id.my_bind_record, MyBindRecordActivity.class);
        screens.put(R.id.my_illegal_handle, MyIlleWfclPayActivity.class);
        screens.put(R.id.my_payment, MyIllegalPayActivity.class);
        screens.put(R.id.my_ebill, WebProgressActivity.class);
        screens.put(R.id.my_electronic_notification, WebProgTitleActivity.class);
        screens.put(R.id.my_video_report, MyVideoReportActivity.class);
        screens.put(R.id.my_repair, MyRepairActivity.class);
        screens.put(R.id.my_setting, SettingActivity.class);
        for (Map.Entry<Integer, Class<?>> entry : screens.entrySet()) {
            View item = centre.findViewById(entry.getKey());
            assertTrue(item.isShown());
            item.performClick();
            // Each tap's intent is taken off the queue here, so the next item's check sees only
            // its own screen.
            Intent opened = Screens.nextStarted();
            assertEquals(entry.getValue().getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void verifiedOnlyItemsSendOthersToAuthentication() {
        // A freshly registered user has not been verified, so each gated item asks before going
        // on.
        Intent homeIntent = logIn(UserCentreSupport.register(), UserCentreSupport.PASSWORD);
        UserCenterActivity centre = Screens.open(new Intent(homeIntent).setClassName(homeIntent.getComponent().getPackageName(),
                UserCenterActivity.class.getName()));
        // Settings is opened from the centre so that its cancel-account item can be checked the
        // same way as the centre's items.
        SettingActivity settings = Screens.open(new Intent(centre, SettingActivity.class));
        View[] gates = {centre.findViewById(R.id.my_vehicle), centre.findViewById(R.id.my_licence),
                settings.findViewById(R.id.cancel_user)};
        for (View gate : gates) {
            gate.performClick();
            Dialog ask = dialog();
            assertEquals("该功能需要进行实人认证，是否继续？",
                    ((TextView) ask.findViewById(R.id.widget_common_dialog_content)).getText().toString());
            // Nothing starts until the question is confirmed; confirming starts MyInfoActivity.
            assertEquals(null, Screens.nextStarted());
            ask.findViewById(R.id.widget_common_dialog_confirm).performClick();
            assertEquals(MyInfoActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void shareOffersFourPlatformsAndReportsTheFailure() {
        Intent homeIntent = logIn("15700000001", UserCentreSupport.PASSWORD);
        UserCenterActivity centre = Screens.open(new Intent(homeIntent).setClassName(homeIntent.getComponent().getPackageName(),
                UserCenterActivity.class.getName()));
        TextView share = centre.findViewById(R.id.tab_right_text);
        assertEquals("分享", share.getText().toString());
        // All four platforms are tried the same way. The toast is reset so waitToast sees only
        // this round's toast, and choosing a platform closes the dialog and ends in the failure
        // toast.
        for (int platform : new int[]{R.id.ll_dialog_qq, R.id.ll_dialog_wechat, R.id.ll_dialog_friendquan, R.id.ll_dialog_wb}) {
            org.robolectric.shadows.ShadowToast.reset();
            share.performClick();
            Dialog choose = dialog();
            assertTrue(choose.findViewById(R.id.tv_dialog_text).isShown());
            choose.findViewById(platform).performClick();
            assertFalse(choose.isShowing());
            waitToast("分享失败");
        }
    }
}
