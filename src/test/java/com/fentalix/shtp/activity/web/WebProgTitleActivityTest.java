/*
 * Robolectric tests of WebProgTitleActivity, the titled WebView screen that takes its title from
 * KEY_BUNDLE_FLAGS and a plain URL from KEY_JSON. Each test runs with a user logged in by
 * WebSession in setUp and logged out in tearDown, so no session reaches the next test. Each test
 * opens a screen through Screens and reads what its WebView loaded through the Robolectric shadow.
 * It then presses the right-hand title button or the back key and checks the toast, dialog,
 * started intent or finishing state that follows.
 */
package com.fentalix.shtp.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.setup.OperationGuideActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** The titled pages that take a plain URL: guides (PDF), video report statistics, my e-notices, news. */
@RunWith(RobolectricTestRunner.class)
public class WebProgTitleActivityTest {
    private static final String BASE = "http://traffic.example/shjjappapi/";

    @After
    public void tearDown() {
        WebSession.logout();
    }

    @Before
    public void setUp() throws Exception {
        WebSession.login("13800000000");
    }

    /**
     * Finds the screen's webView and returns its Robolectric shadow, which records loaded URLs,
     * pushed history and goBack calls without running a real browser.
     */
    private static ShadowWebView web(WebProgTitleActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView));
    }

    @Test
    public void guideOpensThePdfInTheViewerAndSavesIt() {
        OperationGuideActivity guides = Screens.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OperationGuideActivity.class));
        // Tapping the guide entry is what starts the guide screen; Screens.nextStarted returns the
        // intent it started so it can be opened here.
        guides.findViewById(R.id.illegal_handling).performClick();
        WebProgTitleActivity guide = Screens.open(Screens.nextStarted());
        // The PDF is not loaded directly: its asset URL is passed as the query part of the bundled
        // pdf.js viewer page.
        assertEquals("file:///android_asset/pdfjs/show_pdf.html?file:///android_asset/guide_illegal_handling.pdf",
                web(guide).getLastLoadedUrl());
        assertTrue(Screens.visibleTexts(guide).contains("违法处理指南"));

        // On a guide the right-hand title text saves the PDF under FileUtil.getRootPath, and the
        // toast must name that file's absolute path.
        guide.findViewById(R.id.tab_right_text).performClick();
        File saved = new File(FileUtil.getRootPath(), "guide_illegal_handling.pdf");
        assertEquals("文件已保存到" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void videoReportStatisticsLeadToTheCountPage() {
        String stats = BASE + "page/video/videoTj.jsp?param=x&date=2024-05-01";
        WebProgTitleActivity page = Screens.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebProgTitleActivity.class)
                .putExtra(BaseActivity.KEY_BUNDLE_FLAGS, "视频举报统计").putExtra(BaseActivity.KEY_JSON, stats));
        assertEquals(stats, web(page).getLastLoadedUrl());
        // On the statistics page the right-hand button starts a second screen with the same title
        // and a count page URL; that count page hides the button.
        page.findViewById(R.id.tab_right_text).performClick();
        Intent count = Screens.nextStarted();
        assertEquals("视频举报统计", count.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
        assertTrue(count.getStringExtra(BaseActivity.KEY_JSON).startsWith(BASE + "page/video/videoCount.jsp?param="));
        WebProgTitleActivity countPage = Screens.open(count);
        assertEquals(View.GONE, countPage.findViewById(R.id.tab_right_text).getVisibility());
    }

    @Test
    public void myNoticesWalkBackThroughTheirPages() {
        String url = BASE + "page/mydzgz/myDzgzCar.jsp?date=1&param=x";
        WebProgTitleActivity page = Screens.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebProgTitleActivity.class)
                .putExtra(BaseActivity.KEY_BUNDLE_FLAGS, "我的电子e告知").putExtra(BaseActivity.KEY_JSON, url));
        // The shadow's history starts empty, and pushing two entries lets the WebView go back
        // once, so the first back key calls goBack instead of asking.
        web(page).pushEntryToHistory(url);
        web(page).pushEntryToHistory(BASE + "page/mydzgz/detail.jsp");
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web(page).getGoBackInvocations());
        // The second back key no longer goes back; it asks whether to leave, with a question built
        // from the screen's title.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确定要退出我的电子e告知吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // news pages simply close
        WebProgTitleActivity news = Screens.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebProgTitleActivity.class)
                .putExtra(BaseActivity.KEY_BUNDLE_FLAGS, "交管资讯").putExtra(BaseActivity.KEY_JSON, BASE + "news/20240428.html"));
        assertEquals(BASE + "news/20240428.html", web(news).getLastLoadedUrl());
        news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A news screen has no history rule here: one back key finishes it.
        assertTrue(news.isFinishing());
    }
}
