/*
 * Checks the real-time traffic menu entry A20. Off Wi-Fi the entry starts nothing and shows a
 * confirm dialog; after confirming, a web screen starts with the map URL, and its right image
 * opens the road-condition pictures screen. Back on Wi-Fi the same entry starts the web screen
 * straight away.
 */
package com.fentalix.shtp.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.vo.WebVo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Real-time traffic — the map page (after a confirm off Wi-Fi) and the road-condition pictures. */
@RunWith(RobolectricTestRunner.class)
public class RoadConditionsTest {

    @Before
    public void setUp() {
        VideoScreens.login(VideoScreens.REPORTER);
    }

    @Test
    public void trafficOpensAfterConfirmOffWifiAndShowsRoadPictures() {
        VideoScreens.wifi(false);
        Intent none = VideoScreens.menu(VideoScreens.host(), "A20", "实时路况", "0");
        // Off Wi-Fi the dialog appears before any screen, so menu returns null.
        assertEquals(null, none);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lk_hint), VideoScreens.confirm());
        Intent web = Screens.nextStarted();
        // Other started intents are skipped until the web screen's is found.
        while (web != null && !WebProgressActivity.class.getName().equals(web.getComponent().getClassName())) {
            web = Screens.nextStarted();
        }
        // key_json carries a WebVo as JSON; its URL must be the map address constant.
        assertEquals(Constant.mapUrl, new Gson().fromJson(web.getStringExtra("key_json"), WebVo.class).getUrl());

        WebProgressActivity page = Screens.open(web);
        page.findViewById(R.id.tab_right_img).performClick();
        RoadConditionsActivity roads = Screens.open(Screens.nextStarted());
        // The pictures screen shows its content in its first fragment, whose view holds the title.
        View fragment = roads.getSupportFragmentManager().getFragments().get(0).getView();
        TextView title = fragment.findViewById(R.id.tab_context);
        assertTrue(Screens.waitFor(() -> title.getText().toString().startsWith("快速路实时路况"), 10000));
        // Tapping the fragment's right image keeps the same title.
        fragment.findViewById(R.id.tab_right_img).performClick();
        assertTrue(Screens.waitFor(() -> title.getText().toString().startsWith("快速路实时路况"), 10000));

        VideoScreens.wifi(true);
        Intent direct = VideoScreens.menu(VideoScreens.host(), "A20", "实时路况", "0");
        // On Wi-Fi the web screen starts with no dialog.
        assertEquals(WebProgressActivity.class.getName(), direct.getComponent().getClassName());
    }
}
