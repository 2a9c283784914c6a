/*
 * Drives the five-tab MainActivity that DeepLinks.openMain opens for a given user, checking each
 * tab's content and the screens its taps start. The first test walks the tabs in order (home, then
 * tabs c, d and e), reading each tab's fragment by its index in the fragment manager, and ends in
 * the share dialog. The second test, for another user, checks that function taps differ: one opens
 * a web page, one asks for verification first, and two open native screens. Each test begins from
 * DeepLinks.device() in setUp.
 */
package com.fentalix.shtp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.pay.IllegalPayHomeActivity;
import com.fentalix.shtp.activity.web.WebKCYPActivity;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.vo.HomeFunction;
import com.fentalix.shtp.vo.WebVo;
import com.google.gson.Gson;
import com.fentalix.shtp.widget.MListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 5-tab home behind the deep link, with its web pages, news, personal tab and share. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Before
    public void setUp() throws Exception {
        DeepLinks.device();
    }

    @Test
    public void fiveTabsShowTheirContentAndOpenTheirPages() {
        MainActivity main = DeepLinks.openMain(DeepLinks.SUN);
        GridView grid = main.findViewById(R.id.gridview);
        // The grid fills only after the server answers, so the test waits up to 10 s for all 14
        // functions before reading the first four by their HomeFunction names.
        assertTrue(DeepLinks.await(() -> grid.getAdapter().getCount() == 14, 10000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) names.add(((HomeFunction) grid.getAdapter().getItem(i)).getFuncName());
        assertEquals(Arrays.asList("违法查询", "违法处理", "违法缴款", "视频举报"), names);
        assertEquals("孙八", text(main, R.id.home_user_name));
        assertTrue(DeepLinks.await(() -> text(main, R.id.home_announcement_txt).equals("五一假期道路交通安全提示"), 10000));
        // Tapping the announcement row opens the news page; DeepLinks.next returns the started
        // WebProgressActivity so its title bar text can be read.
        main.findViewById(R.id.home_item_layou).performClick();
        assertEquals("交管资讯", title(DeepLinks.next(WebProgressActivity.class)));

        DeepLinks.tapFunction(main, "22");
        Intent dzgz = DeepLinks.awaitStarted(WebProgressActivity.class);
        // The page address travels as a WebVo serialised to JSON under key_json; the pattern
        // allows an empty n value but requires a non-empty param.
        String url = new Gson().fromJson(dzgz.getStringExtra("key_json"), WebVo.class).getUrl();
        assertTrue(url, url.matches("http://traffic.example/shjjappapi/dzgz/wfgz.jsp\\?n=.*&param=.+"));
        assertEquals("电警抓拍e告知", title(Screens.open(dzgz)));

        main.findViewById(R.id.home_tab_c).performClick();
        // The condition never holds, so this only waits the full 100 ms, giving the tab switch
        // time to show the third fragment.
        DeepLinks.await(() -> false, 100);
        assertEquals("车管业务办理指南", text(main, R.id.tab_context, 2));
        WebView guide = tab(main, 2).getView().findViewById(R.id.webView);
        // The guide page loads in the tab's own WebView, whose shadow records the last URL passed
        // to it; only its prefix is checked.
        assertTrue(shadowOf(guide).getLastLoadedUrl().startsWith("http://sh.122.gov.cn/shjjappapi/cgs2.html?sj="));

        main.findViewById(R.id.home_tab_d).performClick();
        // getRefreshableView returns the ListView inside the pull-to-refresh MListView, and that
        // inner list's adapter holds the news rows.
        ListView news = ((MListView) tab(main, 3).getView().findViewById(R.id.mlist)).getRefreshableView();
        assertTrue(DeepLinks.await(() -> news.getAdapter().getCount() == 10, 10000));
        // The row view is built straight from the adapter at the first position after the header
        // views, so the tap does not depend on what the list has laid out.
        news.getAdapter().getView(news.getHeaderViewsCount(), null, news).findViewById(R.id.nrgl_item_layout).performClick();
        assertEquals("交管资讯", title(DeepLinks.next(WebProgressActivity.class)));

        main.findViewById(R.id.home_tab_e).performClick();
        View me = tab(main, 4).getView();
        assertEquals("孙八", ((TextView) me.findViewById(R.id.user_name)).getText().toString());
        // The personal tab stores the user's head image in shared preferences under AppKeyMgr's
        // key; the wait ends once the stored text has the expected prefix.
        assertTrue(DeepLinks.await(() -> SharedPrefUtil.getString(AppKeyMgr.getUserHeadImgKey(), "").startsWith("iVBOR"), 10000));
        me.findViewById(R.id.my_ebill).performClick();
        assertEquals("我的电子票据", title(DeepLinks.next(WebProgressActivity.class)));

        me.findViewById(R.id.tab_right_text).performClick();
        // The share button opens a dialog; once it shows, choosing one platform ends with the
        // app's share-failure toast.
        assertTrue(DeepLinks.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_wechat).performClick();
        assertEquals(main.getString(R.string.share_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void functionsFollowTheServerConfigAndVerification() {
        MainActivity main = DeepLinks.openMain(DeepLinks.ZHOU);
        GridView grid = main.findViewById(R.id.gridview);
        DeepLinks.tapFunction(main, "25");
        String appeal = new Gson().fromJson(DeepLinks.awaitStarted(WebProgressActivity.class).getStringExtra("key_json"), WebVo.class).getUrl();
        assertTrue(appeal, appeal.startsWith("http://traffic.example/shjjappapi/page/yhss/yhsscx.jsp?param="));
        // Position 13 is the last of the 14 functions: its iv_visibile marker is shown, while the
        // first function's marker is gone.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(13, null, grid).findViewById(R.id.iv_visibile).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_visibile).getVisibility());
        DeepLinks.tapFunction(main, "01");
        // Function 01 is gated, so the tap shows the verification question instead of starting a
        // screen; dismissing it leaves no dialog open for the next taps.
        assertTrue(Screens.visibleTexts(ShadowDialog.getLatestDialog()).contains("该功能需要进行实人认证，是否继续？"));
        ShadowDialog.getLatestDialog().dismiss();
        DeepLinks.tapFunction(main, "07");
        DeepLinks.awaitStarted(WebKCYPActivity.class);
        DeepLinks.tapFunction(main, "03");
        DeepLinks.awaitStarted(IllegalPayHomeActivity.class);
    }

    /**
     * The index counts the activity's fragments in the order the fragment manager lists them; the
     * tests read indexes 2, 3 and 4 as tabs c, d and e.
     */
    private static Fragment tab(MainActivity main, int index) {
        return main.getSupportFragmentManager().getFragments().get(index);
    }

    private static String title(Activity screen) {
        return text(screen, R.id.tab_context);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up in the tab fragment's view rather than the activity's, so the text comes
     * from that tab only.
     */
    private static String text(MainActivity main, int id, int tab) {
        return ((TextView) tab(main, tab).getView().findViewById(id)).getText().toString();
    }
}
