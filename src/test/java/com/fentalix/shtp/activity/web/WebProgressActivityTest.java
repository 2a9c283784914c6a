/*
 * Robolectric tests of WebProgressActivity as the home menu opens it. WebSession logs a user in,
 * and open taps a menu entry by id and name, then opens the screen that entry starts. Through the
 * WebView's shadow the tests fire page-finished and download callbacks, push history and press
 * back. They check the JavaScript the screen loads, the DownloadManager requests, the exit
 * questions and the screen that the title image button starts.
 */
package com.fentalix.shtp.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.home.RoadConditionsActivity;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.vo.WebVo;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The progress pages (WebVo from the menu) with their title-driven buttons, back and downloads. */
@RunWith(RobolectricTestRunner.class)
public class WebProgressActivityTest {
    private static final String BASE = "http://traffic.example/shjjappapi/";
    /**
     * Set fresh in setUp for each test; every menu tap below starts its screen from this activity.
     */
    private Activity host;

    @After
    public void tearDown() {
        WebSession.logout();
    }

    @Before
    public void setUp() throws Exception {
        host = WebSession.login("13800000000");
    }

    /**
     * Goes through the menu's own check path, so the returned screen carries the WebVo built for
     * that entry rather than one made by hand.
     */
    private WebProgressActivity open(String gnid, String gnmc) {
        return Screens.open(WebSession.openMenu(host, gnid, gnmc));
    }

    private static ShadowWebView web(WebProgressActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView));
    }

    private static void back(WebProgressActivity page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Reads the message of the most recent AlertDialog, where each screen's exit question appears.
     */
    private static String latestQuestion() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void eBillPageGetsTheIdNumberAPreviousPageButtonAndDownloads() {
        WebProgressActivity bill = open("A17", "电子票据");
        ShadowWebView web = web(bill);
        String entry = web.getLastLoadedUrl();
        assertTrue(entry, entry.startsWith(BASE + "page/mydzpj/cddzpj.jsp?date="));
        assertTrue(Screens.visibleTexts(bill).contains("电子票据"));
        // Calling onPageFinished by hand makes the screen react as to a finished page: it passes
        // the logged-in user's id number to the page's getSfzmhm function.
        web.getWebViewClient().onPageFinished(bill.findViewById(R.id.webView), entry);
        assertEquals("javascript:getSfzmhm('310101199001011234')", web.getLastLoadedUrl());

        // One download callback for a PDF attachment must become exactly one DownloadManager
        // request.
        web.getDownloadListener().onDownloadStart(BASE + "page/mydzpj/pj_0001.pdf", "ua",
                "attachment; filename=\"pj_0001.pdf\"", "application/pdf", 1024);
        DownloadManager dm = (DownloadManager) bill.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());

        // With no history the right-hand button loads nothing new, so the id call stays the last
        // load. Once two entries are pushed, the button calls the page's goback function instead.
        bill.findViewById(R.id.tab_right_text).performClick();
        assertEquals("javascript:getSfzmhm('310101199001011234')", web.getLastLoadedUrl());
        web.pushEntryToHistory(entry);
        web.pushEntryToHistory(BASE + "page/mydzpj/detail.jsp");
        bill.findViewById(R.id.tab_right_text).performClick();
        assertEquals("javascript:goback()", web.getLastLoadedUrl());
    }

    @Test
    public void backFollowsEachPagesRule() {
        // the capture notice: a two-entry history is its first page
        WebProgressActivity notice = open("A07", "电警抓拍告知");
        ShadowWebView web = web(notice);
        // For this notice a two-entry history still counts as the first page, so back asks to
        // leave; a third entry makes back call the page's goback function.
        web.pushEntryToHistory(BASE + "dzgz/wfgz.jsp");
        web.pushEntryToHistory(BASE + "dzgz/wfgz.jsp#list");
        back(notice);
        assertEquals("确定要退出电警抓拍告知吗？", latestQuestion());
        web.pushEntryToHistory(BASE + "dzgz/detail.jsp");
        back(notice);
        assertEquals("javascript:goback()", web.getLastLoadedUrl());

        // the law search walks the WebView's own history
        WebProgressActivity law = open("A19", "交管法条查询");
        // The law search uses WebView history: with two entries back calls goBack once, and after
        // that it asks to leave.
        web(law).pushEntryToHistory(BASE + "page/pfmk/cdpfmk.jsp");
        web(law).pushEntryToHistory(BASE + "page/pfmk/ft.jsp");
        back(law);
        assertEquals(1, web(law).getGoBackInvocations());
        back(law);
        assertEquals("确定要退出交管法条查询吗？", latestQuestion());

        // a page that said it is back home asks before leaving; other pages just close
        WebProgressActivity policy = open("A10", "电子保单查询");
        ((WebProgressActivity.JavaScriptInterface) web(policy).getJavascriptInterface("Android")).isBackHome();
        back(policy);
        assertEquals("确定要退出电子保单查询吗？", latestQuestion());
        // After the question is declined, the next back key finishes the screen instead of asking
        // again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        back(policy);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void trafficMapOpensAfterTheDataWarningAndLeadsToTheRoadMap() {
        // This entry first shows a warning dialog; only confirming it starts the screen, whose
        // key_json extra holds a WebVo as JSON.
        WebSession.tapMenu(host, "A20", "实时路况");
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_common_dialog_confirm).performClick();
        Intent next = Screens.nextStarted();
        assertEquals("实时路况", new Gson().fromJson(next.getStringExtra("key_json"), WebVo.class).getTitle());
        WebProgressActivity traffic = Screens.open(next);
        assertEquals(Constant.mapUrl, web(traffic).getLastLoadedUrl());
        // On this page the title image button, not the text button, leads to
        // RoadConditionsActivity.
        traffic.findViewById(R.id.tab_right_img).performClick();
        assertEquals(RoadConditionsActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
