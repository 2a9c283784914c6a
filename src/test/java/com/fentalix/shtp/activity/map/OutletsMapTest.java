/*
 * Drives the outlets tab from the main screen to a list of service outlets of one kind, then to
 * the map screen and on to navigation, checking each step against the server's outlet data. The
 * first list row is the nearest outlet. Clicking it starts the map activity, whose markers are the
 * device position followed by that outlet. The map's navigation button then starts a view intent
 * carrying a map navigation web link.
 */
package com.fentalix.shtp.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.main.DeepLinks;
import com.fentalix.shtp.activity.main.MainActivity;
import com.fentalix.shtp.activity.main.Tab2ChildFragment;
import com.fentalix.shtp.activity.main.Tab2Fragment;
import com.fentalix.shtp.widget.XlistView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Service outlets by kind near the device, shown on the map, handed to navigation. */
@RunWith(RobolectricTestRunner.class)
public class OutletsMapTest {

    @Before
    public void setUp() throws Exception {
        DeepLinks.device();
    }

    @Test
    public void outletsOfAKindAreListedNearestFirstAndShownOnTheMap() {
        MainActivity main = DeepLinks.openMain(DeepLinks.SUN);
        main.findViewById(R.id.home_tab_b).performClick();
        // The outlets tab is taken by position, index 1 in the activity's fragment list, so this
        // depends on the order in which the main screen adds its tab fragments.
        Tab2Fragment tab = (Tab2Fragment) main.getSupportFragmentManager().getFragments().get(1);
        assertTrue(tab.getUserVisibleHint());
        tab.getView().findViewById(R.id.tv_tab_5).performClick();
        // The condition never holds, so the call just lets 200 ms pass for the chosen outlet page
        // to settle before its list is looked up.
        DeepLinks.await(() -> false, 200);
        ListView list = shownOutlets(tab);
        // Waits up to 10 seconds for exactly two outlets; an adapter that is still null counts as
        // not loaded yet.
        assertTrue(DeepLinks.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        View nearest = list.getAdapter().getView(0, null, list);
        assertEquals("黄浦机动车检验站", ((TextView) nearest.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("上海市黄浦区示例路1号", ((TextView) nearest.findViewById(R.id.item_add)).getText().toString());
        list.performItemClick(nearest, 0, 0);

        MapActivity map = DeepLinks.next(MapActivity.class);
        DeepLinks.await(() -> false, 300);
        List<Marker> markers = ((MapView) map.findViewById(R.id.map_view)).getMap().getMapScreenMarkers();
        assertEquals(2, markers.size());
        assertEquals("当前位置", markers.get(0).getTitle());
        assertEquals("黄浦机动车检验站", markers.get(1).getTitle());
        // the address geocodes to its district (黄浦区) in the AMap stand-in's place table
        assertEquals(31.2304, markers.get(1).getPosition().latitude, 1e-6);
        assertEquals("地址：上海市黄浦区示例路1号   电话：021-00000001", markers.get(1).getSnippet());

        map.findViewById(R.id.to_dao_hang_tv).performClick();
        Intent navigation = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // Both coordinate pairs in the expected link are 121.4737,31.2304, the same latitude the
        // outlet marker was checked at above.
        assertEquals("http://uri.amap.com/navigation?from=121.4737,31.2304&to=121.4737,31.2304,&via=&mode=car"
                + "&policy=0&src=&coordinate=gaode&callnative=0", navigation.getDataString());
    }

    /** The list of the outlet page the outlets tab shows. */
    private static ListView shownOutlets(Tab2Fragment tab) {
        // The tab keeps several outlet pages in its child fragment manager; the page on screen is
        // the one whose user-visible hint is set, and the first such page is used.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof Tab2ChildFragment && f.getUserVisibleHint()) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no outlet page shown");
    }
}
