/*
 * Tests the pay screens for non-motor and pedestrian violations, reached from a home screen
 * through NoticeActivity after a login. Rows of the pay list are found by their date text, and a
 * photo check opens the record's picture screen first. A tap on a row selects its record, and the
 * pay button then leads through a chain of dialogs to a started web screen. That screen's JSON
 * extra is checked for its title and for a URL that carries the shown total. After onResume, the
 * first test checks that the paid-for record is bound to its unpaid order and that a second tap
 * reopens the same URL.
 */
package com.fentalix.shtp.activity.illegalhandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.widget.MListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pedestrian and non-motor violations: the list, the photos, one selected record, its order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PedestrianIllegalTest {
    /**
     * Violation times of the two records these tests select; a row is matched when its date text
     * equals one of them exactly.
     */
    private static final String WALK = "2024-04-08 12:20:00", CYCLE = "2024-04-15 18:05:00";

    /** The row of the list with the violation time. */
    private static View row(BaseActivity pay, String wfsj) {
        // MListView wraps the real ListView; getRefreshableView gives the inner list whose
        // children are the rows.
        ListView lv = ((MListView) pay.findViewById(R.id.listView)).getRefreshableView();
        // A one-element array lets the lambda store the match, because a lambda may only capture
        // effectively final locals.
        View[] found = new View[1];
        Screens.waitFor(() -> {
            // getChildCount covers only the rows the list has laid out, so a row scrolled off
            // screen is not found.
            for (int i = 0; i < lv.getChildCount(); i++) {
                TextView date = lv.getChildAt(i).findViewById(R.id.illegal_date);
                // There is no break, so if two rows show the same time the last one laid out wins.
                if (date != null && wfsj.equals(date.getText().toString())) found[0] = lv.getChildAt(i);
            }
            // The predicate keeps polling until the list has loaded and drawn the row, for up to
            // 10000 ms.
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /** Taps the photo of the violation and checks the photo screen shows the server's two pictures. */
    private static void seePhotos(BaseActivity pay, String wfsj, Class<? extends BaseActivity> screen) {
        // The tap goes to the row's own image view, not to the row, so it opens photos instead of
        // selecting the record.
        row(pay, wfsj).findViewById(R.id.illegal_img).performClick();
        BaseActivity photos = Flows.awaitOpen(screen);
        com.veinhorn.scrollgalleryview.ScrollGalleryView gallery = photos.findViewById(R.id.scroll_gallery_view);
        // Child 1 of the gallery is a HorizontalScrollView; its first child holds one view per
        // picture, so a count of 2 means both pictures were added.
        assertTrue(Screens.waitFor(() -> ((android.view.ViewGroup) ((android.widget.HorizontalScrollView) gallery.getChildAt(1)).getChildAt(0)).getChildCount() == 2, 10000));
    }

    private static void tapRow(BaseActivity pay, String wfsj) {
        ListView lv = ((MListView) pay.findViewById(R.id.listView)).getRefreshableView();
        View row = row(pay, wfsj);
        // getPositionForView returns the adapter position, which already counts any header views,
        // so performItemClick receives the same position a real tap would.
        int position = lv.getPositionForView(row);
        lv.performItemClick(row, position, position);
        // Advancing the main looper by 10 ms runs the work the click posted before the next
        // assertion.
        Screens.advance(10);
    }

    /**
     * Covers the non-motor path: a record that can't be paid gives a toast, a payable one totals
     * 20 and opens the bank page, and the reopened order reuses that page.
     */
    @Test
    public void nonMotorViolationIsHandledThroughTheBankPage() throws Exception {
        Flows.logIn(Flows.ZHAO);
        IllegalHandleActivity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IllegalHandleActivity.class));
        home.findViewById(R.id.img_query_bo).performClick();
        Flows.awaitOpen(NoticeActivity.class).findViewById(R.id.comfirm_btn).performClick();
        NonVehicleillegalPayActivity pay = Flows.awaitOpen(NonVehicleillegalPayActivity.class);
        seePhotos(pay, WALK, NonVehIllegalImgShowActivity.class);
        pay.onResume(); // back from the photos: the list is kept as it was

        // This record is not selectable: the tap must only bring the tips_vehicle_pay_zt_1 toast
        // and leave the selection empty.
        tapRow(pay, "2024-01-09 08:30:00");
        Screens.awaitToast(RuntimeEnvironment.getApplication().getString(R.string.tips_vehicle_pay_zt_1));
        tapRow(pay, WALK);
        // With only the WALK record selected, the total is its fine of 20.
        assertEquals("20", ((TextView) pay.findViewById(R.id.illegal_money_tv)).getText().toString());
        Flows.tap(pay, R.id.pay_btn);
        // Four dialogs follow in this order; each tapInDialog waits for the newest showing dialog
        // that is not the loading one.
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        Flows.tapInDialog(R.id.widget_wfcl_pay_confirm);
        Flows.tapInDialog(R.id.widget_bank_pay_guide_confirm);
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        // The web screen receives its parameters as a JSON string under KEY_JSON, from which the
        // title and URL are read.
        JSONObject web = new JSONObject(Screens.awaitStarted(WebProgressActivity.class).getStringExtra(BaseActivity.KEY_JSON));
        assertEquals("支付", web.getString("title"));
        String bank = web.getString("url");
        assertTrue(bank, bank.startsWith("http://bank.example/") && bank.contains("zje=20"));

        // the record now waits in its unpaid order: a tap offers that order's bank page again
        pay.onResume();
        // A hidden checkbox marks the record as tied to an order; the test polls because the list
        // reloads after onResume.
        Screens.waitFor(() -> row(pay, WALK).findViewById(R.id.checkbox).getVisibility() == View.GONE, 10000);
        tapRow(pay, WALK);
        assertTrue(Screens.visibleTexts(Flows.awaitDialog()).toString().contains("未完成的订单"));
        // The payment-confirm dialog from the first pass is absent here: the order already exists.
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        Flows.tapInDialog(R.id.widget_bank_pay_guide_confirm);
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        // An identical URL shows that the existing order was reused instead of a new one being
        // made.
        assertEquals(bank, new JSONObject(Screens.awaitStarted(WebProgressActivity.class).getStringExtra(BaseActivity.KEY_JSON)).getString("url"));
    }

    /**
     * Covers the pedestrian path: a fine of 50 opens WebPayActivity after two dialogs, with no
     * bank guide step.
     */
    @Test
    public void pedestrianViolationOrderOpensItsPayPage() throws Exception {
        Flows.logIn(Flows.ZHAO);
        IllegalHandleHomeActivity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IllegalHandleHomeActivity.class));
        home.findViewById(R.id.img2).performClick();
        Flows.awaitOpen(NoticeActivity.class).findViewById(R.id.comfirm_btn).performClick();
        PedestrianIllegalPayActivity pay = Flows.awaitOpen(PedestrianIllegalPayActivity.class);
        seePhotos(pay, CYCLE, PedestrianIllegalImgShowActivity.class);
        tapRow(pay, CYCLE);
        assertEquals("50", ((TextView) pay.findViewById(R.id.illegal_money_tv)).getText().toString());
        Flows.tap(pay, R.id.pay_btn);
        Flows.tapInDialog(R.id.widget_common_dialog_confirm);
        Flows.tapInDialog(R.id.widget_wfcl_pay_confirm);
        JSONObject web = new JSONObject(Screens.awaitStarted(WebPayActivity.class).getStringExtra(BaseActivity.KEY_JSON));
        assertEquals("违法处理", web.getString("title"));
        assertTrue(web.getString("url").contains("zje=50"));
    }
}
