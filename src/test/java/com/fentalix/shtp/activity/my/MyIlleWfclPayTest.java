/*
 * Reaches the violation-handling order screen through the home screen and the user centre, then
 * checks the finished tab and the unfinished tab. Each tab is a fragment with its own list and a
 * flag argument naming its order state. The count label follows the selected tab, and finished
 * rows hide their pay button. Each unfinished row's pay button starts the web pay screen with that
 * row's order number in its link.
 */
package com.fentalix.shtp.activity.my;

import static com.fentalix.shtp.activity.main.UserCentreSupport.await;
import static com.fentalix.shtp.activity.main.UserCentreSupport.next;
import static com.fentalix.shtp.activity.main.UserCentreSupport.open;
import static com.fentalix.shtp.activity.main.UserCentreSupport.rows;
import static com.fentalix.shtp.activity.main.UserCentreSupport.text;
import static com.fentalix.shtp.activity.main.UserCentreSupport.userCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.main.UserCenterActivity;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.vo.WebVo;
import com.google.gson.Gson;
import com.fentalix.shtp.widget.MListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My violation-handling orders; the unfinished ones (vehicle or pedestrian) open their pay page. */
@RunWith(RobolectricTestRunner.class)
public class MyIlleWfclPayTest {

    /**
     * Finds the tab fragment whose flag argument equals the order-state code and returns the
     * ListView inside its MListView; the test fails if no fragment carries that code.
     */
    private static ListView list(MyIlleWfclPayActivity orders, String ddzt) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (ddzt.equals(f.getArguments().getString(BaseFragment.KEY_BUNDLE_FLAGS))) {
                return ((MListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
            }
        }
        throw new AssertionError("no tab " + ddzt);
    }

    private static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void unfinishedOrdersOfBothKindsOpenTheirPayPage() {
        UserCenterActivity centre = userCentre("15700000001");
        centre.findViewById(R.id.my_illegal_handle).performClick();
        MyIlleWfclPayActivity orders = open(MyIlleWfclPayActivity.class);
        ListView done = list(orders, MyIlleWfclPayActivity.ddzt_ywc);
        // There is one finished order, and its pay button keeps its place in the layout but is
        // invisible.
        await("finished", () -> done.getAdapter().getCount() == 1);
        assertEquals("1", text(orders, R.id.all_num));
        assertEquals("WF20230001", field(rows(done).get(0), R.id.order_num));
        assertEquals(View.INVISIBLE, rows(done).get(0).findViewById(R.id.pay_btn).getVisibility());

        orders.findViewById(R.id.un_finish_txt).performClick();
        // The count label switches to the unfinished total as soon as the tab is clicked, before
        // that tab's list has loaded.
        assertEquals("2", text(orders, R.id.all_num));
        ListView open = list(orders, MyIlleWfclPayActivity.ddzt_wwc);
        await("unfinished", () -> open.getAdapter().getCount() == 2);
        // Unfinished orders are listed with the higher order number first.
        String[] expected = {"WF20240002", "WF20240001"};
        for (int i = 0; i < 2; i++) {
            View row = rows(open).get(i);
            assertEquals(expected[i], field(row, R.id.order_num));
            row.findViewById(R.id.pay_btn).performClick();
            Intent page = next();
            assertEquals(WebPayActivity.class.getName(), page.getComponent().getClassName());
            // The pay page gets its target as a WebVo serialized to JSON in the KEY_JSON extra,
            // and that URL must carry zfddh set to the row's order number.
            assertTrue(new Gson().fromJson(page.getStringExtra(BaseActivity.KEY_JSON), WebVo.class).getUrl().contains("zfddh=" + expected[i]));
        }
    }
}
