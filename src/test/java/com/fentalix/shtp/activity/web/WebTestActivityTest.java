/*
 * Robolectric test of WebTestActivity, started with BaseActivity.push from a plain host after a
 * WebSession login, with logout in tearDown. One test follows the screen through its whole life:
 * first the URL load, then the id number, which is sent to the page only when the finished URL is
 * the screen's own. The file chooser then becomes a camera capture, and once the camera permission
 * is refused the chooser is answered with null. Last comes the exit, confirmed through a dialog.
 */
package com.fentalix.shtp.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.widget.ProgressWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The test page of the old home's hidden "00" entry: a progress WebView with camera upload and the id number for its site. */
@RunWith(RobolectricTestRunner.class)
public class WebTestActivityTest {

    @After
    public void tearDown() {
        WebSession.logout();
    }

    @Test
    public void testPageLoadsTakesPhotosAndAsksBeforeLeaving() throws Exception {
        Activity host = WebSession.login("13800000000");
        String url = "http://sh.122.gov.cn/netcgs/test/index.html";
        // push passes the title and URL to the new screen; Screens.nextStarted picks up the intent
        // it started.
        BaseActivity.push(host, WebTestActivity.class, "测试", url);
        WebTestActivity page = Screens.open(Screens.nextStarted());
        WebView view = page.findViewById(R.id.webView);
        assertTrue(view instanceof ProgressWebView);
        ShadowWebView web = shadowOf(view);
        assertEquals(url, web.getLastLoadedUrl());
        assertTrue(Screens.visibleTexts(page).contains("上一页"));

        // The id call follows only a finish of the screen's own URL: after a finish for another
        // address, the last load is still the earlier id call.
        web.getWebViewClient().onPageFinished(view, url);
        assertEquals("javascript:getSfzmhm('310101199001011234')", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(view, "http://other.example/");
        assertEquals("javascript:getSfzmhm('310101199001011234')", web.getLastLoadedUrl());

        // The chooser's answer is ignored here; advancing the clock lets the posted camera request
        // run, and its output Uri must carry the app's FileProvider authority.
        web.getWebChromeClient().onShowFileChooser(view, value -> { }, null);
        Screens.advance(10);
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals("com.fentalix.shtp.fileprovider", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        // a refused camera still answers the chooser, with no file
        shadowOf(page.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Seeded with a non-null array, so the null check below proves the callback really ran and
        // passed null rather than never being called.
        Uri[][] chosen = {{Uri.EMPTY}};
        web.getWebChromeClient().onShowFileChooser(view, value -> chosen[0] = value, null);
        Screens.advance(10);
        assertNull(chosen[0]);

        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("即将退出测试，请确认", shadowOf(confirm).getMessage().toString());
        // The positive button finishes the screen once the main looper has run.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.advance(0);
        assertTrue(page.isFinishing());
    }
}
