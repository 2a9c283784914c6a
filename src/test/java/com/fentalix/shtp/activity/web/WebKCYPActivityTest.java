/*
 * Opens the A22 menu page with a fresh login before each test and drives its "shjjApp" bridge the
 * way the page's JavaScript would. Bridge calls start the camera, a gallery chooser or a location
 * request; the test answers them through Robolectric's activity-result and location shadows, then
 * reads back the JavaScript callback the activity loaded into the WebView. answer() pulls the JSON
 * argument out of that callback URL, so each check depends on the last URL loaded being the
 * callback of the call just made.
 */
package com.fentalix.shtp.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.util.FileProviderAPI24;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The quick accident claim page and its shjjApp bridge (photos to the insurance host, location). */
@RunWith(RobolectricTestRunner.class)
public class WebKCYPActivityTest {
    /**
     * Both are set in setUp for every test: the open claim activity, and the shadow of its WebView
     * through which loaded URLs and bridge objects are read.
     */
    private WebKCYPActivity claim;
    private ShadowWebView web;

    @After
    public void tearDown() {
        // Ends the login made in setUp.
        WebSession.logout();
    }

    @Before
    public void setUp() throws Exception {
        Activity host = WebSession.login("13800000000");
        Intent open = WebSession.openMenu(host, "A22", "快处易赔");
        // The menu intent carries the menu name as the page title.
        assertEquals("快处易赔", open.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
        claim = Screens.open(open);
        web = shadowOf((WebView) claim.findViewById(R.id.webView));
    }

    private WebKCYPActivity.JavaScriptInterface bridge() {
        // "shjjApp" is the JavaScript name the page's bridge is registered under; the cast fails
        // if another type sits there.
        return (WebKCYPActivity.JavaScriptInterface) web.getJavascriptInterface("shjjApp");
    }

    /** The JSON the page's callback name(...) was called with, once it has been. */
    private JSONObject answer(String name) throws Exception {
        // Waits, up to the 10000 limit, until the last URL loaded is a call of the named function;
        // an older call of the same function would also satisfy it.
        assertTrue(Screens.waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:" + name + "("), 10000));
        String call = web.getLastLoadedUrl();
        // The argument is taken as everything between the opening parenthesis and the last two
        // characters; for javascript:f('{"a":1}'); that leaves '{"a":1}' with its quotes.
        String literal = call.substring(("javascript:" + name + "(").length(), call.length() - 2);
        // Wrapping the literal in brackets lets org.json parse it as a one-element array, which
        // accepts single or double quotes and undoes escapes; the string it yields is then parsed
        // as the JSON object.
        return new JSONObject(new JSONArray("[" + literal + "]").getString(0));
    }

    private static Bitmap photo(int w, int h) {
        // A solid colour of known size, so the width and height reported back can be compared with
        // what was written.
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        return photo;
    }

    @Test
    public void menuOpensTheClaimPageWithThePhone() {
        String url = web.getLastLoadedUrl();
        // The address is checked only by its prefix and by the phonenum and date parameters, since
        // the date value changes with each load.
        assertTrue(url, url.startsWith("http://insurance.example/shkckpweb/shkckpweb_index?uuid=000000000000000000000"));
        assertTrue(url, url.contains("&phonenum=MTM4MDAwMDAwMDA=&date="));
        assertTrue(Screens.visibleTexts(claim).contains("快处易赔"));
        assertTrue(Screens.visibleTexts(claim).contains("上一页"));

        // Two history entries give the WebView a page to go back to, so the right tab's click must
        // call goBack exactly once.
        web.pushEntryToHistory(url);
        web.pushEntryToHistory("http://insurance.example/shkckpweb/step2");
        claim.findViewById(R.id.tab_right_text).performClick();
        assertEquals(1, web.getGoBackInvocations());
        // With one entry left after goBack, the back key asks for confirmation instead, and the
        // positive button closes the page.
        claim.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出快处易赔吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.advance(0);
        assertTrue(claim.isFinishing());
    }

    @Test
    public void playPictureUploadsThePhotoToTheInsuranceHost() throws Exception {
        // playtype "1" goes straight to the camera; filetype and filepass come back unchanged in
        // the answer's data.
        bridge().playPicture("{\"filetype\":\"3\",\"filepass\":\"2\",\"playtype\":\"1\"}");
        Screens.advance(10);
        // The camera is asked to write into a content URI of the app's file provider rather than
        // return data, so the test writes the JPEG through that URI and returns RESULT_OK with no
        // intent.
        ShadowActivity.IntentForResult camera = shadowOf(claim).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fentalix.shtp.fileprovider", output.getAuthority());
        try (OutputStream out = claim.getContentResolver().openOutputStream(output)) {
            photo(80, 60).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(claim).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // restate "1" marks success; the size reported is that of the saved photo, 80 by 60 here,
        // and fileid starts with KC.
        JSONObject over = answer("playPicture_over");
        assertEquals("1", over.getString("restate"));
        assertEquals("拍摄成功", over.getString("redes"));
        JSONObject data = over.getJSONObject("data");
        assertEquals("1", data.getString("imagetype"));
        assertEquals("3", data.getString("filetype"));
        assertEquals("2", data.getString("filepass"));
        assertEquals(80, data.getInt("width"));
        assertEquals(60, data.getInt("height"));
        assertTrue(data.getString("fileid").startsWith("KC"));
    }

    @Test
    public void playPictureOffersTheGalleryAndReportsACancelledCamera() throws Exception {
        // playtype "2" offers a choice first; item 1 is the gallery, started through a chooser
        // wrapping ACTION_GET_CONTENT.
        bridge().playPicture("{\"filetype\":\"1\",\"filepass\":\"0\",\"playtype\":\"2\"}");
        Screens.advance(10);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("相册", shadowOf(choice).getItems()[1].toString());
        shadowOf(choice).clickOnItem(1);
        ShadowActivity.IntentForResult chooser = shadowOf(claim).getNextStartedActivityForResult();
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = new File(claim.getFilesDir(), "accident.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            photo(40, 30).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked picture is handed back as a file-provider URI to a JPEG in the app's files
        // directory.
        shadowOf(claim).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(FileProviderAPI24.getUri(picture)));
        JSONObject over = answer("playPicture_over");
        assertEquals("1", over.getString("restate"));
        assertEquals(40, over.getJSONObject("data").getInt("width"));

        bridge().playPicture("{\"filetype\":\"1\",\"filepass\":\"0\",\"playtype\":\"2\"}");
        Screens.advance(10);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(claim).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled camera is reported with restate "-1" and a message in place of a photo.
        shadowOf(claim).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        over = answer("playPicture_over");
        assertEquals("-1", over.getString("restate"));
        assertEquals("取消拍照操作", over.getString("redes"));

        // a large picture is read sampled down, as the camera's photos are
        ((WebView) claim.findViewById(R.id.webView)).loadUrl("about:blank");
        // The blank page loaded just before clears the last callback URL, so answer() cannot match
        // the earlier playPicture_over call and has to wait for the new one.
        bridge().playPicture("{\"filetype\":\"1\",\"filepass\":\"0\",\"playtype\":\"2\"}");
        Screens.advance(10);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        chooser = shadowOf(claim).getNextStartedActivityForResult();
        try (OutputStream out = new FileOutputStream(picture)) {
            // A 3200 by 2400 picture must come back at most 800 pixels wide; only the width bound
            // is checked.
            photo(3200, 2400).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(claim).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(FileProviderAPI24.getUri(picture)));
        int width = answer("playPicture_over").getJSONObject("data").getInt("width");
        assertTrue(String.valueOf(width), width <= 800);
    }

    @Test
    public void locationAnswersThePageWithTheFixOrAFailure() throws Exception {
        LocationManager lm = (LocationManager) claim.getSystemService(Context.LOCATION_SERVICE);
        // location() starts a request, and the fix is fed in only after Screens.advance(100).
        bridge().location();
        Screens.advance(100);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        JSONObject over = answer("location_over");
        assertEquals("1", over.getString("restate"));
        assertEquals("定位成功", over.getString("redes"));
        // Coordinates are compared with a tolerance of 1e-6 because they reach the test as text
        // inside the callback.
        assertEquals(121.4737, over.getJSONObject("data").getDouble("longitude"), 1e-6);
        assertEquals(31.2304, over.getJSONObject("data").getDouble("latitude"), 1e-6);

        // location switched off on the phone
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both the GPS and network providers off, the same call answers restate "0" and the
        // failure message.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        bridge().location();
        Screens.advance(10);
        over = answer("location_over");
        assertEquals("0", over.getString("restate"));
        assertEquals("定位失败", over.getString("redes"));
    }
}
