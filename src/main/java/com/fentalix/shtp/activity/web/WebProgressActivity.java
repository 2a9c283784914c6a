/*
 * Shows one web page in a WebView and switches toolbar, back-key, download and script-bridge
 * behaviour according to which page was opened. The title and url come from a WebVo parsed from
 * the inherited key_json, and the inherited key_bundle_flags is matched against the title
 * constants to turn on per-page features. Page scripts call into the activity through
 * JavaScriptInterface, registered as "Android", and the activity calls page functions by loading
 * javascript: URLs. Most exits go through the showDialog confirmation, and downloads must pass a
 * storage-permission check before DownloadManager takes them.
 */
package com.fentalix.shtp.activity.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.home.RoadConditionsActivity;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.player.VideoPlayerActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.WebVo;
import com.fentalix.shtp.widget.LoadingDialog;

public class WebProgressActivity extends BaseActivity {
    private static final String TAG = WebProgressActivity.class.getSimpleName();

    private String url, title;

    private ProgressBar progressBar;
    private WebView webView;
    private LoadingDialog loadingDialog;
    /**
     * Created in initViews on the main thread, so bridge methods, which WebView calls on a
     * background thread, post their dialog work here to run it on the main thread.
     */
    private Handler handler = null;
    /**
     * Set only by the page through the isBackHome bridge method and cleared by the next back
     * press, which then always asks for confirmation before leaving.
     */
    private boolean isBackHome = false;//!首页回退标志position
    /**
     * These values are compared with key_bundle_flags to pick per-page behaviour and also serve as
     * switch labels in dispatchKeyEvent, so they must stay compile-time constants.
     */
    public static final String title_grnb = "个人年报", title_law = "交管法条查询", title_sslk = "实时路况", title_wdzbdcx = "电子保单查询", title_yjnc = "一键挪车",
            title_dzgz = "电警抓拍e告知", title_myebill = "电子票据",  title_xxcx = "车辆限行查询", title_wttccx = "拖车信息查询",
            title_djwfzptj = "电警违法抓拍图解", title_cgywzn = "车管业务指南", title_wfsscx = "电警申辩查询", title_lxfsbg = "联系方式变更";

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

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing loading dialog from outliving its window when the
        // activity is destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initViews() {
        WebVo webVo = new Gson().fromJson(key_json, WebVo.class);
        title = webVo.getTitle();
        url = webVo.getUrl();
        Log.i(TAG, "key_bundle:" + key_bundle_flags + ",title:" + title + ",url:" + url);
        // An empty title or url finishes the activity before any listener, dialog or WebView
        // setting is created, so the later code can assume both are set.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setToobar_title(title);
        loadingDialog = new LoadingDialog(this);
        handler = new Handler();
        //*长按标题清除缓存
        toolbar_title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The list has a single entry, so which is 0 only when that entry is tapped.
                new AlertDialog.Builder(mContent).setItems(new String[]{"清除缓存"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (0==which){
                            // deleteDatabase removes the named app-private database files; the
                            // WebView's own cache, back history and saved form data are then
                            // cleared in memory and on disk.
                            deleteDatabase("webviewCache.db");
                            deleteDatabase("webview.db");// WebView 缓存文件
                            webView.clearCache(true);
                            webView.clearHistory();
                            webView.clearFormData();
                        }

                    }
                }).show();
                return true;
            }
        });

        //点击返回按钮弹出退出确认框
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow always asks for confirmation, unlike the hardware back key,
                // which may navigate inside the page first.
                showDialog(String.format(getString(R.string.exit_webview), title));
            }
        });
        progressBar = super.findViewById(R.id.progressBar);
        webView = super.findViewById(R.id.webView);
        // Remote debugging is enabled only when the build is marked debuggable and the platform is
        // KitKat or newer, the level at which this static method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);//允许谷歌浏览器调试web
        }
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);//支持 JavaScript
        // With LOAD_NO_CACHE every load is fetched from the network, so a page never shows stale
        // content from an earlier visit.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存：
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setSupportZoom(true); //支持缩放
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(url);
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                // Payment-app links are handed to the system as a VIEW intent; if no app can take
                // it, startActivity throws and the user is offered the install page in a browser
                // instead.
                if (url1.startsWith("alipays:") || url1.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url1)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(WebProgressActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url1.startsWith("http") || url1.startsWith("https")) {
                    view.loadUrl(url1);
                    return true;
                } else {
                    // Any other scheme is swallowed: returning true with no load means the WebView
                    // does not navigate at all.
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String webTitle = view.getTitle();
                // The page's own title is only logged; the toolbar keeps the caller's title, and
                // because "(T)" is appended to the stored title field rather than the current
                // toolbar text, repeated page loads never stack the suffix.
                Log.e(TAG, "getTitle:" + webTitle);
                // 是否是生产环境的apiUrl
                if (!NetworkClient.isProductionNet(url))
                    setToobar_title(title + "(T)");
                // For the e-bill page, each finished load passes UserManager's getZjhm value into
                // the page's getSfzmhm function, wrapped in single quotes as a JavaScript string.
                if (title_myebill.equals(key_bundle_flags)) {
                    webView.loadUrl("javascript:getSfzmhm('" + UserManager.getInstance().getZjhm() + "')");
                }
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                /**
                 * 加载进度百分比
                 */
                if (newProgress == 100) {
                    // At 100 the bar is hidden; any lower value shows it again, so a new
                    // navigation brings it back.
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        ///!根据浏览器页面选择 下载监听 下载文件
        if (title_wdzbdcx.equals(key_bundle_flags) || title_myebill.equals(key_bundle_flags)) {
            // Only the two pages that offer file downloads get a listener; on other pages a
            // download link does nothing here.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // A fresh bridge instance is used only to reach downloadUrl, which checks
                    // storage permission and then calls downloadBySystem with the same three
                    // values.
                    JavaScriptInterface javaInterface = new JavaScriptInterface(mContent);
                    javaInterface.downloadUrl(url, contentDisposition, mimetype);
                }
            });
        }
        ///!增加 上一页按钮 功能
        if (title_dzgz.equals(key_bundle_flags) || title_myebill.equals(key_bundle_flags) || title_djwfzptj.equals(key_bundle_flags) || title_lxfsbg.equals(key_bundle_flags)) {
            toolbar_r_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setRightTxtClick("上一页", (v) -> {
                if (webView.canGoBack()) {
                    webView.loadUrl("javascript:goback()");
                }
            });
        }
        // 法条，指南页面回退功能处理
        if (title_law.equals(key_bundle_flags) || title_cgywzn.equals(key_bundle_flags) || title_wttccx.equals(key_bundle_flags)) {
            // These pages rely on the WebView's native history, so the same button steps back with
            // goBack and does nothing on the first page.
            toolbar_r_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setRightTxtClick("上一页", (v) -> {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            });
        }
        // The road-conditions page gets a map icon that opens RoadConditionsActivity on top of
        // this one.
        if (title_sslk.equals(key_bundle_flags)) {
            setRightImgClick(R.drawable.map, (v) -> {
                push(mContent, RoadConditionsActivity.class);
            });
        }
    }

    /**
     * 初始化 权限，若已经有权限则执行回调，没有，则申请
     */
    private void checkCameraPermission() {
        // The success callback runs when camera permission is already held or once granted, and
        // then copies through FileUtil.CopyAsset using the page url as the asset path and
        // FileUtil.getRootPath() as the destination.
        PermissionManager permissions = new PermissionManager(mContent, Constant.PERMS_CAMERA, new PermissionManager.PermsCallBack() {
            @Override
            public void success() {
                FileUtil.CopyAsset(mContent, url, FileUtil.getRootPath());

            }
        });
        permissions.startCheckPerms();
    }

    //让h5页面数据加载完再回退
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //按下的如果是BACK，同时没有重复
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first key-down acts, so holding the key or the matching key-up never
            // triggers a second navigation or dialog.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                // A back request flagged by the page takes priority over the per-page rules and is
                // consumed once.
                if (isBackHome) {
                    isBackHome = false;
                    showDialog(String.format(getString(R.string.exit_webview), title));
                } else {
                    // Each page type has its own back rule; pages not listed close immediately
                    // with no confirmation.
                    switch (key_bundle_flags) {
                        case title_law:
                        case title_wttccx:
                        case title_cgywzn:
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                showDialog(String.format(getString(R.string.exit_webview), title));
                            }
                            break;
                        case title_dzgz:
                            // When the history list holds exactly two entries the page counts as
                            // having no previous page, so the exit dialog is shown; with three or
                            // more the page script's goback handles the step back.
                            if (webView.copyBackForwardList().getSize() == 2) {//没有上一页
                                showDialog(String.format(getString(R.string.exit_webview), title));
                            } else {//有上一页  交给H5页面回退
                                webView.loadUrl("javascript:goback()");
                            }
                            break;
                        case title_myebill:
                        case title_djwfzptj:
                        case title_lxfsbg:
                            // canGoBack only decides between the two paths; the actual step back
                            // is left to the page's goback function.
                            if (webView.canGoBack()) webView.loadUrl("javascript:goback()");
                            else showDialog(String.format(getString(R.string.exit_webview), title));
                            break;
                        default:
                            finish();
                            break;
                    }
                }
            }
            // Every back event is consumed, so the system default of finishing the activity never
            // runs for the back key.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hands the file to the system DownloadManager, which keeps downloading after this activity
     * closes; the toast appears before the request is queued.
     */
    private void downloadBySystem(String url, String contentDisposition, String mimeType) {
        Log.i("downloadInfo", url + "\n" + contentDisposition + "\n" + mimeType);
        Utils.showToast(mContent, "已开始下载，可在通知栏查看进度。");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描
        request.allowScanningByMediaScanner();
        // 通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 设置通知栏描述
        request.setDescription("正在下载来自上海交警App的文件。");
        //允许在计费流量下下载
        request.setAllowedOverMetered(true);
        //允许该记录在下载管理界面可见
        request.setVisibleInDownloadsUi(true);
        //允许漫游时下载
        request.setAllowedOverRoaming(true);
        //设置下载文件保存的路径和文件名
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // guessFileName builds the name from the URL, the Content-Disposition header and the MIME
        // type, and the file is saved under the shared Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // 添加一个下载任务
        manager.enqueue(request);
    }


    public class JavaScriptInterface {

        private Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface//定义一个JavaScript方法
        public void getHomepage(String str){
            // The argument is ignored; any call simply closes this page.
            finish();
        }

        @JavascriptInterface
        public void isBackHome() {//H5 通知：下次回退时弹出退出确认框
            isBackHome = true;
        }
        @JavascriptInterface
        public void showLoading() {
            // isShowing is read on the calling thread before posting, so two quick calls may both
            // post a show; the posted task skips showing once the activity is finishing.
            if (!loadingDialog.isShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // context is the activity passed at construction, so the instanceof test
                        // holds and the real guard is isFinishing.
                        if (!(context instanceof Activity) || ((Activity)context).isFinishing()) return;
                        //如在等待对话框的同时，用户按了返回键，此时有可能Activity已被释放，此时如显示对话框会抛异常。
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void hideLoading() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Hiding is skipped when the activity is finishing or the dialog is already
                    // gone, so extra hideLoading calls do nothing.
                    if (!(context instanceof Activity) || ((Activity)context).isFinishing() || !loadingDialog.isShowing()) return;
                    loadingDialog.cancel();
                }
            });
        }

        @JavascriptInterface
        public void goToLogin(String value) {
            // The message from the page is shown first, then user data is cleared through
            // MyApplication, the login screen is opened and this page closes.
            Utils.showToast(mContent, value);
            MyApplication.getInstance().clearUserInfoExitAppToLogin();
            LoginActivity.push(mContent, LoginActivity.class);
            finish();
        }

        ///!播放视频
        @JavascriptInterface
        public void playVideo(String remoteFilePath){
            // The file name taken from the remote path is passed to the player together with the
            // full path.
            String fileName = FileUtil.getFileNameFromUrl(remoteFilePath);
            VideoPlayerActivity.push(mContent, VideoPlayerActivity.class, fileName, remoteFilePath);
        }

        ///!申请存储权限后用系统下载器下载文件
        @JavascriptInterface
        public void downloadUrl(String url, String contentDisposition, String mimetype) {
            // The download starts only inside success, after storage permission is confirmed or
            // granted.
            new PermissionManager(mContent, Constant.PERMS_STORAGE, new PermissionManager.PermsCallBack() {
                @Override
                public void success() {
                    downloadBySystem(url, contentDisposition, mimetype);
                }
            }).startCheckPerms();
        }
        @JavascriptInterface
        public String setVersionType() {
            // Despite the setter-like name, this returns the app version string from Utils to the
            // calling script.
            return Utils.getAppVersion(mContent);
        }
        @JavascriptInterface
        public String HtmlCancel() {
            // finish only schedules closing, so the script still receives "1" as the return value.
            finish();
            return "1";
        }
    }

    //显示dialog
    public void showDialog(String message) {
        // The confirm button finishes the activity and the cancel button only closes the dialog,
        // leaving the page as it was.
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(mContent);
        dialog.setTitle("提示");
        dialog.setMessage(message);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }


}
