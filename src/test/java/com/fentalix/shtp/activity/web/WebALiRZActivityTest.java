package com.fentalix.shtp.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.setup.CancelUserActivity;
import com.fentalix.shtp.activity.setup.MyInfoActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.widget.LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web part of real-name authentication: the real-name check page, the return from the face check, and its result. */
@RunWith(RobolectricTestRunner.class)
public class WebALiRZActivityTest {
    private static final String BASE = "http://traffic.example/shjjappapi/";

    /** The face-check app sends the user back through the app's link; the system opens the screen it names. */
    private static WebALiRZActivity returnFromFaceCheck(String rzlx) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("shtp://renzheng?interface=getRenzheng&rzlx=" + rzlx));
        // Resolving the link through the package manager and asserting the target checks that the
        // manifest routes it to WebALiRZActivity, not merely that the class can be built.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(WebALiRZActivity.class.getName(), target.activityInfo.name);
        // Making the intent explicit to the resolved component lets Robolectric build the activity
        // with the same link data the system would deliver.
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(WebALiRZActivity.class, link).setup().get();
    }

    /**
     * The bridge is whatever object was registered under the JavaScript name "Android"; the cast
     * fails the test if another type sits there.
     */
    private static WebALiRZActivity.JavaScriptInterface bridge(WebALiRZActivity page) {
        return (WebALiRZActivity.JavaScriptInterface) shadowOf((WebView) page.findViewById(R.id.webView))
                .getJavascriptInterface("Android");
    }

    /**
     * Each test logs in on its own, so the session is ended after every test to keep one login
     * from carrying into the next.
     */
    @After
    public void tearDown() {
        WebSession.logout();
    }

    @Test
    public void faceCheckReturnTellsItsOutcome() throws Exception {
        // the id number is already verified under another account: offer to cancel that one
        WebSession.login("13600000000");
        // Return type "3" must raise a dialog with a confirm button; the wait allows up to its
        // 10000 limit for that dialog to appear.
        returnFromFaceCheck("3");
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.widget_common_dialog_confirm) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_common_dialog_confirm).performClick();
        // The confirm button starts CancelUserActivity, and the flags extra carries the title that
        // screen is given.
        Intent cancel = Screens.nextStarted();
        assertEquals(CancelUserActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("注销其他账号", cancel.getStringExtra(BaseActivity.KEY_BUNDLE_FLAGS));

        // no face check runs here, so it is never passed: no SMS step follows
        WebSession.login("13600000000");
        // Return type "1" must end in the failure toast with nothing started; the null next intent
        // shows that no SMS step was opened.
        returnFromFaceCheck("1");
        assertTrue(Screens.waitFor(() -> "人脸识别未通过，认证失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(null, Screens.nextStarted());
    }

    @Test
    public void smsStepResultReachesThePayPage() throws Exception {
        Activity host = WebSession.login("13600000000");
        // Opened first so that the SMS step's result has a page to land on.
        WebPayActivity pay = Screens.open(WebSession.openMenu(host, "A02", "违法缴款"));
        ShadowWebView payWeb = shadowOf((WebView) pay.findViewById(R.id.webView));
        // The SMS step is pushed with the title_srrzdx constant as title and the renzheng_dx.jsp
        // address as its data.
        BaseActivity.push(host, WebALiRZActivity.class, WebALiRZActivity.title_srrzdx, BASE + "apppage/srrz/renzheng_dx.jsp?date=1");
        WebALiRZActivity step = Screens.open(Screens.nextStarted());

        // showLoading must put up a LoadingDialog and hideLoading must dismiss that same dialog;
        // each is checked only after Screens.advance(0).
        bridge(step).showLoading();
        Screens.advance(0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        bridge(step).hideLoading();
        Screens.advance(0);
        assertTrue(!loading.isShowing());

        // retApp("1", "1") makes the earlier pay page's WebView load javascript:getSrrzMessage()
        // and closes the SMS step.
        bridge(step).retApp("1", "1");
        assertEquals("javascript:getSrrzMessage()", payWeb.getLastLoadedUrl());
        assertTrue(step.isFinishing());

        // verified from the profile page: back to it; a failed check just closes
        WebALiRZActivity profileCheck = Screens.open(new Intent(host, WebALiRZActivity.class)
                .putExtra(BaseActivity.KEY_BUNDLE_FLAGS, "实人认证").putExtra(BaseActivity.KEY_JSON, BASE + "page/renzheng.jsp"));
        // Opened with the title "实人认证", the page answers retApp("3", "1") by starting
        // MyInfoActivity with FLAG_ACTIVITY_CLEAR_TOP, so screens above an existing profile screen
        // are cleared.
        bridge(profileCheck).retApp("3", "1");
        Intent profile = Screens.nextStarted();
        assertEquals(MyInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue((profile.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        WebALiRZActivity failed = Screens.open(new Intent(host, WebALiRZActivity.class)
                .putExtra(BaseActivity.KEY_BUNDLE_FLAGS, "实人认证").putExtra(BaseActivity.KEY_JSON, BASE + "page/renzheng.jsp"));
        // With "2" as the second argument the page only finishes and no screen is started.
        bridge(failed).retApp("3", "2");
        assertTrue(failed.isFinishing());
        assertEquals(null, Screens.nextStarted());
    }

    @Test
    public void faceCheckHandsOverToTheAlipayAppOrOffersToInstallIt() throws Exception {
        Activity host = WebSession.login("13600000000");
        BaseActivity.push(host, WebALiRZActivity.class, "实人认证", BASE + "page/renzheng.jsp?date=1");
        WebALiRZActivity check = Screens.open(Screens.nextStarted());
        WebView view = check.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        String faceCheck = "alipays://platformapi/startapp?appId=20000067&url=https%3A%2F%2Frz.example%2Fface";

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for a start that
        // no activity matches, which is how the missing app is simulated here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The link is claimed (true) even with no app to take it; the page answers with the
        // install dialog and stays open.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, faceCheck));
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(install).getMessage().toString());
        assertTrue(!check.isFinishing());
        install.dismiss();

        // Registering a component with a VIEW filter for the alipays scheme in the default
        // category makes the same link resolvable.
        ComponentName alipay = new ComponentName("com.example.alipay", "com.example.alipay.Face");
        shadowOf(check.getPackageManager()).addActivityIfNotPresent(alipay);
        IntentFilter scheme = new IntentFilter(Intent.ACTION_VIEW);
        scheme.addCategory(Intent.CATEGORY_DEFAULT);
        scheme.addDataScheme("alipays");
        shadowOf(check.getPackageManager()).addIntentFilterForActivity(alipay, scheme);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, faceCheck));
        // The started intent carries the link unchanged as its data, and the check page closes
        // behind it; a page of the service's own host returns false and stays in the WebView.
        assertEquals(Uri.parse(faceCheck), Screens.nextStarted().getData());
        assertTrue(check.isFinishing());
        // its own pages stay in the WebView
        assertTrue(!web.getWebViewClient().shouldOverrideUrlLoading(view, BASE + "page/renzheng2.jsp"));
    }
}
