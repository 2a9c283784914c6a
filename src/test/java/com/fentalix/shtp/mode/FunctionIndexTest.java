/*
 * Robolectric tests of FunctionIndex, which turns a home menu entry into a started screen, a toast
 * or a dialog. The first test logs in through HomeScreens and sets a GPS fix. It then taps every
 * entry in a table from the app editor's grids, checking the started class, its title extra and
 * the URL in its extras. Encrypted param values from those URLs are decoded with the user's key
 * and salt and their fields checked. The second test covers the blacklist, status codes and
 * real-person verification, and every test logs out in tearDown.
 */
package com.fentalix.shtp.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.home.AddressInfoActivity;
import com.fentalix.shtp.activity.home.DriverPhotoActivity;
import com.fentalix.shtp.activity.home.ElecLicenceHomeActivity;
import com.fentalix.shtp.activity.home.IllegalVideoReportActivity;
import com.fentalix.shtp.activity.home.TrafficLightsRepairActivity;
import com.fentalix.shtp.activity.main.EditMyAppActivity;
import com.fentalix.shtp.activity.main.HomeScreens;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.activity.my.MyIllegalPayActivity;
import com.fentalix.shtp.activity.my.MyVideoReportActivity;
import com.fentalix.shtp.activity.setup.MyInfoActivity;
import com.fentalix.shtp.activity.setup.OperationGuideActivity;
import com.fentalix.shtp.activity.web.WebKCYPActivity;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.des.Des3;
import com.fentalix.shtp.vo.MenuDataVo;
import com.fentalix.shtp.vo.WebVo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** A menu entry goes through FunctionIndex to its screen or H5 page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class FunctionIndexTest {
    @After
    public void tearDown() {
        HomeScreens.logOut();
    }

    private static final String BASE = "http://traffic.example/shjjappapi/";

    @Test
    public void everyMenuEntryOpensItsScreenOrPage() throws Exception {
        NewMainActivity home = HomeScreens.logIn("13800000000");
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and given a current fix before any entry is tapped, so
        // entries that use the location find this known position.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf(location).simulateLocation(here);

        // Each value is {class name, title extra, URL prefix}, and the LinkedHashMap keeps the tap
        // order as written. screen rows expect no title and no URL, the WebKCYPActivity row
        // expects a bare URL in KEY_JSON, and the ElecLicenceHomeActivity row expects the title
        // "title" with no URL.
        Map<String, String[]> targets = new LinkedHashMap<>();
        targets.put("违法处理", web(WebPayActivity.class, "违法处理", BASE + "apppage/wfcl/index.jsp?businessPrincipalId=p00000000000000000005"));
        targets.put("违法缴款", web(WebPayActivity.class, "违法缴款", BASE + "apppage/wfjk/wfjkDh.jsp?date="));
        targets.put("交通违法视频举报", screen(IllegalVideoReportActivity.class));
        targets.put("一键挪车", web(WebProgressActivity.class, "一键挪车", BASE + "apppage/Yjnc/gzs.jsp?date="));
        targets.put("违法查询导航", web(WebPayActivity.class, "违法查询", BASE + "apppage/wfcx/daohang.jsp?date="));
        targets.put("免检车申领检验合格标志", web(WebPayActivity.class, "免检车申领检验合格标志", "http://sh.122.gov.cn/netcgs/Jsp/Exemption/H5/net_veh_main.html?date="));
        targets.put("电警抓拍告知", web(WebProgressActivity.class, "电警抓拍e告知", BASE + "dzgz/wfgz.jsp?n="));
        targets.put("联系方式变更", web(WebProgressActivity.class, "联系方式变更", BASE + "apppage/lxfsbg/lxfsdh.jsp?date="));
        targets.put("环保查询", web(WebPayActivity.class, "环保查询", "http://sh.122.gov.cn/netcgs/Jsp/MonitorQuery/monitorQuery.html?date="));
        targets.put("电子保单查询", web(WebProgressActivity.class, "电子保单查询", "http://eservice.ciitc.com.cn/ePolicy/webpage/phonePages/jsp/inquire.jsp?date="));
        targets.put("电警申辩查询", web(WebProgressActivity.class, "电警申辩查询", BASE + "page/yhss/yhsscx.jsp?date="));
        targets.put("我的违法缴款", screen(MyIllegalPayActivity.class));
        targets.put("我的视频举报", screen(MyVideoReportActivity.class));
        targets.put("驾驶证满分考试预约", web(WebPayActivity.class, "驾驶证满分考试预约", "http://sh.122.gov.cn/netcgs/Jsp/FullTest/H5/full_main.html"));
        targets.put("机动车抵押登记", web(WebPayActivity.class, "机动车抵押登记", "http://sh.122.gov.cn/netcgs/Jsp/Djy/H5/DjyCode.html?date="));
        targets.put("新车临牌申请", web(WebPayActivity.class, "新车临牌申请", "http://sh.122.gov.cn/netcgs/Jsp/Temporary/net_veh_main_lp_1.html?date="));
        targets.put("电子票据", web(WebProgressActivity.class, "电子票据", BASE + "page/mydzpj/cddzpj.jsp?date="));
        targets.put("车辆限行查询", web(WebProgressActivity.class, "车辆限行查询", "http://sh.122.gov.cn/position/XianXing.html?date="));
        targets.put("交管法条查询", web(WebProgressActivity.class, "交管法条查询", BASE + "page/pfmk/cdpfmk.jsp?date="));
        targets.put("实时路况", web(WebProgressActivity.class, "实时路况", com.fentalix.shtp.util.Constant.mapUrl));
        targets.put("交通信号灯报修", screen(TrafficLightsRepairActivity.class));
        targets.put("快处易赔", new String[]{WebKCYPActivity.class.getName(), "快处易赔", "http://insurance.example/shkckpweb/shkckpweb_index?uuid="});
        targets.put("车管业务指南", web(WebProgressActivity.class, "车管业务指南", BASE + "cgs2.html?sj="));
        targets.put("常用地址信息", screen(AddressInfoActivity.class));
        targets.put("业务操作指南", screen(OperationGuideActivity.class));
        targets.put("ETC办理", web(WebPayActivity.class, "ETC办理", "https://etc.sptcc.com/etc_zx/handapp/index_2_1.html"));
        targets.put("电警违法抓拍图解", web(WebProgressActivity.class, "电警违法抓拍图解", BASE + "page/dzz/dzz.jsp"));
        targets.put("拖车信息查询", web(WebProgressActivity.class, "拖车信息查询", BASE + "page/tccx/wttccx.jsp?date="));
        targets.put("驾驶人照片", screen(DriverPhotoActivity.class));
        targets.put("电子证照", new String[]{ElecLicenceHomeActivity.class.getName(), "title", null});
        targets.put("拍牌资格-交通违法类查询", web(WebPayActivity.class, "拍牌资格-交通违法类查询", BASE + "apppage/ppys/ppysNew.jsp?param="));
        targets.put("车驾管业务预约", web(WebPayActivity.class, "车驾管业务预约", "http://traffic.example/netcgs/Jsp/Guide/app.html"));
        targets.put("问题反馈", web(WebPayActivity.class, "问题反馈", BASE + "apppage/reportnew/report.jsp?date="));
        targets.put("电动自行车认证查询", web(WebPayActivity.class, "电动自行车认证查询", BASE + "apppage/fjdc/fjdcVa.jsp?date="));

        // The "更多" item opens EditMyAppActivity, whose user grid and full grid are where the loop
        // finds each entry.
        HomeScreens.item(home.findViewById(R.id.rv_features), "更多").performClick();
        EditMyAppActivity editor = Screens.open(HomeScreens.next());
        RecyclerView mine = editor.findViewById(R.id.rv_myapp);
        RecyclerView all = editor.findViewById(R.id.rv_all);
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> target : targets.entrySet()) {
            String name = target.getKey();
            String[] expected = target.getValue();
            // An entry already in the user's own grid is tapped there; any other is looked for in
            // the full grid.
            RecyclerView grid = HomeScreens.names(mine).contains(name) ? mine : all;
            HomeScreens.item(grid, name).performClick();
            Intent[] next = new Intent[1];
            // Polls up to five seconds per entry. Each round confirms and dismisses the off-Wi-Fi
            // warning if it shows, then takes the next started intent, so an entry that asks first
            // still counts as opened.
            boolean started = Screens.waitFor(() -> {
                // off Wi-Fi the real-time traffic page asks first
                Dialog dialog = HomeScreens.commonDialog(editor.getString(R.string.lk_hint));
                if (dialog != null) {
                    dialog.findViewById(R.id.widget_common_dialog_confirm).performClick();
                    dialog.dismiss();
                }
                return (next[0] = Screens.nextStarted()) != null;
            }, 5000);
            // The failure message includes the latest toast, which is where a blocked entry gives
            // its reason.
            assertTrue(name + ": nothing opened, toast " + ShadowToast.getTextOfLatestToast(), started);
            assertEquals(name, expected[0], next[0].getComponent().getClassName());
            assertEquals(name, expected[1], next[0].getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
            String json = next[0].getStringExtra(BaseActivity.KEY_JSON);
            // Rows with no expected URL are native screens: KEY_JSON must be null when no title is
            // expected, and otherwise must equal the entry name.
            if (expected[2] == null) {
                assertEquals(name, expected[1] == null ? null : name, json);
                continue;
            }
            // WebKCYPActivity gets its URL as the bare KEY_JSON string; every other web screen
            // gets a WebVo whose title must equal the menu name, even where the title extra
            // differs, as in the 违法查询导航 row.
            String url = WebKCYPActivity.class.getName().equals(expected[0]) ? json : new Gson().fromJson(json, WebVo.class).getUrl();
            assertTrue(name + ": " + url, url.startsWith(expected[2]));
            if (!WebKCYPActivity.class.getName().equals(expected[0])) {
                assertEquals(name, name, new Gson().fromJson(json, WebVo.class).getTitle());
            }
            // The encrypted value is the rest of the URL after the six characters of "param=". For
            // example, a URL ending "?param=AbC" stores "AbC" under the entry's name.
            int p = url.indexOf("param=");
            if (p >= 0) {
                params.put(name, url.substring(p + 6));
            }
        }
        // the pages' parameters: the user's token fields plus each page's own
        JSONObject wfjk = decode(params.get("违法缴款"));
        assertEquals("张三", wfjk.getString("xm"));
        assertEquals("13800000000", wfjk.getString("username"));
        assertEquals(UserManager.getInstance().getToken(), wfjk.getString("userToken"));
        assertEquals("0", decode(params.get("电警抓拍告知")).getString("lx"));
        JSONObject yjnc = decode(params.get("一键挪车"));
        // x holds the latitude and y the longitude of the simulated fix, compared to within 1e-6.
        assertEquals(31.2304, yjnc.getDouble("x"), 1e-6);
        assertEquals(121.4737, yjnc.getDouble("y"), 1e-6);
        assertEquals("13800000000", yjnc.getString("sjhm"));
        assertEquals("310101199001011234", decode(params.get("拖车信息查询")).getString("zjh"));
    }

    @Test
    public void statusVerificationBlacklistAndUnknownEntries() {
        NewMainActivity home = HomeScreens.logIn("13510000000");
        // blacklisted for this user: the server's reason instead of the screen
        HomeScreens.item(home.findViewById(R.id.rv_features), "我的视频举报").performClick();
        // The blacklist check is asynchronous: the test waits for the server's reason as a toast,
        // then checks that no screen started.
        assertTrue(Screens.waitFor(() -> "您的账号存在异常，该功能暂停使用。".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(Screens.nextStarted());

        // gnzt "2", "0" and "-1" each give their own toast, and an unknown id asks for an update
        // even with status "1". Status "3" with sfrz "1" and status "4" with sfrz "0" both open
        // DriverPhotoActivity.
        assertEquals("该功能正在维护中，如需办理，请到就近交警窗口办理。", tap(home, bean("A29", "2", "0")));
        assertEquals("该功能正在建设中。", tap(home, bean("A29", "0", "0")));
        assertEquals(home.getString(R.string.check_network), tap(home, bean("A29", "-1", "0")));
        assertEquals("请更新到最新版本后使用该功能。若已是最新版本，该功能暂不可用。", tap(home, bean("A99", "1", "0")));
        assertEquals(DriverPhotoActivity.class.getName(), opened(home, bean("A29", "3", "1")));
        assertEquals(DriverPhotoActivity.class.getName(), opened(home, bean("A29", "4", "0")));
        // an unverified user gets the authentication dialog for an entry that needs it
        home = HomeScreens.logIn("13900000000");
        // Until the verification dialog is confirmed nothing starts; confirming it leads to
        // MyInfoActivity.
        HomeScreens.item(home.findViewById(R.id.rv_features), "违法处理").performClick();
        Dialog[] dialog = new Dialog[1];
        assertTrue(Screens.waitFor(() -> (dialog[0] = HomeScreens.commonDialog("该功能需要进行实人认证，是否继续？")) != null, 5000));
        assertNull(Screens.nextStarted());
        dialog[0].findViewById(R.id.widget_common_dialog_confirm).performClick();
        assertEquals(MyInfoActivity.class.getName(), HomeScreens.next().getComponent().getClassName());
    }

    /**
     * Builds a menu entry whose name is derived from its id, so each case differs only in gnid,
     * gnzt and sfrz.
     */
    private static MenuDataVo.MapBean.MenuBean bean(String gnid, String gnzt, String sfrz) {
        MenuDataVo.MapBean.MenuBean bean = new MenuDataVo.MapBean.MenuBean();
        bean.setGnid(gnid);
        bean.setGnmc("功能" + gnid);
        bean.setGnzt(gnzt);
        bean.setSfrz(sfrz);
        return bean;
    }

    /** The toast a tap shows (null if none), checking that no screen opens. */
    private static String tap(NewMainActivity home, MenuDataVo.MapBean.MenuBean bean) {
        // Clearing earlier toasts makes the wait end only on a toast from this tap; if none comes
        // within three seconds the method returns null.
        ShadowToast.reset();
        new FunctionIndex(home, bean).checkBlackList();
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertNull(Screens.nextStarted());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Runs the same check path but expects a started screen, failing if HomeScreens.next gives
     * none, and returns its class name.
     */
    private static String opened(NewMainActivity home, MenuDataVo.MapBean.MenuBean bean) {
        new FunctionIndex(home, bean).checkBlackList();
        Intent next = HomeScreens.next();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    /**
     * Row for a web screen: class name, title extra and URL prefix, in the order the loop reads
     * them.
     */
    private static String[] web(Class<?> type, String title, String url) {
        return new String[]{type.getName(), title, url};
    }

    /**
     * Row for a native screen: no title extra and no URL, which sends the loop into its
     * native-screen branch.
     */
    private static String[] screen(Class<?> type) {
        return new String[]{type.getName(), null, null};
    }

    /**
     * Turns the URL's "%2B" back into "+" before the Des3 decode with the logged-in user's key and
     * salt, so "ab%2Bc" becomes "ab+c"; the decoded text is then parsed as JSON.
     */
    private static JSONObject decode(String param) throws Exception {
        return new JSONObject(Des3.decode(param.replace("%2B", "+"),
                UserManager.getInstance().getKey(), UserManager.getInstance().getSalt()));
    }
}
