/*
 * Exercises WebPayActivity, the screen that hosts payment, feedback and service pages, under
 * Robolectric. setUp logs in and keeps the home screen as host; helpers open a page from a menu id
 * and name, reach its "Android" bridge, press back, fake link history and feed a generated QR code
 * through the real CaptureActivity. Each test then acts as the page's JavaScript or as the WebView
 * framework, calling bridge methods or WebViewClient and WebChromeClient hooks, and checks the
 * JavaScript sent back, the screens started, dialogs, toasts, downloads and the session token. A
 * page from another site is refused the download, login reset, identity check and stored photo.
 */
package com.fentalix.shtp.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.player.VideoPlayerActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.util.DES;
import com.fentalix.shtp.vo.WebVo;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.liteav.demo.play.SuperPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Collections;

/** The payment and service pages (with the web parts of the home cards and progress pages) and their "Android" bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPayActivityTest {
    /**
     * Host and path of the traffic service pages; page addresses are checked against it by prefix.
     */
    private static final String BASE = "http://traffic.example/shjjappapi/";
    /**
     * The screen the menu pages are pushed from; one test replaces it with a second login.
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
     * gnid and gnmc are a menu id and its name as WebSession.openMenu takes them; the name becomes
     * the page title.
     */
    private WebPayActivity open(String gnid, String gnmc) {
        return Screens.open(WebSession.openMenu(host, gnid, gnmc));
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView));
    }

    /**
     * The cast fails the test if the object under "Android" is not this activity's bridge.
     */
    private static WebPayActivity.JavaScriptInterface bridge(WebPayActivity page) {
        return (WebPayActivity.JavaScriptInterface) web(page).getJavascriptInterface("Android");
    }

    private static void back(Activity page) {
        // Only the key-down event is sent, and the activity acts on it alone.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** A page with history behind it, as after the user followed a link. */
    private static void followLink(ShadowWebView web, String url) {
        // Pushing the current URL and then the new one gives the WebView an entry to go back to,
        // as a followed link would.
        web.pushEntryToHistory(web.getLastLoadedUrl());
        web.pushEntryToHistory(url);
    }

    /** Runs the scanner on a QR code holding text and hands its answer back to the page. */
    private static void scan(WebPayActivity page, String text) throws Exception {
        // The UTF-8 hint is needed for texts with Chinese characters such as a plate prefix; the
        // 240 by 240 matrix is then drawn one pixel per cell in black or white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = File.createTempFile("scan", ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so every cell keeps its exact colour when the scanner decodes the
            // file.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The property points at the picture only while CaptureActivity is built and set up, and
        // is cleared before the result goes back.
        System.setProperty("shtp.scan.image", png.getPath());
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // The bridge call or icon click must have started CaptureActivity for a result, or there
        // is nothing to answer.
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        System.clearProperty("shtp.scan.image");
        // The scanner's own result code and intent are passed back unchanged, so the page receives
        // exactly what the scanner produced.
        shadowOf(page).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void menuOpensThePageAndBackFollowsIt() {
        WebPayActivity pay = open("A33", "问题反馈");
        ShadowWebView web = web(pay);
        // Only the prefix and the param parameter are checked, since the date value differs with
        // each load.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(BASE + "apppage/reportnew/report.jsp?date="));
        assertTrue(web.getLastLoadedUrl().contains("&param="));
        assertTrue(Screens.visibleTexts(pay).contains("问题反馈"));
        assertTrue(pay.<WebView>findViewById(R.id.webView).getSettings().getJavaScriptEnabled());

        followLink(web, BASE + "apppage/reportnew/list.jsp");
        // With history behind it, back calls goBack; with none left it asks before leaving, the
        // negative button keeps the page and only the positive one finishes it.
        back(pay);
        assertEquals(1, web.getGoBackInvocations());
        back(pay);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出问题反馈吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.advance(0);
        assertFalse(pay.isFinishing());
        back(pay);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.advance(0);
        assertTrue(pay.isFinishing());

        // the violation pages hand back to the page's own goback(); HtmlCancel closes a page
        WebPayActivity wfjk = open("A02", "违法缴款");
        followLink(web(wfjk), BASE + "apppage/wfjk/jdsjk.jsp");
        back(wfjk);
        // On the violation page back with history loads javascript:goback() so the site handles
        // it; HtmlCancel returns "1" and finishes the page.
        assertEquals("javascript:goback()", web(wfjk).getLastLoadedUrl());
        assertEquals("1", bridge(wfjk).HtmlCancel());
        assertTrue(wfjk.isFinishing());
    }

    @Test
    public void scanCodeReturnsTheScannedTextToThePage() throws Exception {
        WebPayActivity pay = open("A02", "违法缴款");
        bridge(pay).scanCode();
        scan(pay, "沪A12345|3101041234567890");
        // scanCode returns the text through evaluateJavascript as a returnCode call with the text
        // in double quotes, not through loadUrl.
        assertEquals("returnCode(\"沪A12345|3101041234567890\")", web(pay).getLastEvaluatedJavascript());
    }

    @Test
    public void decisionBookScanChecksTheNumberBeforeThePageGetsIt() throws Exception {
        WebPayActivity pay = open("A02", "违法缴款");
        ShadowWebView web = web(pay);
        // Finishing the load makes the activity ask the page for its title with getTitle().
        web.getWebViewClient().onPageFinished(pay.findViewById(R.id.webView), web.getLastLoadedUrl());
        assertEquals("javascript:getTitle()", web.getLastEvaluatedJavascript());
        // The callback receives the title JSON-quoted, as evaluateJavascript results are; the
        // decision-book title makes the scan icon visible.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"决定书缴款\"");
        View scanIcon = pay.findViewById(R.id.tab_right_img);
        assertEquals(View.VISIBLE, scanIcon.getVisibility());

        scanIcon.performClick();
        // A 16-digit number that passes reaches the page as Scan('...') through loadUrl.
        scan(pay, "3101041234567890");
        assertEquals("javascript:Scan('3101041234567890')", web.getLastLoadedUrl());

        // a payment-page QR carries the number DES-encoded
        scanIcon.performClick();
        // The jdsbh value inside the link's param is DES-encoded with the key given here; the page
        // receives the decoded 15-digit number.
        scan(pay, "https://sh.122.gov.cn/shjjappapi/payPage/paydetails.jsp?param={\"jdsbh\":\""
                + DES.encode("310104123456789", "smpay608") + "\"}");
        assertEquals("javascript:Scan('310104123456789')", web.getLastLoadedUrl());

        // Each pair is a scanned text and the name of the string resource its toast must show: a
        // number differing only in its last digit, ten digits, a number starting 41, and a link
        // whose bn value holds a letter. None may reach the page, so the last Scan call stays the
        // earlier one.
        String[][] wrong = {{"3101041234567891", "scan_right_decide_num"}, {"1234567890", "decide_num_10_error"},
                {"4101041234567890", "decide_num_not_start_31"}, {"http://x.example/p?bn=31010412A", "scan_right_decide_num"}};
        Context c = RuntimeEnvironment.getApplication();
        for (String[] w : wrong) {
            scanIcon.performClick();
            scan(pay, w[0]);
            // getIdentifier finds the resource by name, so the toast is compared with its text as
            // the app resolves it.
            assertEquals(w[0], c.getString(c.getResources().getIdentifier(w[1], "string", c.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
            assertEquals("javascript:Scan('310104123456789')", web.getLastLoadedUrl());
        }
    }

    @Test
    public void takePhotoShootsIntoTheFileProviderAndTellsThePage() throws Exception {
        WebPayActivity pay = open("A06", "免检车申领检验合格标志");
        // takePhoto reaches the camera after Screens.advance(10); the output URI lies in the app's
        // file provider and the intent grants read access to it.
        bridge(pay).takePhoto();
        Screens.advance(10);
        ShadowActivity.IntentForResult camera = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fentalix.shtp.fileprovider", output.getAuthority());
        assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = pay.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera writes into the output URI and returns no intent, so a 64 by 48 JPEG is
        // written there and RESULT_OK is sent with null.
        shadowOf(pay).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // isPhoto('1') tells the page a photo is ready to fetch.
        assertEquals("javascript:isPhoto('1')", web(pay).getLastEvaluatedJavascript());

        // wphoto returns the JPEG Base64-encoded and then URL-encoded, so the two are undone in
        // reverse order; the decoded picture keeps its 64 by 48 size.
        byte[] jpeg = Base64.decode(URLDecoder.decode(bridge(pay).wphoto(), "UTF-8"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(64, sent.getWidth());
        assertEquals(48, sent.getHeight());
    }

    @Test
    public void fileChooserTakesPicturesFromGalleryOrCamera() {
        // A one-element array lets the lambda store the last Uri[] the file chooser was answered
        // with.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;

        WebPayActivity report = open("A33", "问题反馈");
        WebView view = report.findViewById(R.id.webView);
        assertTrue(web(report).getWebChromeClient().onShowFileChooser(view, callback, null));
        Screens.advance(10);
        ShadowActivity.IntentForResult chooser = shadowOf(report).getNextStartedActivityForResult();
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(report).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen[0][0]);

        // the light-repair page lets the user choose: camera, gallery, or nothing
        WebVo vo = new WebVo("交通信号灯报修", BASE + "apppage/xhdbx/xhdbx.jsp?date=1");
        // The page is pushed with a WebVo of title and address, serialised with Gson as the JSON
        // extra.
        BaseActivity.push(host, WebPayActivity.class, "信号灯报修", new Gson().toJson(vo));
        WebPayActivity repair = Screens.open(Screens.nextStarted());
        view = repair.findViewById(R.id.webView);
        web(repair).getWebChromeClient().onShowFileChooser(view, callback, null);
        Screens.advance(10);
        // The light-repair page asks first: item 0 is the camera, item 1 the gallery; a camera
        // photo is answered with the output URI it was written to.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍照", shadowOf(choice).getItems()[0].toString());
        assertEquals("相册", shadowOf(choice).getItems()[1].toString());
        shadowOf(choice).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(repair).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(repair).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(output, chosen[0][0]);

        web(repair).getWebChromeClient().onShowFileChooser(view, callback, null);
        Screens.advance(10);
        // Cancelling the choice still answers the callback, with Uri.EMPTY as the first element.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Screens.advance(10);
        assertEquals(Uri.EMPTY, chosen[0][0]);

        // a refused camera answers the chooser as a cancel does
        chosen[0] = null;
        // The stored answer was cleared just before so this check sees a new one; with camera
        // permission denied the chooser is answered with Uri.EMPTY, as on a cancel.
        shadowOf(repair.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        web(repair).getWebChromeClient().onShowFileChooser(view, callback, null);
        Screens.advance(10);
        assertEquals(Uri.EMPTY, chosen[0][0]);
    }

    @Test
    public void identifyUserSendsIdCardHoldersToTheFaceCheckPage() {
        WebPayActivity pay = open("A02", "违法缴款");
        // For the 13800000000 login, identifyUser("1") opens WebALiRZActivity on renzheng.jsp with
        // date and param values.
        bridge(pay).identifyUser("1");
        Intent face = Screens.nextStarted();
        assertEquals(WebALiRZActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("实人认证", face.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
        assertTrue(face.getStringExtra(BaseActivity.KEY_JSON).startsWith(BASE + "page/renzheng.jsp?date="));
        assertTrue(face.getStringExtra(BaseActivity.KEY_JSON).contains("&param="));
    }

    @Test
    public void identifyUserChecksOtherUsersBySms() throws Exception {
        // The login is replaced by 13900000000, for which the same call sends an SMS code and
        // shows a code dialog instead.
        host = WebSession.login("13900000000");
        WebPayActivity pay = open("A02", "违法缴款");
        bridge(pay).identifyUser("1");
        assertTrue("sms sent", Screens.waitFor(() -> Screens.smsCode("13900000000") != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.code_edt)).setText("000000".equals(Screens.smsCode("13900000000")) ? "111111" : "000000");
        // The code typed just before differs from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(Screens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));

        ((EditText) dialog.findViewById(R.id.code_edt)).setText(Screens.smsCode("13900000000"));
        // With the sent code the check passes and the page loads javascript:getSrrzMessage(), as
        // after a passed face check.
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(Screens.waitFor(() -> "javascript:getSrrzMessage()".equals(web(pay).getLastLoadedUrl()), 10000));
    }

    @Test
    public void pushFeedbackOpensTheComplaintPages() {
        WebPayActivity pay = open("A02", "违法缴款");
        // Each row is the argument, the complaint page title and its path under BASE.
        String[][] pages = {{"1", "处理异常", "comp/dealComp.jsp?param="}, {"2", "缴款异常", "comp/appealComp.jsp?param="}};
        for (String[] p : pages) {
            bridge(pay).pushFeedback(p[0]);
            Intent next = Screens.nextStarted();
            assertEquals(p[1], next.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
            // The JSON extra is a Gson WebVo holding the title and an address that carries param
            // and qqsj values.
            WebVo vo = new Gson().fromJson(next.getStringExtra(BaseActivity.KEY_JSON), WebVo.class);
            assertEquals(p[1], vo.getTitle());
            assertTrue(vo.getUrl(), vo.getUrl().startsWith(BASE + p[2]));
            assertTrue(vo.getUrl().contains("&qqsj="));

            WebPayActivity complaint = Screens.open(next);
            assertTrue(Screens.visibleTexts(complaint).contains("上一页"));
            followLink(web(complaint), BASE + "comp/step2.jsp");
            // On the complaint pages back with history loads javascript:getHistoryPage() instead
            // of calling goBack.
            back(complaint);
            assertEquals("javascript:getHistoryPage()", web(complaint).getLastLoadedUrl());
        }
    }

    @Test
    public void playVideoOpensThePlayerOnTheVideo() {
        WebPayActivity pay = open("A02", "违法缴款");
        // MediaInfo(2000, 100) gives the shadow player a 2000 ms video and a 100 ms preparation
        // delay, so after advancing 2500 ms playback has run past 2100 ms and reached the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pay, Uri.parse(BASE + "video/jdsjk_guide.mp4")),
                new ShadowMediaPlayer.MediaInfo(2000, 100));
        bridge(pay).playVideo(BASE + "video/jdsjk_guide.mp4");
        Intent next = Screens.nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The player title is the last path segment of the address, jdsjk_guide.mp4.
        assertEquals("jdsjk_guide.mp4", next.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));
        assertEquals(BASE + "video/jdsjk_guide.mp4", next.getStringExtra(BaseActivity.KEY_JSON));
        VideoPlayerActivity player = Screens.open(next);
        assertTrue(Screens.visibleTexts(player).contains("jdsjk_guide.mp4"));
        SuperPlayerView video = player.findViewById(R.id.main_super_player_view);
        // The play state is 1 right after opening and 2 once the video has run out.
        assertEquals(1, video.getPlayState());
        Screens.advance(2500);
        assertEquals("played to the end", 2, video.getPlayState());
    }

    @Test
    public void downloadUrlHandsTheFileToTheDownloadManager() {
        WebPayActivity pay = open("A02", "违法缴款");
        // downloadUrl takes the address, the Content-Disposition value and the MIME type; the
        // destination name jds.pdf matches both the disposition and the address.
        bridge(pay).downloadUrl(BASE + "files/jds.pdf", "attachment; filename=\"jds.pdf\"", "application/pdf");
        assertEquals("已开始下载，可在通知栏查看进度。", ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) pay.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = null;
        // The id the download was queued under is not handed to the test, so ids are tried upward
        // from 0; the count of 1 above means one request exists.
        for (long id = 0; request == null; id++) {
            request = shadowOf(dm).getRequest(id);
        }
        assertEquals(Uri.parse(BASE + "files/jds.pdf"), shadowOf(request).getUri());
        assertEquals("jds.pdf", shadowOf(request).getDestination().getLastPathSegment());
        // The file must be saved under the public Downloads directory.
        assertTrue(shadowOf(request).getDestination().getPath().contains(Environment.DIRECTORY_DOWNLOADS));
    }

    @Test
    public void goToLoginLogsOutToTheLoginScreen() {
        WebPayActivity pay = open("A02", "违法缴款");
        // goToLogin shows its message, leaves the token as an empty string, starts LoginActivity
        // and finishes the page.
        bridge(pay).goToLogin("登录已失效，请重新登录");
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserManager.getInstance().getToken());
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void pagesOfAnotherSiteGetNoDownloadLoginResetIdentityCheckOrPhoto() throws Exception {
        WebPayActivity pay = open("A06", "免检车申领检验合格标志");
        String entry = web(pay).getLastLoadedUrl();
        // A photo is taken first so that wphoto has something to withhold; started activities are
        // then cleared so the null check below sees only new starts.
        bridge(pay).takePhoto();
        Screens.advance(10);
        ShadowActivity.IntentForResult camera = shadowOf(pay).getNextStartedActivityForResult();
        try (OutputStream out = pay.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(pay).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(pay).clearNextStartedActivities();

        // After onPageStarted reports another site's address, wphoto returns an empty string and
        // downloadUrl, identifyUser and goToLogin leave no download, token change, started screen
        // or finish.
        web(pay).getWebViewClient().onPageStarted(pay.findViewById(R.id.webView), "http://other.example/page.html", null);
        String token = UserManager.getInstance().getToken();
        assertEquals("", bridge(pay).wphoto());
        bridge(pay).downloadUrl(BASE + "files/jds.pdf", "attachment; filename=\"jds.pdf\"", "application/pdf");
        bridge(pay).identifyUser("1");
        bridge(pay).goToLogin("登录已失效，请重新登录");
        assertEquals(0, shadowOf((DownloadManager) pay.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(token, UserManager.getInstance().getToken());
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());

        // back on the entry site the photo is there again
        web(pay).getWebViewClient().onPageStarted(pay.findViewById(R.id.webView), entry + "&step=2", null);
        // A new page under the entry address makes the bridge serve the photo taken earlier again.
        assertFalse(bridge(pay).wphoto().isEmpty());
    }

    @Test
    public void paymentLinksGoToTheirAppsOrOfferToInstallThem() {
        WebPayActivity pay = open("A02", "违法缴款");
        WebView view = pay.findViewById(R.id.webView);
        // no payment app on this phone; a browser is there
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, a start that nothing matches throws; only a browser for https
        // links is registered, so the payment apps are missing.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(pay.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(pay.getPackageManager()).addIntentFilterForActivity(browser, web);

        // Each row is a payment link, the install message shown when no app takes its scheme, and
        // the download page the confirm button opens; the upwrp row has none, so its dialog is
        // only dismissed.
        String[][] links = {{"weixin://wap/pay?prepayid=1", "未检测到微信客户端，请安装后再试。", "https://weixin.qq.com/d"},
                {"alipays://platformapi/startApp?appId=1", "未检测到支付宝客户端，请安装后再试。", "https://d.alipay.com"},
                {"upwrp://pay?tn=1", "未检测到云闪付客户端，请安装后再试。", null}};
        for (String[] link : links) {
            // Each of these links is claimed (true) even with no app to take it, and the install
            // dialog is shown.
            assertTrue(web(pay).getWebViewClient().shouldOverrideUrlLoading(view, link[0]));
            Dialog install = ShadowDialog.getLatestDialog();
            assertEquals(link[1], ((TextView) install.findViewById(R.id.widget_common_dialog_content)).getText().toString());
            if (link[2] != null) {
                install.findViewById(R.id.widget_common_dialog_confirm).performClick();
                assertEquals(Uri.parse(link[2]), Screens.nextStarted().getData());
            }
            install.dismiss();
        }

        // with the app installed the link goes to it
        ComponentName wechat = new ComponentName("com.example.wechat", "com.example.wechat.Pay");
        // Once a component declares a VIEW filter for the weixin scheme, the link is started with
        // its data unchanged.
        shadowOf(pay.getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter weixin = new IntentFilter(Intent.ACTION_VIEW);
        weixin.addCategory(Intent.CATEGORY_DEFAULT);
        weixin.addDataScheme("weixin");
        shadowOf(pay.getPackageManager()).addIntentFilterForActivity(wechat, weixin);
        assertTrue(web(pay).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=2"));
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=2"), Screens.nextStarted().getData());
        // other links stay in the page
        assertFalse(web(pay).getWebViewClient().shouldOverrideUrlLoading(view, BASE + "apppage/wfjk/pay.jsp"));
    }

    @Test
    public void serviceSitesGetTheUsersDetailsWrittenIn() {
        // Each row is a menu id, its title, and the call that must be loaded once the entry page
        // finishes, filling in the logged-in user's details.
        String[][] pages = {
                {"A06", "免检车申领检验合格标志", "javascript:writeinfo('A', '310101199001011234', '张三', '13800000000')"},
                {"A15", "机动车抵押登记", "javascript:login('310101199001011234')"}};
        for (String[] p : pages) {
            WebPayActivity page = open(p[0], p[1]);
            WebView view = page.findViewById(R.id.webView);
            String entry = web(page).getLastLoadedUrl();
            web(page).getWebViewClient().onPageFinished(view, entry);
            assertEquals(p[2], web(page).getLastLoadedUrl());
        }

        // The exam booking page gets the same details with a value after the phone left unchecked,
        // then the session token and U0001.
        WebPayActivity exam = open("A14", "驾驶证满分考试预约");
        WebView view = exam.findViewById(R.id.webView);
        String entry = web(exam).getLastLoadedUrl();
        web(exam).getWebViewClient().onPageFinished(view, entry);
        String js = web(exam).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:writeinfo('A', '310101199001011234', '张三', '13800000000', '"));
        assertTrue(js, js.endsWith("', '" + UserManager.getInstance().getToken() + "', 'U0001')"));

        // nothing is written into a page of another site, nor once the user has moved on
        web(exam).getWebViewClient().onPageFinished(view, "http://other.example/page.html");
        // A finished page of another site gets no call, so the last URL loaded is still the
        // earlier one.
        assertEquals(js, web(exam).getLastLoadedUrl());
        followLink(web(exam), entry + "&step=2");
        // Once the user has followed a link to another page, finishing that page writes nothing
        // either.
        web(exam).getWebViewClient().onPageFinished(view, entry + "&step=2");
        assertEquals(js, web(exam).getLastLoadedUrl());
    }
}
