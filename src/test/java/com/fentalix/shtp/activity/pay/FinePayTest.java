/*
 * Exercises native fine payment under Robolectric, both by typed or scanned decision-book number
 * and from the signed-in user's licence. Each test starts on a prepared device, opens the pay home
 * from the main screen's function "03", and follows the screens through DeepLinks.next. Payment
 * ends when WebPayActivity is started with a WebVo. payPage decodes that WebVo, so tests can
 * compare the first order's URL with the one reopened on a second visit. Most checks wait up to
 * 10000 ms, because lists and toasts depend on replies that arrive later.
 */
package com.fentalix.shtp.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.Accounts;
import com.fentalix.shtp.activity.main.DeepLinks;
import com.fentalix.shtp.activity.main.MainActivity;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.util.DES;
import com.fentalix.shtp.vo.WebVo;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying fines natively, by decision-book number and from the user's own licence. */
@RunWith(RobolectricTestRunner.class)
public class FinePayTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts from the same device state.
        DeepLinks.device();
    }

    private static IllegalPayHomeActivity payHome(String phone) {
        MainActivity main = DeepLinks.openMain(phone);
        // "03" is the function tile that leads to the fine-pay home. payHome returns that home so
        // a test can enter both the decision and licence screens from it.
        DeepLinks.tapFunction(main, "03");
        return DeepLinks.next(IllegalPayHomeActivity.class);
    }

    private static DecidePayActivity decidePay(IllegalPayHomeActivity home) {
        home.findViewById(R.id.img1).performClick();
        return DeepLinks.next(DecidePayActivity.class);
    }

    /** Types a decision-book number and taps the query icon. */
    private static void query(DecidePayActivity pay, String jdsbh) {
        // The query icon is what starts the lookup, so typing alone does nothing.
        Accounts.type(pay, R.id.decide_content_edt, jdsbh);
        pay.findViewById(R.id.decide_scan_icon).performClick();
    }

    @Test
    public void decisionBookIsAddedAndPaidThenResumedAsItsOrder() {
        IllegalPayHomeActivity home = payHome(DeepLinks.SUN);
        DecidePayActivity pay = decidePay(home);
        query(pay, "3101081000008101");
        ListView list = pay.findViewById(R.id.listView);
        // One valid number adds one row, and the totals below reflect only that row: count 1,
        // amount 50.
        assertTrue(DeepLinks.await(() -> list.getAdapter().getCount() == 1, 10000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("吴十", text(row, R.id.party_name));
        assertEquals("1", text(pay, R.id.decide_num_txt));
        assertEquals("50", text(pay, R.id.decide_money_txt));
        pay.findViewById(R.id.contributions_but).performClick();
        // The page URL carries the total as zje, which ties the order to the amounts shown.
        WebVo page = payPage();
        assertEquals("违法缴款", page.getTitle());
        assertTrue(page.getUrl(), page.getUrl().contains("zje=50"));

        // Querying the same number again does not add a row. It offers the unfinished order, and
        // confirming reopens exactly the earlier pay page.
        DecidePayActivity again = decidePay(home);
        query(again, "3101081000008101");
        assertTrue(DeepLinks.await(() -> ShadowDialog.getLatestDialog() != null
                && Screens.visibleTexts(ShadowDialog.getLatestDialog()).toString().contains("未完成的缴款订单"), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_common_dialog_confirm).performClick();
        assertEquals(page.getUrl(), payPage().getUrl());
    }

    @Test
    public void decisionNumbersAreCheckedAndAtMostEightAdded() {
        DecidePayActivity pay = decidePay(payHome(DeepLinks.SUN));
        // With no rows the pay button only shows the select-a-decision toast.
        pay.findViewById(R.id.contributions_but).performClick();
        assertEquals(pay.getString(R.string.select_decide), ShadowToast.getTextOfLatestToast());
        // Each pair is an input and the toast it must give at once, with no server wait. The last
        // one has 16 digits starting with 31 and is still rejected with the same hint as "123", so
        // the local check is not just length and prefix.
        String[][] local = {{"123", pay.getString(R.string.input_right_decide_num)},
                {"3101081000", pay.getString(R.string.decide_num_10_error)},
                {"4101081000008101", pay.getString(R.string.decide_num_not_start_31)},
                {"3101081000008102", pay.getString(R.string.input_right_decide_num)}};
        for (String[] c : local) {
            query(pay, c[0]);
            // The input is the assertion message, so a failure names the number that gave the
            // wrong toast.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // These three pass the local check and are rejected by the server's reply: not found,
        // already paid, still being processed. So each one is awaited.
        query(pay, "3101089999999990");
        DeepLinks.awaitToast("未查询到该决定书信息");
        query(pay, "3101081000008202");
        DeepLinks.awaitToast("该决定书已缴款，无需重复缴款");
        query(pay, "3101081000008066");
        DeepLinks.awaitToast("该决定书正在处理中，暂不能缴款");

        ListView list = pay.findViewById(R.id.listView);
        query(pay, "3101081000008112");
        assertTrue(DeepLinks.await(() -> list.getAdapter().getCount() == 1, 10000));
        // Adding a number already in the list gives the duplicate toast and leaves the list
        // unchanged.
        query(pay, "3101081000008112");
        assertEquals(pay.getString(R.string.decide_num_exist), ShadowToast.getTextOfLatestToast());
        String[] more = {"3101081000008123", "3101081000008134", "3101081000008145", "3101081000008156",
                "3101081000008167", "3101081000008178", "3101081000008180"};
        for (int i = 0; i < more.length; i++) {
            // Copied into a local because the lambda needs an effectively final value. It is i + 2
            // since one row is already listed, so the loop ends at 8 rows.
            int rows = i + 2;
            query(pay, more[i]);
            assertTrue(DeepLinks.await(() -> list.getAdapter().getCount() == rows, 10000));
        }
        assertEquals("8", text(pay, R.id.decide_num_txt));
        // 760 is the total of the eight amounts returned for these numbers.
        assertEquals("760", text(pay, R.id.decide_money_txt));
        // A ninth valid number is refused with the max toast, and the count stays at 8.
        query(pay, "3101081000008191");
        assertEquals(pay.getString(R.string.decide_num_query_max), ShadowToast.getTextOfLatestToast());
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void licenceDecisionsArePaidTogetherAndTheirOrderResumed() {
        IllegalPayHomeActivity home = payHome(DeepLinks.SUN);
        home.findViewById(R.id.img2).performClick();
        DriverLicensePayActivity pay = DeepLinks.next(DriverLicensePayActivity.class);
        ListView list = pay.findViewById(R.id.listView);
        // The licence has five decisions. Rows 3 and 4 cannot be chosen, and each gives its own
        // status toast.
        assertTrue(DeepLinks.await(() -> list.getAdapter().getCount() == 5, 10000));
        pay.findViewById(R.id.contributions_but).performClick();
        assertEquals(pay.getString(R.string.jdsbh_num_0), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 3, 3);
        assertEquals(pay.getString(R.string.tips_cljk_zt_2), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 4, 4);
        assertEquals(pay.getString(R.string.tips_cljk_zt_3), ShadowToast.getTextOfLatestToast());

        // The select-all box takes only the three payable rows, giving count 3 and total 420.
        pay.findViewById(R.id.check_box).performClick();
        assertEquals("3", text(pay, R.id.decide_num_txt));
        assertEquals("420", text(pay, R.id.decide_money_txt));
        pay.findViewById(R.id.contributions_but).performClick();
        WebVo page = payPage();
        assertTrue(page.getUrl(), page.getUrl().contains("zje=420"));

        home.findViewById(R.id.img2).performClick();
        DriverLicensePayActivity again = DeepLinks.next(DriverLicensePayActivity.class);
        ListView rows = again.findViewById(R.id.listView);
        assertTrue(DeepLinks.await(() -> rows.getAdapter().getCount() == 5, 10000));
        // On the second visit, tapping select-all shows 0 selected. Tapping row 0 then leads
        // straight to the earlier pay page instead of a new one.
        again.findViewById(R.id.check_box).performClick();
        assertEquals("0", text(again, R.id.decide_num_txt));
        rows.performItemClick(null, 0, 0);
        assertEquals(page.getUrl(), payPage().getUrl());
    }

    @Test
    public void scannedCodesAreQueriedAsTypedNumbers() throws Exception {
        // The payload is a JSON object whose jdsbh is the number encoded with DES.encode. This
        // matches a pay-page code, which the screen must decode back into the plain number.
        String payPageCode = "https://sh.122.gov.cn/shjjappapi/payPage/paydetails.jsp?param="
                + new JSONObject().put("jdsbh", DES.encode("3101081000008101", "smpay608"));
        MainActivity main = DeepLinks.openMain(DeepLinks.SUN);
        DeepLinks.tapFunction(main, "03");
        DecidePayActivity pay = decidePay(DeepLinks.next(IllegalPayHomeActivity.class));
        scan(pay, R.id.tab_right_img, payPageCode);
        assertEquals("3101081000008101", text(pay, R.id.decide_content_edt));
        ListView list = pay.findViewById(R.id.listView);
        assertTrue(DeepLinks.await(() -> list.getAdapter().getCount() == 1, 10000));

        // the 5-tab home's scanner hands the number on to the same query
        for (String code : new String[]{payPageCode, "*3101081000008101*"}) {
            scan(main, R.id.iv_scan, code);
            ListView rows = DeepLinks.next(DecidePayActivity.class).findViewById(R.id.listView);
            assertTrue(code, DeepLinks.await(() -> rows.getAdapter().getCount() == 1, 10000));
        }

        // a 16-character number with a letter in it gets the hint on both screens
        String lettered = "*31010810000A8101*";
        scan(pay, R.id.tab_right_img, lettered);
        assertEquals(pay.getString(R.string.input_right_decide_num), ShadowToast.getTextOfLatestToast());
        scan(main, R.id.iv_scan, lettered);
        assertEquals(main.getString(R.string.scan_right_decide_num), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the screen's scan icon and hands the scanner's text back, as CaptureActivity does. */
    private static void scan(Activity screen, int icon, String text) {
        screen.findViewById(icon).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", text));
    }

    @Test
    public void licencePayNeedsARealNameUser() {
        // This user is not real-name verified, so the licence tile shows the confirmation dialog
        // and starts no activity.
        IllegalPayHomeActivity home = payHome(DeepLinks.ZHOU);
        home.findViewById(R.id.img2).performClick();
        assertTrue(Screens.visibleTexts(ShadowDialog.getLatestDialog()).contains("该功能需要进行实人认证，是否继续？"));
        assertEquals(java.util.Collections.emptyList(), DeepLinks.started());
    }

    /** The page the pay centre opens (WebPayActivity with a WebVo), once the order reply is in. */
    private static WebVo payPage() {
        // Waits for WebPayActivity, because it starts only after the order reply arrives.
        Intent web = DeepLinks.awaitStarted(WebPayActivity.class);
        return new Gson().fromJson(web.getStringExtra("key_json"), WebVo.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
