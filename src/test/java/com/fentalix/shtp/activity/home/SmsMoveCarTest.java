/*
 * Covers the move-car flow: a notice leads to the move screen, which fills the car's position from
 * the device location and counts daily notices. A confirmed SMS or phone notice opens the result
 * screen, which re-enables notify-again once enough time has passed and ends the move with
 * feedback. The second test walks the plate checks, the daily limit of three and the plate
 * history. standOnCaoxiRoad runs before each test, so both see the same position.
 */
package com.fentalix.shtp.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.illegalhandle.Flows;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Move a car: notify the owner of a blocking car by SMS or phone, wait, end the move with feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SmsMoveCarTest {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The device stands on 漕溪北路 (a place of the location stand-in's table). */
    @Before
    public void standOnCaoxiRoad() {
        // The GPS provider is enabled and given a last known fix, which the move screen reads for
        // its position.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.1946);
        here.setLongitude(121.4366);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The move-car screen as its notice leads to it, once its position and today's count have come. */
    private static SmsMoveCarActivity openMoveCar() {
        NoticeActivity notice = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)
                .putExtra(BaseActivity.KEY_BUNDLE_FLAGS, "move_car"));
        notice.findViewById(R.id.comfirm_btn).performClick();
        SmsMoveCarActivity move = Flows.awaitOpen(SmsMoveCarActivity.class);
        // The position field fills once location and lookup finish; waiting on it waits for the
        // screen to be ready.
        assertTrue(Screens.waitFor(() -> "漕溪北路".equals(text(move, R.id.car_position_edt)), 10000));
        return move;
    }

    private static String text(BaseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the plate, taps the button and confirms; the toast the move ends with. */
    private static void notify(SmsMoveCarActivity move, String plate, int button, String confirmText) {
        Flows.type(move, R.id.plate_num_edt, plate);
        Flows.tap(move, button);
        Dialog confirm = Flows.awaitDialog();
        // All dialog texts joined into one string, also used as the failure message.
        assertTrue(Screens.visibleTexts(confirm).toString(), Screens.visibleTexts(confirm).toString().contains(confirmText));
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
    }

    @Test
    public void ownerIsNotifiedBySmsAndTheMoveEndsWithFeedback() {
        Flows.logIn(Flows.SUN);
        SmsMoveCarActivity move = openMoveCar();
        Flows.tap(move, R.id.car_position_edt);
        Dialog places = Flows.awaitDialog();
        ListView list = places.findViewById(R.id.dialog_listView);
        // Picks the first place in the list, which keeps the position already shown.
        list.performItemClick(null, 0, 0);
        assertEquals("漕溪北路", text(move, R.id.car_position_edt));
        // The lower-case plate is shown upper-cased with 沪 prefix; three notices remain today.
        notify(move, "h10101", R.id.message_btn, "将以短信方式通知号牌为沪H10101的车主挪车，今日还可使用3次");
        Screens.awaitToast("已通过短信通知车主");
        SmsMoveResultActivity result = Flows.awaitOpen(SmsMoveResultActivity.class);
        // The move screen finishes once the result screen opens.
        assertTrue(move.isFinishing());
        assertEquals(String.format(string(R.string.notice_owner_success), "沪H10101"), text(result, R.id.send_tips));
        // Notify-again starts disabled right after a notice.
        assertFalse(result.findViewById(R.id.notify_again_btn).isEnabled());

        // back on the screen nine minutes later, the owner can be notified again
        result.onPause();
        SharedPrefUtil.putLong(SharedPrefUtil.getMoveCarStartTimeKey(), System.currentTimeMillis() - 9 * 60 * 1000);
        result.onResume();
        assertTrue(result.findViewById(R.id.notify_again_btn).isEnabled());
        Flows.tap(result, R.id.notify_again_btn);
        // The second notice uses up one more of the day's count, leaving two.
        assertTrue(Screens.visibleTexts(Flows.awaitDialog()).toString().contains("今日还可使用2次"));
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        Screens.awaitToast("已通过短信通知车主");

        Flows.tap(result, R.id.over_move_btn);
        Dialog feedback = Flows.awaitDialog();
        ((RadioButton) feedback.findViewById(R.id.owner_not_rbn)).setChecked(true);
        feedback.findViewById(R.id.confirm_btn).performClick();
        Screens.awaitToast(string(R.string.over_move_success));
        assertTrue(result.isFinishing());
    }

    @Test
    public void plateOwnerAndDailyCountChecks() {
        Flows.logIn(Flows.ZHOU);
        SmsMoveCarActivity move = openMoveCar();
        Flows.tap(move, R.id.message_btn);
        // An empty plate is refused before any dialog.
        Screens.awaitToast(string(R.string.plate_cannot_empty));
        Flows.type(move, R.id.plate_num_edt, "H101");
        Flows.tap(move, R.id.message_btn);
        // "H101" is too short and refused before any dialog.
        Screens.awaitToast(string(R.string.plate_num_error));
        notify(move, "G99887", R.id.voice_btn, "将以电话方式通知");
        // G99887 belongs to this account, so the server refuses to notify it.
        Screens.awaitToast("不能通知本人名下的车辆");
        notify(move, "H00000", R.id.message_btn, "短信");
        // H00000 has no owner record on the server.
        Screens.awaitToast("未查询到该车辆的车主信息");

        // three notices a day: then the count runs out
        for (int i = 0; i < 3; i++) {
            notify(move, "H10101", R.id.voice_btn, "电话");
            Screens.awaitToast("已通过电话通知车主");
            Screens.awaitStarted(SmsMoveResultActivity.class);
            // Each success opens the result screen, so the move screen is reopened for the next
            // round.
            move = openMoveCar();
        }
        // the plate notified before comes back from the history
        Flows.tap(move, R.id.iv_history);
        ListView history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_locals);
        // Three notices of the same plate leave one history entry.
        assertEquals(1, history.getCount());
        history.performItemClick(null, 0, 0);
        // The history entry fills the plate without the 沪 prefix.
        assertEquals("H10101", text(move, R.id.plate_num_edt));
        Flows.tap(move, R.id.message_btn);
        // A fourth notice today is refused.
        Screens.awaitToast(string(R.string.reach_move_car_max_num));
    }
}
