/*
 * Follows the news from the home screen's three-row list to NewsActivity's paged list for one
 * logged-in user. The list is checked by reading the titles of the rows laid out. Paging is driven
 * by pull, which feeds a vertical drag to the MListView: pulling up loads the next page, and
 * pulling down reloads the first. After the test, HomeScreens.logOut clears the session.
 */
package com.fentalix.shtp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.web.WebProgTitleActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.widget.MListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The news on the home screen and the paged news list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class NewsTest {
    @After
    public void tearDown() {
        HomeScreens.logOut();
    }


    @Test
    public void homeNewsAndThePagedList() {
        NewMainActivity home = HomeScreens.logIn("13800000000");
        RecyclerView latest = home.findViewById(R.id.rv_news);
        // Once loaded, the home list holds three rows; tapping the second row opens the news page
        // with its title flag and address.
        assertTrue(Screens.waitFor(() -> latest.getAdapter().getItemCount() == 3, 5000));
        assertTrue(Screens.visibleTexts(home).contains("[交管动态]  五一假期道路交通安全提示"));
        HomeScreens.holderView(latest, 1).performClick();
        Intent item = HomeScreens.next();
        assertEquals(WebProgTitleActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("交管资讯", item.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
        assertEquals("http://traffic.example/shjjappapi/news/20240415.html", item.getStringExtra(BaseActivity.KEY_JSON));

        home.findViewById(R.id.tv_more).performClick();
        NewsActivity news = Screens.open(HomeScreens.next());
        MListView list = news.findViewById(R.id.mlist);
        ListView rows = list.getRefreshableView();
        // The first page holds ten rows; a pull up adds a second page of two, and a further pull
        // up adds nothing and shows the no-more toast instead.
        assertTrue(Screens.waitFor(() -> titles(rows).size() == 10, 5000));
        assertEquals("五一假期道路交通安全提示", titles(rows).get(0));

        pull(list, -1);
        assertTrue(Screens.waitFor(() -> titles(rows).size() == 12, 5000));
        assertEquals("冬季雾天行车注意事项", titles(rows).get(11));

        pull(list, -1);
        assertEquals("没有更多资讯了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, titles(rows).size());

        // pulling down reloads the first page
        pull(list, 1);
        // A pull down replaces both pages with the first page, so the count falls from 12 back to
        // 10.
        assertTrue(Screens.waitFor(() -> titles(rows).size() == 10, 5000));

        View first = rows.getChildAt(rows.getHeaderViewsCount());
        first.findViewById(R.id.nrgl_item_layout).performClick();
        Intent page = HomeScreens.next();
        assertEquals("交管资讯", page.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
        assertEquals("http://traffic.example/shjjappapi/news/20240428.html", page.getStringExtra(BaseActivity.KEY_JSON));
        // The row tap started nothing else: the queue of started activities is empty after next.
        assertNull(Screens.nextStarted());
    }

    private static List<String> titles(ListView rows) {
        // Only rows the ListView has laid out are counted, which is why the tall screen config
        // matters. The short advance lets layout run, and header rows without a title view are
        // skipped.
        Screens.advance(20);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.nrgl_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** A finger drag on the list: direction -1 pulls up (next page), 1 pulls down (reload). */
    private static void pull(View list, int direction) {
        float x = list.getWidth() / 2f;
        // The drag starts 50 px inside the edge it moves away from: near the bottom when pulling
        // up, near the top when pulling down.
        float y = direction < 0 ? list.getHeight() - 50 : 50;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 px each, 16 ms apart. On a list of height H pulled up, y runs from H -
        // 50 to H - 650, and the release lands at that same point.
        for (int i = 1; i <= 10; i++) {
            Screens.advance(16);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + direction * 60 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x, y + direction * 600, 0));
        // The wait after the release lets the load start and the list settle.
        Screens.advance(600);
    }
}
