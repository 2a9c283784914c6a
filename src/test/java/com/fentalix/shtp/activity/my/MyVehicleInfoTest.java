/*
 * Exercises the vehicle screen reached from the user centre. openVehicles logs in, opens the
 * centre, taps the vehicle entry and waits until the list has more than two rows, and row finds a
 * row by any text it contains. One test checks expiry dates and their colours, the electronic
 * licence screen, a policy image dialog and the message dialog for a vehicle without a policy. The
 * other test cancels and then confirms unbinding another person's vehicle, then reopens the screen
 * to show the server no longer returns it.
 */
package com.fentalix.shtp.activity.my;

import static com.fentalix.shtp.activity.main.UserCentreSupport.PASSWORD;
import static com.fentalix.shtp.activity.main.UserCentreSupport.await;
import static com.fentalix.shtp.activity.main.UserCentreSupport.dialog;
import static com.fentalix.shtp.activity.main.UserCentreSupport.logIn;
import static com.fentalix.shtp.activity.main.UserCentreSupport.open;
import static com.fentalix.shtp.activity.main.UserCentreSupport.rows;
import static com.fentalix.shtp.activity.main.UserCentreSupport.texts;
import static com.fentalix.shtp.activity.main.UserCentreSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** My vehicles, their electronic licence and policy images, unbinding another's vehicle. */
@RunWith(RobolectricTestRunner.class)
public class MyVehicleInfoTest {

    private MyVehicleInfoActivity openVehicles() {
        Intent home = logIn("15700000001", PASSWORD);
        // Copies the login Intent, extras included, and only replaces its component with
        // UserCenterActivity in the same package.
        UserCenterActivity centre = Screens.open(new Intent(home).setClassName(home.getComponent().getPackageName(),
                UserCenterActivity.class.getName()));
        centre.findViewById(R.id.my_vehicle).performClick();
        MyVehicleInfoActivity vehicles = open(MyVehicleInfoActivity.class);
        ListView list = vehicles.findViewById(R.id.vehicle_lv);
        // The list also holds heading rows (the first row's first text is the own-vehicles label),
        // so the count includes them.
        await("vehicles", () -> list.getAdapter().getCount() > 2);
        return vehicles;
    }

    /**
     * Returns the first row whose texts contain the plate, or null when none does; the unbinding
     * test relies on that null to prove a row is gone.
     */
    private static View row(ListView list, String plate) {
        for (View row : rows(list)) {
            if (texts(row).contains(plate)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void ownVehiclesShowExpiryLicenceAndPolicies() {
        MyVehicleInfoActivity vehicles = openVehicles();
        ListView list = vehicles.findViewById(R.id.vehicle_lv);
        assertEquals("本人车辆", texts(rows(list).get(0)).get(0));
        View local = row(list, "沪C24680");
        View other = row(list, "浙A13579");
        TextView localExpiry = local.findViewById(R.id.vehicle_time_tv);
        TextView otherExpiry = other.findViewById(R.id.vehicle_time_tv);
        // The two expiry dates get different colours: black for this vehicle, red for the other
        // vehicle's date below.
        assertEquals("2030-06-30", localExpiry.getText().toString());
        assertEquals(vehicles.getResources().getColor(R.color.black), localExpiry.getCurrentTextColor());
        assertEquals("2024-08-31", otherExpiry.getText().toString());
        assertEquals(vehicles.getResources().getColor(R.color.red), otherExpiry.getCurrentTextColor());
        // The licence area is shown for the local vehicle and hidden with GONE for the other one.
        assertEquals(View.VISIBLE, local.findViewById(R.id.rl_show_driving_license).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.rl_show_driving_license).getVisibility());

        local.findViewById(R.id.show_driving_license_btn).performClick();
        MyElectronicDrivingLicenseActivity licence = open(MyElectronicDrivingLicenseActivity.class);
        assertEquals("号牌号码：沪C24680", ((TextView) licence.findViewById(R.id.tv_driving_code)).getText().toString());
        // The cast fails unless the image view holds a BitmapDrawable, and the decoded bitmap must
        // be non-null.
        assertNotNull(((BitmapDrawable) ((ImageView) licence.findViewById(R.id.iv_driving_licence_pic)).getDrawable()).getBitmap());

        local.findViewById(R.id.show_electronic_policy_sign_btn).performClick();
        Dialog policy = dialog();
        assertNotNull(((BitmapDrawable) ((ImageView) policy.findViewById(R.id.iv_image)).getDrawable()).getBitmap());
        policy.dismiss();

        // A vehicle without a policy: one dialog with the server's message.
        int shown = ShadowDialog.getShownDialogs().size();
        other.findViewById(R.id.show_ecompulsory_insurance_sign_btn).performClick();
        // Waits until more than one dialog beyond the baseline has shown. The clock is then
        // advanced so that a third dialog would break the exact count below.
        await("no policy", () -> ShadowDialog.getShownDialogs().size() > shown + 1);
        Screens.advance(100);
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size()); // the loading indicator and the message
        assertEquals("未查询到该车辆的电子保单", org.robolectric.Shadows.shadowOf((AlertDialog) dialog()).getMessage());
    }

    @Test
    public void anotherPersonsVehicleIsUnboundAfterConfirmation() {
        MyVehicleInfoActivity vehicles = openVehicles();
        ListView list = vehicles.findViewById(R.id.vehicle_lv);
        // The other-persons heading sits second to last, so one vehicle row follows it, and row
        // finds that vehicle by plate.
        assertTrue(texts(rows(list).get(rows(list).size() - 2)).contains("他人车辆"));
        View borrowed = row(list, "沪D11223");
        // INVISIBLE rather than GONE, so the policy area still takes its space in the row.
        assertEquals(View.INVISIBLE, borrowed.findViewById(R.id.rl_electronic_policy).getVisibility());

        borrowed.findViewById(R.id.vehicle_unbind_btn).performClick();
        Dialog ask = dialog();
        assertEquals("确定解除该车辆的绑定吗？", ((TextView) ask.findViewById(R.id.widget_common_dialog_content)).getText().toString());
        // Cancel keeps the binding; the 500 ms advance gives any request time to run before the
        // row is checked again.
        ask.findViewById(R.id.widget_common_dialog_cancel).performClick();
        Screens.advance(500);
        assertNotNull(row(list, "沪D11223"));

        borrowed.findViewById(R.id.vehicle_unbind_btn).performClick();
        // Confirming removes the row, and three rows remain, headings included.
        dialog().findViewById(R.id.widget_common_dialog_confirm).performClick();
        waitToast("解除绑定成功");
        List<View> left = rows(list);
        assertEquals(null, row(list, "沪D11223"));
        assertEquals(3, left.size());

        // The screen opened anew asks the server again: the binding is gone there too.
        MyVehicleInfoActivity again = org.robolectric.Robolectric.buildActivity(MyVehicleInfoActivity.class).setup().get();
        ListView againList = again.findViewById(R.id.vehicle_lv);
        await("vehicles", () -> againList.getAdapter().getCount() > 2);
        assertEquals(null, row(againList, "沪D11223"));
    }
}
