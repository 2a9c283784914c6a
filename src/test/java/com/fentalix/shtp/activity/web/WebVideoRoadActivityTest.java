/*
 * Robolectric tests of WebVideoRoadActivity, opened in setUp with title and url extras the way the
 * light repair screen opens it. Requested permissions are granted before the screen opens. The
 * page talks to the app through a JavaScript bridge registered as "androidWebView", and the tests
 * call its methods directly. They then check what the screen loads into the WebView, the dialog or
 * toast it shows and the result it returns.
 */
package com.fentalix.shtp.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The place picker of the video report and light repair screens: map page, location, chosen place back. */
@RunWith(RobolectricTestRunner.class)
public class WebVideoRoadActivityTest {
    private WebVideoRoadActivity picker;
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screens.grantRequestedPermissions();
        // as the light repair screen opens it
        Intent it = new Intent(app, WebVideoRoadActivity.class);
        it.putExtra("title", "位置选择");
        it.putExtra("url", Constant.wfddUrl);
        picker = Screens.open(it);
        web = shadowOf((WebView) picker.findViewById(R.id.webView));
    }

    /**
     * Gets the object the screen registered under that name; calling its methods acts as the map
     * page calling into the app.
     */
    private WebVideoRoadActivity.JavaScriptInterface bridge() {
        return (WebVideoRoadActivity.JavaScriptInterface) web.getJavascriptInterface("androidWebView");
    }

    @Test
    public void submitAsksThePageAndTheChosenPlaceGoesBack() {
        assertEquals("http://traffic.example/position", web.getLastLoadedUrl());
        assertTrue(Screens.visibleTexts(picker).contains("位置选择"));
        // Submit does not finish the screen by itself: it asks the page for the user's choice by
        // calling its getUserSelect function.
        picker.findViewById(R.id.tab_right_text).performClick();
        assertEquals("javascript:getUserSelect('')", web.getLastLoadedUrl());

        // An empty answer means nothing was chosen: the screen shows a hint dialog and stays open.
        bridge().userMessageFromH5("");
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("请选择地点", ((TextView) hint.findViewById(R.id.widget_common_dialog_content)).getText().toString());
        hint.dismiss();

        String place = "{\"WFDD\":\"延安高架路茂名路匝道\",\"GAODEX\":\"121.4592\",\"GAODEY\":\"31.2189\"}";
        // A non-empty answer goes back unchanged as the "result" extra with RESULT_OK, and the
        // screen finishes.
        bridge().userMessageFromH5(place);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(place, shadowOf(picker).getResultIntent().getStringExtra("result"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void getLatLonGivesThePageTheFix() {
        // getLatLon starts a location request. The simulated fix then reaches the page's setLatlon
        // as one string, longitude first: latitude 31.2304 and longitude 121.4737 give
        // '121.4737,31.2304'.
        bridge().getLatLon("");
        Screens.advance(100);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) picker.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix reaches the page asynchronously, so the test polls for up to ten seconds until a
        // setLatlon call is the last load.
        assertTrue(Screens.waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:setLatlon("), 10000));
        assertEquals("javascript:setLatlon('121.4737,31.2304')", web.getLastLoadedUrl());

        // A cancel from the page shows a toast instead of returning a result.
        bridge().cancelFromH5("");
        assertEquals("用户取消操作", ShadowToast.getTextOfLatestToast());
    }
}
