/*
 * Tests the handling of vehicle violations: the bound vehicles list, the violations of one vehicle
 * and the order that paying them makes. vehicleRow and rowOf find a list row by the plate text it
 * shows; VehicleBindTest uses vehicleRow as well. tapViolation and violations work on the pay
 * screen's inner ListView, allowing for its header and footer views. The tests cover totals for a
 * selection and the reused order page, the refusal when the licence points would reach 12, and
 * another person's vehicle, which asks for the relation before an identity check.
 */
package com.fentalix.shtp.activity.illegalhandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.activity.web.WebALiRZActivity;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.widget.MListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Handling and paying vehicle violations: the vehicle list, the violations of one, the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class VehicleIllegalHandleTest {

    /** The row of the handling list that shows the plate. */
    static View vehicleRow(VehicleillegalHandleActivity list, String plate) {
        ListView lv = list.findViewById(R.id.illegal_lv);
        // Polls until the plate's row is laid out, then searches once more; the result is null if
        // no row appeared within 10000 ms.
        Screens.waitFor(() -> rowOf(lv, plate) != null, 10000);
        return rowOf(lv, plate);
    }

    private static View rowOf(ListView lv, String plate) {
        // Only the laid-out children are searched, so a row must be on screen to be found.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView num = lv.getChildAt(i).findViewById(R.id.vehicle_num);
            if (num != null && plate.equals(num.getText().toString())) return lv.getChildAt(i);
        }
        return null;
    }

    /** Taps the n-th violation of the pay list. */
    static void tapViolation(BaseActivity pay, int n) {
        ListView lv = ((MListView) pay.findViewById(R.id.listView)).getRefreshableView();
        // The position is shifted past any header views, and the id passed is n; the view may be
        // null for the list's listener.
        lv.performItemClick(null, n + lv.getHeaderViewsCount(), n);
        Screens.advance(10);
    }

    static int violations(BaseActivity pay) {
        ListView lv = ((MListView) pay.findViewById(R.id.listView)).getRefreshableView();
        // Counts data rows only: an adapter of 5 items with one header and one footer gives 3.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static String text(BaseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Selects two of three violations, checks the totals and the detail dialog, opens the pay
     * page, then checks that a later tap reopens the same order's page.
     */
    @Test
    public void ownVehicleViolationsAreHandledIntoAnOrderAndItsPayPage() throws Exception {
        Flows.logIn(Flows.ZHAO);
        IllegalHandleHomeActivity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IllegalHandleHomeActivity.class));
        home.findViewById(R.id.img1).performClick();
        Flows.awaitOpen(NoticeActivity.class).findViewById(R.id.comfirm_btn).performClick();
        VehicleillegalHandleActivity list = Flows.awaitOpen(VehicleillegalHandleActivity.class);
        View own = vehicleRow(list, "沪D13579");
        // The other person's bound vehicle is listed alongside the user's own.
        assertTrue(Screens.visibleTexts(list).contains("沪E24680"));
        own.performClick();

        VehicleillegalPayActivity pay = Flows.awaitOpen(VehicleillegalPayActivity.class);
        Screens.waitFor(() -> violations(pay) == 3, 10000);
        assertEquals("沪D13579(小型汽车)", text(pay, R.id.tab_context));
        assertEquals("未处理违法：3条", text(pay, R.id.not_handle_num_tv));
        // Violations 0 and 1 together give 2 records, 3 points and a fine of 300.
        tapViolation(pay, 0);
        tapViolation(pay, 1);
        assertEquals("2", text(pay, R.id.illegal_num_tv));
        assertEquals("3", text(pay, R.id.illegal_score_tv));
        assertEquals("300", text(pay, R.id.illegal_money_tv));
        Flows.tap(pay, R.id.pay_btn);
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        // The second dialog holds the order details; its text must show the fine of 300 before
        // payment is confirmed.
        Dialog detail = Flows.awaitDialog();
        assertTrue(Screens.visibleTexts(detail).toString(), Screens.visibleTexts(detail).toString().contains("罚        款：300元"));
        detail.findViewById(R.id.widget_wfcl_pay_confirm).performClick();
        JSONObject web = new JSONObject(Screens.awaitStarted(WebPayActivity.class).getStringExtra(BaseActivity.KEY_JSON));
        assertEquals("违法处理", web.getString("title"));
        String order = web.getString("url");
        assertTrue(order, order.contains("zje=300"));

        // back on the list the two are in the unpaid order; tapping one brings back the same order's page
        pay.onResume();
        // The selection count drops to 0 once the two records have moved into the unpaid order.
        Screens.waitFor(() -> "0".equals(text(pay, R.id.illegal_num_tv)), 10000);
        // Tapping a record of that order starts the pay page again instead of selecting it, with
        // the same URL.
        tapViolation(pay, 1);
        assertEquals(order, new JSONObject(Screens.awaitStarted(WebPayActivity.class).getStringExtra(BaseActivity.KEY_JSON)).getString("url"));
    }

    /**
     * Checks that paying with nothing selected is refused, and that a selection is refused when
     * its points would bring the licence to 12.
     */
    @Test
    public void selectionScoreAndOwnershipRules() {
        // 周八's licence has 10 points: a 3-point violation would reach 12
        Flows.logIn(Flows.ZHOU);
        VehicleillegalHandleActivity list = Screens.open(new Intent(RuntimeEnvironment.getApplication(), VehicleillegalHandleActivity.class));
        vehicleRow(list, "沪G99887").performClick();
        VehicleillegalPayActivity pay = Flows.awaitOpen(VehicleillegalPayActivity.class);
        // This vehicle has exactly one violation, so the list is ready when the count reaches 1.
        Screens.waitFor(() -> violations(pay) == 1, 10000);
        Flows.tap(pay, R.id.pay_btn);
        // The pay button with no selection gives the wfcl_num_0 toast.
        Screens.awaitToast(RuntimeEnvironment.getApplication().getString(R.string.wfcl_num_0));
        pay.findViewById(R.id.check_box).performClick();
        assertEquals("1", text(pay, R.id.illegal_num_tv));
        // Pay was tapped less than a second ago, so the pause lets the button take the next tap.
        Flows.pause();
        Flows.tap(pay, R.id.pay_btn);
        // With 10 points already and 3 more from this violation the total would reach 12, so only
        // 1 more point is allowed.
        Screens.awaitToast("驾驶证已记10分，本次最多还能处理1分的违法");
    }

    /**
     * For another person's vehicle, the first tap asks for the relation and then the identity
     * check; once the relation is kept, the next tap goes straight to the identity dialog.
     */
    @Test
    public void anothersVehicleAsksTheRelationThenIdentity() {
        Flows.logIn(Flows.ZHAO);
        VehicleillegalHandleActivity list = Screens.open(new Intent(RuntimeEnvironment.getApplication(), VehicleillegalHandleActivity.class));
        vehicleRow(list, "沪E24680").performClick();
        Dialog relation = Flows.awaitDialog();
        ((RadioButton) ((ViewGroup) relation.findViewById(R.id.radioGroup)).getChildAt(1)).setChecked(true);
        relation.findViewById(R.id.confirm_btn).performClick();
        Dialog identity = Flows.awaitDialog();
        assertTrue(Screens.visibleTexts(identity).contains(RuntimeEnvironment.getApplication().getString(R.string.other_car_wfcl_rz)));
        identity.findViewById(R.id.widget_common_dialog_confirm).performClick();
        // Confirming the identity dialog starts the web identity screen.
        Screens.awaitStarted(WebALiRZActivity.class);
        // the relation is kept: the next tap goes straight to the identity check
        list.onResume();
        // The row was tapped just before, so the pause lets the no-double-click guard accept the
        // next tap.
        Flows.pause();
        vehicleRow(list, "沪E24680").performClick();
        assertTrue(Screens.visibleTexts(Flows.awaitDialog()).contains(RuntimeEnvironment.getApplication().getString(R.string.other_car_wfcl_rz)));
    }
}
