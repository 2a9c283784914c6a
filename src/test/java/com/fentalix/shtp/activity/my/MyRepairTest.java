/*
 * Checks paging of the repair list. After logging in as the reviewed user, the screen shows five
 * of seven entries and a pull-up adds the last two. Another pull-up only toasts that there is no
 * more data, and a pull-down reloads the first page of five.
 */
package com.fentalix.shtp.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.home.VideoScreens;
import com.fentalix.shtp.widget.MListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My traffic-light repairs, five a page. */
@RunWith(RobolectricTestRunner.class)
public class MyRepairTest {

    /**
     * Unwraps the HeaderViewListAdapter that ListView puts around its adapter when header or
     * footer views exist, so the count covers only data rows.
     */
    private static int rows(MyRepairActivity a) {
        ListAdapter adapter = ((ListView) ((MListView) a.findViewById(R.id.mlist)).getRefreshableView()).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter.getCount();
    }

    @Test
    public void repairsArePaged() {
        VideoScreens.login(VideoScreens.REVIEWED);
        MyRepairActivity a = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyRepairActivity.class));
        // Waits up to ten seconds for the total of 7; after that, the first page must hold exactly
        // five rows.
        assertTrue(Screens.waitFor(() -> "7".equals(((TextView) a.findViewById(R.id.all_num)).getText().toString()), 10000));
        assertEquals(5, rows(a));
        assertTrue(Screens.visibleTexts(a).contains("非机动车信号灯：其他故障"));
        // The list view argument is passed as null. The second page adds two rows, so 5 + 2 = 7.
        a.onPullUpToRefresh(null);
        assertTrue(Screens.waitFor(() -> rows(a) == 7, 10000));
        // The end-of-data toast is read straight away, with no wait, and its text has no trailing
        // space here.
        a.onPullUpToRefresh(null);
        assertEquals("已经没有更多数据", ShadowToast.getTextOfLatestToast());
        // A pull-down starts over from the first page, so the count drops back to 5.
        a.onPullDownToRefresh(null);
        assertTrue(Screens.waitFor(() -> rows(a) == 5, 10000));
    }
}
