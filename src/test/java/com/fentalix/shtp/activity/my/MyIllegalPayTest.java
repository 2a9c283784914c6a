/*
 * Drives the fine-payment screen under Robolectric, starting from the user centre opened by
 * userCentre and a tap on its payment entry. It checks the finished tab across its pages, then
 * switches to the unfinished tab and taps a pay button. Tabs are found by the flag each fragment
 * carries in its arguments, and rows are read through the pull-to-refresh list's inner ListView.
 * The test ends on the Intent for the web payment screen, whose JSON extra is parsed back into a
 * WebVo to compare the payment URL.
 */
package com.fentalix.shtp.activity.my;

import static com.fentalix.shtp.activity.main.UserCentreSupport.await;
import static com.fentalix.shtp.activity.main.UserCentreSupport.open;
import static com.fentalix.shtp.activity.main.UserCentreSupport.rows;
import static com.fentalix.shtp.activity.main.UserCentreSupport.text;
import static com.fentalix.shtp.activity.main.UserCentreSupport.userCentre;
import static com.fentalix.shtp.activity.main.UserCentreSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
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

/** My fine payments, finished ones page by page, an unfinished one paid through its order. */
@RunWith(RobolectricTestRunner.class)
public class MyIllegalPayTest {

    /**
     * Matches a tab by the string stored under BaseFragment.KEY_BUNDLE_FLAGS in its arguments, so
     * every fragment held by the manager must have arguments. When no tab matches, the test ends
     * with an AssertionError naming the flag.
     */
    private static MyIllegalPayFragment tab(MyIllegalPayActivity pay, String ddzt) {
        for (Fragment f : pay.getSupportFragmentManager().getFragments()) {
            if (ddzt.equals(f.getArguments().getString(BaseFragment.KEY_BUNDLE_FLAGS))) {
                return (MyIllegalPayFragment) f;
            }
        }
        throw new AssertionError("no tab " + ddzt);
    }

    private static MListView listOf(MyIllegalPayFragment tab) {
        // Needs the fragment's view, so it only works once the activity has created that tab.
        return tab.getView().findViewById(R.id.listView);
    }

    private static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedPaymentsPageAndAnUnfinishedOneOpensItsPayPage() {
        UserCenterActivity centre = userCentre("15700000001");
        centre.findViewById(R.id.my_payment).performClick();
        MyIllegalPayActivity pay = open(MyIllegalPayActivity.class);
        MyIllegalPayFragment finished = tab(pay, MyIllegalPayActivity.ddzt_ywc);
        ListView done = listOf(finished).getRefreshableView();
        // The first page holds ten rows, while all_num already reports the total of twelve
        // finished payments.
        await("finished", () -> done.getAdapter().getCount() == 10);
        assertEquals("12", text(pay, R.id.all_num));
        View newest = rows(done).get(0);
        assertEquals("JK20230012", field(newest, R.id.order_num));
        assertEquals("3101043000000012", field(newest, R.id.decision_num));
        assertEquals("220元", field(newest, R.id.original_money));
        // Finished payments hide the pay button; the unfinished row checked below shows it.
        assertEquals(View.GONE, newest.findViewById(R.id.pay_btn).getVisibility());

        // Each pull-up asks for the next page. The second page brings 10 + 2 = 12 rows, and the
        // third pull-up leaves the count at 12 and shows the no-more-data toast, whose expected
        // text keeps its trailing space.
        finished.onPullUpToRefresh(listOf(finished));
        await("page 2", () -> done.getAdapter().getCount() == 12);
        finished.onPullUpToRefresh(listOf(finished));
        waitToast("已经没有更多数据 ");
        assertEquals(12, done.getAdapter().getCount());

        // Switching tabs changes all_num to the unfinished total of 2.
        pay.findViewById(R.id.un_finish_txt).performClick();
        assertEquals("2", text(pay, R.id.all_num));
        ListView open = listOf(tab(pay, MyIllegalPayActivity.ddzt_wwc)).getRefreshableView();
        await("unfinished", () -> open.getAdapter().getCount() == 2);
        // The second row is the one checked, and its late fee and visible pay button mark it as
        // still payable.
        View due = rows(open).get(1);
        assertEquals("JK20240001", field(due, R.id.order_num));
        assertEquals("30元", field(due, R.id.late_money));
        assertEquals(View.VISIBLE, due.findViewById(R.id.pay_btn).getVisibility());
        // The pay tap starts WebPayActivity with the title in KEY_BUNDLE_FLAGS. The URL carries
        // this row's order number JK20240001 as zfddh, alongside zflx and zje.
        due.findViewById(R.id.pay_btn).performClick();
        Intent page = com.fentalix.shtp.activity.main.UserCentreSupport.next();
        assertEquals(WebPayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("违法缴款", page.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
        assertEquals("http://traffic.example/shjjappapi/apppage/zfpt/sdkList.jsp?zflx=A01&zfddh=JK20240001&zje=200",
                new Gson().fromJson(page.getStringExtra(BaseActivity.KEY_JSON), WebVo.class).getUrl());
    }
}
