/*
 * Runs a WebView page for real-person verification and links it to the app through a JavaScript
 * bridge named "Android". The page address comes from key_json. The bridge's retApp, getHomepage
 * and goToLogin calls close the page, post a RenZhengResultEvent, open MyInfoActivity or send the
 * user to login. Links starting with alipays: or alipay are handed to another app through
 * ACTION_VIEW, and this activity finishes. When the activity is later started by a VIEW intent
 * whose query has interface=getRenzheng, onResume asks the server for the verification result. It
 * then opens a new instance on the SMS verification page, offers account cancellation, or shows
 * the server message. The loading dialog and handler built in initViews are shared with the
 * bridge, which posts its UI work through the handler.
 */
package com.fentalix.shtp.activity.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.setup.CancelUserActivity;
import com.fentalix.shtp.activity.setup.MyInfoActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.event.RenZhengResultEvent;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.RzResultVo;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Description 加载网页Activity
 */

public class WebALiRZActivity extends BaseActivity {
    private static final String TAG = WebALiRZActivity.class.getSimpleName();
    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    /**
     * Created on the main thread in initViews, so Runnables posted from bridge methods (which
     * WebView calls on its own background thread) run on the UI thread.
     */
    private Handler handler = null;
    private boolean isBackHome = false;
    /**
     * title_srrzdx is the toolbar title passed when this activity re-opens itself on the SMS
     * verification page.
     */
    public static final String title_srrz = "实人认证";
    public static final String title_srrzdx = "实人认证短信";
    /**
     * Read from the deep link's rzlx query parameter; sent both in the result request and inside
     * the SMS page's param.
     */
    private String rzlx;

    private LoadingDialog loadingDialog;


    @Override
    public int getLayoutId() {
        return R.layout.activity_wed_progress2;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("实人认证");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
    @Override
    protected void onResume() {
        super.onResume();
        // getIntent returns the launching intent, so this check sees the same deep link on every
        // resume until its action is cleared below.
        Intent intent = getIntent();
        if(intent!=null&&Intent.ACTION_VIEW.equals(intent.getAction())){
            Uri uri = intent.getData();
            String interfaceNames = uri.getQueryParameter("interface");
            rzlx = uri.getQueryParameter("rzlx");
            // Clearing the action makes later resumes (after a dialog or a returning activity)
            // skip this block, so the result query runs once per incoming deep link.
            intent.setAction(null);
            if ("getRenzheng".equals(interfaceNames)) {
                getRenZhengResult();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initViews() {
        Log.i(TAG, "title:" + key_bundle_flags + ",url:" + key_json);
        // With an empty key_json, url keeps its previous value, which is null on a fresh instance.
        if(!TextUtils.isEmpty(key_json)){
            url = key_json;
        }
        loadingDialog = new LoadingDialog(this);
        handler = new Handler();

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is switched on only when the app is built with
            // FLAG_DEBUGGABLE.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network, so the verification page is never
        // served stale.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(url);
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Starting the external app and finishing hands the flow to it; the result comes
                // back later as a VIEW deep link handled in onResume. If no app handles the
                // intent, startActivity throws and the install prompt is shown instead. Returning
                // true keeps the WebView from loading the scheme itself.
                if (url.startsWith("alipays:")||url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        finish();
                    } catch (Exception e) {
                        new AlertDialog.Builder(mContent).setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }
                // false lets the WebView load the address itself; any scheme not starting with
                // "http" (which also covers https) is swallowed without navigation.
                return !url.startsWith("http") && !url.startsWith("https");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String getTitle = view.getTitle();
                Log.e(TAG, "getTitle:" + getTitle);
                // Adds the "(T)" marker to the title whenever NetworkClient does not treat the
                // finished page's address as production.
                if (!NetworkClient.isProductionNet(url)) {
                    setToobar_title("实人认证(T)");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    public class JavaScriptInterface {
        private Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 返回h5结果
         *
         * @param retCode
         * @param retJson
         */
        @JavascriptInterface
        public void retApp(String retCode, final String retJson) {
            // Outcomes: retJson "1" with retCode "3" opens MyInfoActivity with CLEAR_TOP; retJson
            // "1" with retCode "1" posts RenZhengResultEvent for subscribers; retJson "2" just
            // closes. Every other combination leaves the page open and does nothing.
            if ("1".equals(retJson)) {//成功
                if ("3".equals(retCode)) {
                    push(mContent, MyInfoActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                } else if ("1".equals(retCode)) {//短信实人认证
                    EventBus.getDefault().post(new RenZhengResultEvent());
                    finish();
                }
            } else if ("2".equals(retJson)) {//失败,返回个人信息
                finish();
            }
        }

        /**
         * 关闭当前页面
         */
        @JavascriptInterface
        public void getHomepage(String webInfo) {
            finish();
        }

        /**
         * 设置返回首页标记
         */
        @JavascriptInterface
        public void isBackHome() {
            isBackHome = true;
        }


        @JavascriptInterface
        public void showLoading() {
            // This isShowing check runs on the bridge thread; the posted Runnable checks again
            // that the activity is not finishing before showing.
            if (!loadingDialog.isShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (context instanceof Activity) {
                            if (!((Activity) context).isFinishing()) {
                                loadingDialog.setCanceledOnTouchOutside(false);
                                loadingDialog.show();
                            }
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void hideLoading() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity) {
                        // Cancels only if the activity is still alive and the dialog is up, so an
                        // extra hideLoading call is harmless.
                        if (!((Activity) context).isFinishing() && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void goToLogin(String tips) {
            Utils.showToast(mContent, tips);
            // User info is cleared before LoginActivity is pushed and this page closes.
            MyApplication.getInstance().clearUserInfoExitAppToLogin();
            LoginActivity.push(mContent, LoginActivity.class);
            finish();
        }
    }

    /**
     * 按下返回键时直接关闭页面
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The first ACTION_DOWN of Back closes the page without using the WebView history. Every
        // Back event, including ACTION_UP and repeats, returns true so super never handles it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 获取实人认证结果
     */
    private void getRenZhengResult() {
        showLoading();
        Map<String,String> bodyParams = new HashMap<>();
        bodyParams.put("rzlx",rzlx);
        NetworkClient.getAPI().getRenzheng(NetworkClient.getBodyString(bodyParams)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String response) {
                // Loading is closed first in both success and failure, before the response is
                // examined.
                closeLoading();
                RzResultVo rzResultVo = new Gson().fromJson(response, RzResultVo.class);
                // Server status zt decides the next step: "1" opens SMS verification, "3" combined
                // with rzlx "3" offers cancelling another account, and anything else toasts the
                // server message.
                if("1".equals(rzResultVo.getZt())){
                    //跳转短信认证
                    Map<String,String> H5Params = new HashMap<>();
                    H5Params.put("rzlx",rzlx);

                    // Builds base URL + "apppage/srrz/renzheng_dx.jsp?date=<current
                    // millis>&param=<getH5Param of rzlx>". The timestamp makes every address
                    // distinct, which matters along with LOAD_NO_CACHE.
                    StringBuilder sb_url = new StringBuilder(NetworkClient.getURL())
                            .append("apppage/srrz/renzheng_dx.jsp").append("?").append("date=")
                            .append(System.currentTimeMillis()).append("&").append("param=")
                            .append(NetworkClient.getH5Param(H5Params));

                    // A fresh WebALiRZActivity receives the SMS title and URL through push; this
                    // instance finishes so only the new page remains.
                    push(mContent, WebALiRZActivity.class,title_srrzdx,sb_url.toString(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                }else if("3".equals(rzResultVo.getZt())&&"3".equals(rzlx)){
                    // The page stays open behind the dialog; its listener opens CancelUserActivity
                    // titled "注销其他账号" with an empty url argument.
                    new CommonDialog(mContent).setListener(v ->
                            CancelUserActivity.push(mContent, CancelUserActivity.class,"注销其他账号","")
                    ).show();
                }else{
                    Utils.showToast(mContent,rzResultVo.getMsg());
                }
            }

            @Override
            public void failure(String error) {
                closeLoading();
                Utils.showToast(mContent, error);
            }
        }).callCallback);
    }

}
