/*
 * Checks the home screen's violation-query and licence cards. A verified user with a licence gets
 * a WebPayActivity for each card, with a URL under BASE and a param encrypted with that user's key
 * and salt, which page decrypts. An unverified user gets a confirm dialog and no screen for each
 * card; a user without a licence gets a toast. Each test logs out afterwards.
 */
package com.fentalix.shtp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.des.Des3;
import com.fentalix.shtp.vo.WebVo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The violation query and licence cards of the home screen open the H5 query pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeCardsTest {
    @After
    public void tearDown() {
        // Logs out after each test, so the next logIn starts from no session.
        HomeScreens.logOut();
    }

    /**
     * Every page URL the cards open starts under this base.
     */
    private static final String BASE = "http://traffic.example/shjjappapi/";

    @Test
    public void cardsOpenTheQueryPagesWithTheUsersParameters() throws Exception {
        NewMainActivity home = HomeScreens.logIn("13800000000");

        home.findViewById(R.id.ll_car_info_left).performClick();
        // page checks the intent and its URL prefix, then returns the decrypted param, which
        // carries the user's details.
        JSONObject vehicle = page(HomeScreens.next(), BASE + "apppage/wfcx/jdccx.jsp?date=");
        assertEquals("张三", vehicle.getString("xm"));

        home.findViewById(R.id.rv_pedestrian_info_right).performClick();
        JSONObject pedestrian = page(HomeScreens.next(), BASE + "apppage/wfcx/xrfjwfxx.jsp?date=");
        assertEquals("张三", pedestrian.getString("xm"));

        home.findViewById(R.id.ll_license_info_left).performClick();
        JSONObject licence = page(HomeScreens.next(), BASE + "apppage/wfcx/jszcxdetail.jsp?param=");
        assertEquals("310101199001011234", licence.getString("jszh"));
        assertEquals("310000123456", licence.getString("dabh"));
        assertEquals("1", licence.getString("sjlx"));
        assertEquals("13800000000", licence.getString("username"));
    }

    @Test
    public void unverifiedUsersAndUsersWithoutALicence() {
        NewMainActivity home = HomeScreens.logIn("13900000000");
        // Each card must ask for verification in a dialog and start nothing.
        for (int card : new int[]{R.id.ll_car_info_left, R.id.rv_pedestrian_info_right, R.id.ll_license_info_left}) {
            home.findViewById(card).performClick();
            assertNotNull(HomeScreens.commonDialog("该功能需要进行实人认证，是否继续？"));
            assertNull(Screens.nextStarted());
        }

        // Logging in again as a user without a licence; that card ends in a toast and opens no
        // page.
        home = HomeScreens.logIn("13510000000");
        home.findViewById(R.id.ll_license_info_left).performClick();
        assertTrue(Screens.waitFor(() -> "未查询到驾驶证信息".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(Screens.nextStarted());
    }

    /** Checks the page the intent opens and returns its decrypted param. */
    static JSONObject page(Intent intent, String urlStart) throws Exception {
        // Every card opens the same web screen, with the same flag and title.
        assertEquals(WebPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("违法查询", intent.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
        WebVo vo = new Gson().fromJson(intent.getStringExtra(BaseActivity.KEY_JSON), WebVo.class);
        assertEquals("违法查询", vo.getTitle());
        assertTrue(vo.getUrl(), vo.getUrl().startsWith(urlStart));
        // The param is the text after "param=" up to the next '&'; for "...?date=X&param=ABC&y" it
        // is "ABC".
        String param = vo.getUrl().substring(vo.getUrl().indexOf("param=") + 6).split("&")[0];
        // '+' travels in the URL as %2B and is restored before decoding; the key and salt are read
        // from the current user, so this must run while that user is logged in.
        return new JSONObject(Des3.decode(param.replace("%2B", "+"),
                UserManager.getInstance().getKey(), UserManager.getInstance().getSalt()));
    }
}
