/*
 * Hosts a location-picking web page that can ask the device for its position and sends the chosen
 * place back to the caller as the activity result. The title and url come from intent extras, and
 * the activity finishes at once if either is empty. Navigation stays on the host of the starting
 * url, and the page talks to the activity through a bridge registered as "androidWebView":
 * getLatLon starts a location fix whose outcome is pushed back through the page's setLatlon, and
 * userMessageFromH5 delivers the selection. When the title equals title_spjblm, a toolbar "提交"
 * button asks the page to submit through getUserSelect.
 */
package com.fentalix.shtp.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.util.LocationUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.widget.CommonDialog;

public class WebVideoRoadActivity extends BaseActivity {
    private static final String TAG = WebVideoRoadActivity.class.getSimpleName();
    public static final String title_spjblm = "位置选择";
    private String url, title;

    private ProgressBar progressBar;
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wed_progress2;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    /**
     * Built when the activity is constructed on the main thread, so runnables posted from bridge
     * calls run on the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationUtil stays null until the page first asks for a location, hence the check.
        if (locationUtil != null) locationUtil.stopLocation();
    }

    private void initViews() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            setToobar_title(title);
        } else {
            finish();
            return;
        }
        Log.i(TAG, "title:" + title + ",url:" + url);
        progressBar = super.findViewById(R.id.progressBar);
        webView = super.findViewById(R.id.webView);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);//支持 JavaScript
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存：
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // DOM storage is enabled here so the page can use localStorage, which it cannot do with
        // WebView defaults.
        ws.setDomStorageEnabled(true); //允许H5页面使用localStorage
        ws.setSupportZoom(true); //支持缩放
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(url);
        // The bridge is registered before any page script runs its calls, and page scripts find it
        // as window.androidWebView.
        webView.addJavascriptInterface(new JavaScriptInterface(mContent), "androidWebView");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                // Hosts are compared, not full URLs, so any path on the starting host loads here,
                // while a link to another host, or one with no host, is dropped.
                if (TextUtils.equals(Uri.parse(url1).getHost(), Uri.parse(url).getHost())) {
                    view.loadUrl(url1);
                }
                // Returning true in every case means the WebView never navigates by itself; only
                // the loadUrl above moves it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url1) {
                super.onPageFinished(view, url1);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                /**
                 * 加载进度百分比
                 */
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The submit button appears only for the location-choice page; its tap asks the page to
        // call userMessageFromH5 with the selection.
        if (title_spjblm.equals(title)) {
            toolbar_r_text.setVisibility(View.VISIBLE);
            toolbar_r_text.setText("提交");
            toolbar_r_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webView.loadUrl("javascript:getUserSelect('')");//通知 H5 提交所选位置
                }
            });
        }
    }

    private LocationUtil locationUtil;

    private void uploadLocation() {
        // Each call builds a new LocationUtil and replaces the field, so onDestroy stops the
        // latest one.
        locationUtil = new LocationUtil(mContent, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // An error code of 0 marks a successful fix; a null result or any other code sends
                // an empty string so the page is always told the request finished.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    //定位成功，把经纬度传给 H5
                    String address = aMapLocation.getLongitude() + "," + aMapLocation.getLatitude();
                    Log.i(TAG, "location address:" + address);
                    // The value is longitude first, then latitude: a fix at longitude 12.5 and
                    // latitude 40.25 loads javascript:setLatlon('12.5,40.25').
                    webView.loadUrl("javascript:setLatlon('" + address + "')");
                } else {
                    Log.w(TAG, "location error");
                    webView.loadUrl("javascript:setLatlon('')");
                }
            }
        });
        locationUtil.getLocation();
    }

    public class JavaScriptInterface {

        private Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        //js 通过此方法来获取定位
        @JavascriptInterface
        public void getLatLon(String result) {
            // The argument is ignored; the location request is posted to the main thread because
            // bridge calls arrive on a background thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    uploadLocation();
                }
            });
        }

        //H5 通过此方法回传位置选择结果
        @JavascriptInterface
        public void userMessageFromH5(String result) {
            Log.i(TAG, "userMessage:" + result);
            // A non-empty result is returned to the caller under the "result" extra with
            // RESULT_OK, and the activity closes.
            if (!TextUtils.isEmpty(result)) {
                Intent intent = new Intent();
                intent.putExtra("result", result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // An empty result keeps the user on the page with a prompt to pick a place.
                CommonDialog dialog = new CommonDialog(mContent, R.style.MyDialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContent("请选择地点").setCancel("").show();
            }
        }

        @JavascriptInterface
        public void cancelFromH5(String result) {
            // Cancelling only shows a toast; the activity stays open and no result is set.
            Utils.showToast(context, "用户取消操作");
        }
    }
}
