/*
 * Hosts an H5 page in a WebView and bridges it to native camera, gallery, QR scanner, downloads,
 * login and identity checks. initViews parses key_json into a WebVo for the title and start URL,
 * configures the WebView, registers JavaScriptInterface as "Android" and installs a WebViewClient
 * and a WebChromeClient. Behaviour branches throughout on key_bundle_flags compared with the title
 * constants. Native results come back through onActivityResult, which answers the pending upload
 * callbacks or calls page functions by script. pageUrl tracks the page being loaded, and several
 * bridge calls act only when its host matches the start URL's host.
 */
package com.fentalix.shtp.activity.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.player.VideoPlayerActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.event.RenZhengResultEvent;
import com.fentalix.shtp.manager.IdentifyUserManager;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.DES;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.FileProviderAPI24;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.UserInfoVo;
import com.fentalix.shtp.vo.WebVo;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.LoadingDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Reads the inherited key_json and key_bundle_flags; key_bundle_flags picks page-specific handling
 * by equality with the title constants, so a flag matching none of them gets only the generic
 * behaviour, and a plain finish on the back key.
 */
public class WebPayActivity extends BaseActivity {

    private static final String TAG = WebPayActivity.class.getSimpleName();//输出打印LOG

    private ProgressBar progressBar;
    private String url;
    private String title;

    private WebView webView;

    /**
     * Passed to the scanner as its "style" extra and mirrored in the style field, so
     * onActivityResult can tell a scan asked for by the page (TYPETWO) from one started from the
     * toolbar icon (TYPEONE).
     */
    private static final int TYPEONE = 0;//区分扫描类型 TYPEONE :默认类型，
    private static final int TYPETWO = 2;//区分扫描类型 TYPETWO :H5调用扫描


    /**
     * Pending callback from openFileChooser; holds a value only while the page waits for a file
     * and is set back to null as soon as it has been answered with a result, null or Uri.EMPTY.
     */
    private ValueCallback<Uri> uploadMessage = null;

    /**
     * Pending callback from onShowFileChooser; wherever both callbacks are tested this one is
     * checked first, so it wins if both happen to be set.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL = null;

    /**
     * The three request codes are the only values onActivityResult routes on; any other code falls
     * through untouched.
     */
    private final static int REQCODE_TAKE_PICTURE = 1;//拍照
    private final static int REQCODE_CHOOSE_PICTURE = 2;//选择图片
    private final static int REQCODE_SCAN = 3;//扫一扫

    private Handler handler = null;//用于显示/隐藏加载框

    /**
     * Written by setWFTitle after each page finishes; read by the toolbar "上一页" button and the
     * back key for the three violation flags.
     */
    private boolean isGoBack = false;//是否使用WebView自身的返回
    /**
     * Created when the activity is constructed, so its looper is the main thread; used to move
     * permission checks off the bridge thread.
     */
    private Handler mHandler = new Handler();//用于在主线程申请权限

    /**
     * Content Uri of the file given to the camera as EXTRA_OUTPUT; it is what the upload callback
     * receives after a successful shot, since the camera result intent itself is not read.
     */
    private Uri imageUri;//拍摄照片的Uri

    /**
     * Target file of the latest photo; null until startTakePhoto runs, and wphoto returns an empty
     * string while it is null.
     */
    private File file;

    /**
     * Set from the page through the bridge; the next back press clears it and shows the exit
     * dialog instead of any flag-specific navigation.
     */
    private boolean isBackHome = false;//是否进入主页

    private volatile String pageUrl;//当前页面地址，页面开始加载时更新；桥接方法在其他线程读取

    /**
     * Created in initViews; onDestroy dismisses it if still visible so its window does not outlive
     * the activity.
     */
    private LoadingDialog loadingDialog;//定义Dialog

    /**
     * Page-derived title for the violation flags, used in the toolbar and in the exit prompt in
     * place of title when not empty.
     */
    private String newTitleWfcx;

    /**
     * Last page title that contained 缴款 or 处理; setWFTitle falls back to it when the current page
     * title is not usable.
     */
    private String titleWfcxTemp;

    /**
     * Set to 0 or 2 just before startScan; onActivityResult compares it with TYPETWO to pick where
     * the scan text goes.
     */
    private int style = 0;//扫描类型


    /**
     * 获取相册内容--普通手机
     */
    private void openImageChooserActivity() {
        // The pick comes back under REQCODE_CHOOSE_PICTURE and is forwarded to whichever upload
        // callback is pending; only image MIME types are offered.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQCODE_CHOOSE_PICTURE);
    }


    /**
     * These constants are both the toolbar titles and the values of key_bundle_flags tested
     * everywhere below; being compile-time constants lets dispatchKeyEvent switch on them.
     */
    public static final String title_ddzxcrzcx = "电动自行车认证查询";//左上角 标题 H5
    public static final String title_12123share = "122用户共享";//左上角 标题 H5
    public static final String title_lnmj = "免检车申领检验合格标志";//左上角 标题 H5
    public static final String title_lpsq = "新车临牌申请";//左上角 标题 H5
    public static final String title_paipai = "拍牌资格-交通违法类查询";//左上角 标题 H5
    public static final String title_huanbao = "环保查询";//左上角 标题 H5
    public static final String title_xhdbx = "信号灯报修";//左上角 标题 H5
    public static final String title_wtfk = "问题反馈";//左上角 标题 H5
    public static final String title_dydj = "机动车抵押登记";//左上角 标题 H5
    public static final String title_etc = "ETC办理";//左上角 标题 H5
    public static final String title_wfcx = "违法查询";//左上角 标题 H5
    public static final String title_wfjk = "违法缴款";//左上角 标题 H5
    public static final String title_wfcl = "违法处理";//左上角 标题 H5
    public static final String title_jkycfk = "缴款异常";//左上角 标题 H5
    public static final String title_clycfk = "处理异常";//左上角 标题 H5
    public static final String title_mfjy = "驾驶证满分考试预约";//左上角 标题 H5
    public static final String title_cgyy = "车驾管业务预约";//左上角 标题 H5

    @Override
    public int getLayoutId() {
        // The layout must provide the progressBar and webView ids, which initViews looks up
        // directly.
        return R.layout.activity_wed_progress2;
    }

    @Override
    public void bindView() {
        // initViews runs here and reads key_json, so the WebView and all listeners exist only
        // after bindView.
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registration is what delivers RenZhengResultEvent to onRenZhengResultEvent; it is undone
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public class JavaScriptInterface {

        /**
         * Always the owning activity here; used for the isFinishing checks and for toasts.
         */
        private Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void startPay(String url, String title) {
        }

        @JavascriptInterface
        public void getHomepage(String key) {
            finish();
        }

        @JavascriptInterface
        public void isBackHome() {
            // Takes effect on the next back press only; dispatchKeyEvent resets it.
            isBackHome = true;
        }

        /**
         * 显示加载的进度条
         */
        @JavascriptInterface
        public void showLoading() {
            // isShowing is read on the bridge thread, then show is posted to the main thread; the
            // runnable re-checks isFinishing because the activity may be closing by the time it
            // runs.
            if (!loadingDialog.isShowing()) {
                handler.post(new Runnable() {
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

        /**
         * 隐藏的进度条
         */
        @JavascriptInterface
        public void hideLoading() {
            // Unlike showLoading, the visibility check happens inside the runnable on the main
            // thread, so a hide queued right after a show still sees the dialog as showing.
            handler.post(new Runnable() {
                public void run() {
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing() && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                    }
                }
            });
        }

        /**
         * 打开扫一扫
         */
        @JavascriptInterface
        public void scanCode() {
            // style is set to 2 before the scan starts so that onActivityResult hands the scanned
            // text back to the page through returnCode instead of the decision-number checks.
            PermissionManager pm = new PermissionManager(mContent, Constant.PERMS_CAMERA, new
                    PermissionManager.PermsCallBack() {
                        @Override
                        public void success() {
                            style = 2;
                            startScan(TYPETWO);
                        }
                    });
            pm.startCheckPerms();
        }


        @JavascriptInterface
        public void goToLogin(String error) {
            // Only a page on the start URL's host can force a logout: it clears the stored user,
            // opens LoginActivity and closes this screen.
            if (!isSameHost(pageUrl)) {
                return;
            }
            Utils.showToast(mContent, error);
            MyApplication.getInstance().clearUserInfoExitAppToLogin();
            LoginActivity.push(mContent, LoginActivity.class);
            finish();
        }

        /**
         * 实人认证
         */
        @JavascriptInterface
        public void identifyUser(String rzlx) {
            // Rejected unless the current page shares the start host; the user's name, phone and
            // ID number are only sent onward after this check.
            if (!isSameHost(pageUrl)) {
                return;
            }
            UserInfoVo userInfo = UserManager.getInstance().getUserInfo();
            // Type "1" with document type "A" goes to a separate H5 verification page; every other
            // combination uses IdentifyUserManager, whose success makes the page fetch its result
            // through getSrrzMessage.
            if ("1".equals(rzlx) && "A".equals(userInfo.getZjlx())) {
                Map params = new HashMap<>();
                params.put("xm", userInfo.getXm());
                params.put("sjhm", userInfo.getSjhm());
                params.put("sfzh", userInfo.getZjhm());
                params.put("rzlx", "1");
                // Builds base + "page/renzheng.jsp?date=<current millis>&param=<encoded params>",
                // so every open has a distinct URL.
                StringBuilder url = new StringBuilder(NetworkClient.getURL()).append
                        ("page/renzheng.jsp")
                        .append("?date=").append(System.currentTimeMillis())
                        .append("&param=").append(NetworkClient.getH5Param(params));
                BaseActivity.push(mContent, WebALiRZActivity.class, "实人认证", url.toString());
            } else {

                IdentifyUserManager identifyUserManager = new IdentifyUserManager(mContent, rzlx);
                identifyUserManager.setInterUpdate(new IdentifyUserManager.IdentifyResult() {
                    @Override
                    public void success(String msg) {
                        webView.loadUrl("javascript:getSrrzMessage()");
                    }

                    @Override
                    public void failure(String msg) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
                identifyUserManager.startIdentify();
            }
        }


        /**
         * 返回拍摄照片的Base64（URL编码）
         */
        @JavascriptInterface
        public String wphoto() {
            String base64;
            // Returns "" when no photo has been taken yet, when the current page is on another
            // host, or when the bitmap cannot be turned into Base64.
            if (file == null || !isSameHost(pageUrl)) {
                return "";
            }
            String photo = ImageUtil.bitmapToBase64(ImageUtil.getBitmapFromPath(file.getAbsolutePath()));
            if (photo == null) {
                return "";
            }
            try {
                // URL-encoding keeps Base64's +, / and = intact when the page puts the text into a
                // query or form; for example "a+b/=" becomes "a%2Bb%2F%3D".
                base64 = URLEncoder.encode(photo, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                base64 = "";
            }
            return base64;
        }


        @JavascriptInterface
        public void takePhoto() {//打开相机
            // Posted to mHandler so the permission check starts on the main thread; the photo
            // comes back under REQCODE_TAKE_PICTURE.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PermissionManager pm = new PermissionManager(mContent, Constant.PERMS_CAMERA,
                            new PermissionManager.PermsCallBack() {
                                @Override
                                public void success() {
                                    startTakePhoto();
                                }
                            });
                    pm.startCheckPerms();
                }
            });
        }

        /**
         * 播放视频
         */
        @JavascriptInterface
        public void playVideo(String path) {
            // The file name taken from the path is passed with the path itself to the video player
            // screen.
            String name = FileUtil.getFileNameFromUrl(path);
            VideoPlayerActivity.push(mContent, VideoPlayerActivity.class, name, path);
        }

        /**
         * 下载
         */
        @JavascriptInterface
        public void downloadUrl(final String url, final String contentDisposition, final String mimeType) {
            // Downloads start only for pages on the start host and only after storage permission
            // is granted; downloadBySystem then queues the job with the system DownloadManager.
            if (!isSameHost(pageUrl)) {
                return;
            }
            PermissionManager pm = new PermissionManager(mContent, Constant.PERMS_STORAGE, new
                    PermissionManager.PermsCallBack() {
                        @Override
                        public void success() {
                            downloadBySystem(url, contentDisposition, mimeType);
                        }
                    });
            pm.startCheckPerms();
        }

        /**
         * 提交反馈
         */
        @JavascriptInterface
        public void pushFeedback(String feedbackType) {
            // Type "2" opens appealComp.jsp titled title_jkycfk, "1" opens dealComp.jsp titled
            // title_clycfk, and any other value does nothing; the new screen gets a WebVo JSON,
            // the form initViews parses, so the feedback flags' history handling applies there.
            StringBuilder url = new StringBuilder(NetworkClient.getURL());
            if (feedbackType.equals("2")) {
                url.append("comp/appealComp.jsp").append("?param=").append(NetworkClient.getH5Base())
                        .append("&qqsj=" + DateUtil.getDate());
                WebVo vo = new WebVo(title_jkycfk, url.toString());
                BaseActivity.push(mContent, WebPayActivity.class, title_jkycfk, new Gson().toJson(vo));
            } else if (feedbackType.equals("1")) {
                url.append("comp/dealComp.jsp").append("?param=").append(NetworkClient.getH5Base())
                        .append("&qqsj=" + DateUtil.getDate());
                WebVo vo = new WebVo(title_clycfk, url.toString());
                BaseActivity.push(mContent, WebPayActivity.class, title_clycfk, new Gson().toJson(vo));
            }
        }

        /**
         * 获取APP版本
         *
         * @return
         */
        @JavascriptInterface
        public String setVersionType() {
            return Utils.getAppVersion(mContent);
        }

        @JavascriptInterface
        public String HtmlCancel() {
            // Closes the screen and returns "1" to the calling script.
            finish();
            return "1";
        }
    }

    private void initViews() {
        // title and url both come from the JSON in key_json; if either is empty the activity
        // finishes before any view is set up, so the code below can rely on both being present.
        WebVo vo = new Gson().fromJson(key_json, WebVo.class);
        title = vo.getTitle();
        url = vo.getUrl();
        Log.i(TAG, "key_bundle:" + key_bundle_flags + ",title:" + title + ",url:" + url);

        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        setToobar_title(title);

        // Created before the bridge is registered, because showLoading and hideLoading use these
        // without null checks.
        loadingDialog = new LoadingDialog(this);
        handler = new Handler();

        // A long press on the title offers one item that wipes the WebView cache, history, form
        // data and its two databases.
        toolbar_title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebPayActivity.this.mContent);
                String[] ss = new String[1];

                ss[0] = "清除缓存";
                builder.setItems(ss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                //清除WebView的数据库、缓存、历史记录和表单数据
                                deleteDatabase("webviewCache.db");
                                deleteDatabase("webview.db");
                                webView.clearCache(true);
                                webView.clearHistory();
                                webView.clearFormData();
                                break;
                        }
                    }
                });
                builder.show();
                return true;
            }
        });

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the three violation flags the exit prompt names the page-derived title once
                // setWFTitle has found one; otherwise it names the title passed in.
                if (!TextUtils.isEmpty(newTitleWfcx) && (title_wfcx.equals(key_bundle_flags) || title_wfjk.equals(key_bundle_flags) || title_wfcl.equals(key_bundle_flags))) {
                    showDialog(String.format(getString(R.string.exit_webview), newTitleWfcx));
                } else {
                    showDialog(String.format(getString(R.string.exit_webview), title));
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is on only when the installed build is marked debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//支持js
        //不加载缓存内容
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);//开启DOM存储
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //加载页面 url
        pageUrl = url;
        webView.loadUrl(url);
        // Page scripts reach the bridge as window.Android.
        webView.addJavascriptInterface(new JavaScriptInterface(WebPayActivity.this), "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Keeps pageUrl on the URL now loading, so host checks follow navigation away from
                // the start host.
                pageUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Payment-app scheme URLs are handed to an external app with ACTION_VIEW; if no
                // app can open one, startActivity throws, and a dialog offers an install page
                // instead; returning true keeps the WebView from loading the scheme itself.
                if (url.startsWith("weixin://wap/pay?") || url.startsWith("weixin") || url.startsWith("wechat")) {
                    // 监听点击微信支付时候跳转action的URL，并拦截url进行微信客户端的打开。
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new CommonDialog(mContent).setContent("未检测到微信客户端，请安装后再试。").setConfirm("立即安装").setListener(dialog -> {
                            Uri uri = Uri.parse("https://weixin.qq.com/d");
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }).show();
                    }
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        new CommonDialog(mContent).setContent("未检测到支付宝客户端，请安装后再试。").setConfirm("立即安装").setListener(dialog -> {
                            Uri uri = Uri.parse("https://d.alipay.com");
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }).show();
                    }
                    return true;
                } else if (url.startsWith("upwrp://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        new CommonDialog(mContent).setContent("未检测到云闪付客户端，请安装后再试。").show();
                    }
                    return true;
                }
                // Any URL starting with "http", which includes https, stays in the WebView
                // (false); every other scheme not matched above is swallowed (true) without
                // opening anything.
                return !url.startsWith("http") && !url.startsWith("https");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The document title after load drives the violation-flag title logic below.
                String getTitle = view.getTitle();
                Log.e(TAG, "getTitle:" + getTitle);

                // Violation flags take their title from the page through setWFTitle; other flags
                // keep the fixed title and add "(T)" off the production network, e.g. "ETC办理"
                // becomes "ETC办理(T)".
                if (title_wfcx.equals(key_bundle_flags) || title_wfjk.equals(key_bundle_flags) || title_wfcl.equals(key_bundle_flags)) {
                    setWFTitle(getTitle, url);
                } else if (!NetworkClient.isProductionNet(url)) {
                    setToobar_title(title + "(T)");
                }

                // The page's getTitle() result arrives JSON-quoted; if it mentions 决定书缴款 the right
                // text button is hidden and a scan icon appears that starts a TYPEONE scan once
                // camera permission is granted.
                if (title_wfjk.equals(key_bundle_flags)) {
                    //交通违法缴款，判断是否为决定书缴款，若为决定书缴款则显示扫描图标
                    webView.evaluateJavascript("javascript:getTitle()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //此处为 js 返回的结果
                            if (value.contains("决定书缴款")) {
                                toolbar_r_text.setVisibility(View.GONE);
                                setRightImgClick(R.drawable.pay_scan, v -> {
                                    PermissionManager pm = new PermissionManager(mContent, Constant.PERMS_CAMERA, () -> {
                                        style = 0;
                                        startScan(TYPEONE);
                                    });
                                    pm.startCheckPerms();

                                });
                            } else {
                                toolbar_r_text.setVisibility(View.VISIBLE);
                                toolbar_r_img.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                // User details are written only on the root page (no back history) of the start
                // host; the values are joined into a quoted list, so document type A with values
                // n1, n2, n3 yields writeinfo('A', 'n1', 'n2', 'n3').
                if (title_lnmj.equals(key_bundle_flags) || title_lpsq.equals(key_bundle_flags) || title_huanbao.equals(key_bundle_flags)) {
                    //对页面进行判断，不能返回时才调用js函数写入字段
                    if (!webView.canGoBack() && isSameHost(url)) {
                        UserInfoVo userInfo = UserManager.getInstance().getUserInfo();
                        String params = userInfo.getZjlx() + "', '" + userInfo.getZjhm() + "', '" + userInfo.getXm() + "', '" + userInfo.getSjhm();
                        webView.loadUrl("javascript:writeinfo('" + params + "')");
                    }
                }

                // Same rule, but seven values: the four user fields plus the device IP, the login
                // token and the user id.
                if (title_mfjy.equals(key_bundle_flags) || title_cgyy.equals(key_bundle_flags)) {
                    //对页面进行判断，不能返回时才调用js函数写入字段
                    if (!webView.canGoBack() && isSameHost(url)) {
                        UserInfoVo userInfo = UserManager.getInstance().getUserInfo();
                        String params = userInfo.getZjlx() + "', '" + userInfo.getZjhm() + "', '" + userInfo.getXm() + "', '" + userInfo.getSjhm()
                                + "', '" + Utils.getIPAddress()
                                + "', '" + UserManager.getInstance().getToken() + "', '" + userInfo.getYhid();
                        webView.loadUrl("javascript:writeinfo('" + params + "')");
                    }
                }

                // Unlike the writeinfo cases this runs on every same-host page load, not just the
                // root page.
                if (title_dydj.equals(key_bundle_flags) && isSameHost(url)) {
                    //机动车抵押登记
                    String zjhm = UserManager.getInstance().getZjhm();
                    webView.loadUrl("javascript:login('" + zjhm + "')");
                }

            }

        });


        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears with the new value for any lower progress, so
                // each new load shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            //For Android  >= 4.1
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                getPermission();
            }


            /**
             * after "4.4", ValueCallback is replaced by ValueCallback<Uri[]>
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true means this activity must later call filePathCallback, which
                // onActivityResult or cancelFileChooser does.
                uploadMessageAboveL = filePathCallback;
                getPermission();
                return true;
            }
        });

        // Mirrors the back-key handling for the violation flags: WebView history when isGoBack is
        // set, otherwise the page's own goback(); nothing happens at the history root.
        if (title_wfcx.equals(key_bundle_flags) || title_wfjk.equals(key_bundle_flags) || title_wfcl.equals(key_bundle_flags)) {
            toolbar_r_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setRightTxtClick("上一页", v -> {
                if (webView.canGoBack()) {
                    if (isGoBack) {
                        webView.goBack();
                    } else {
                        webView.loadUrl("javascript:goback()");
                    }
                }
            });
        }

        // For the two feedback flags the page walks its own history through getHistoryPage().
        if (title_jkycfk.equals(key_bundle_flags) || title_clycfk.equals(key_bundle_flags)) {
            toolbar_r_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setRightTxtClick("上一页", v -> {
                if (webView.canGoBack()) {
                    webView.loadUrl("javascript:getHistoryPage()");
                }
            });
        }

        // These two flags use plain WebView history.
        if (title_cgyy.equals(key_bundle_flags) || title_paipai.equals(key_bundle_flags)) {
            toolbar_r_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setRightTxtClick("上一页", v -> {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            });
        }

        if (title_etc.equals(key_bundle_flags)) {
            setRightImgClick(R.drawable.ic_phone, v -> new CommonDialog(mContent).setContent("如在办理ETC过程中遇到任何问题，请拨打咨询电话：400-000-0000。").setConfirm("确认").setCancel("").show());
        }
    }

    /**
     * Compares the host of the given URL with the start URL's host, ignoring case; empty input or
     * a URL without a host, such as about:blank, gives false. The parameter shadows the pageUrl
     * field.
     */
    private boolean isSameHost(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        String pageHost = Uri.parse(pageUrl).getHost();
        String baseHost = Uri.parse(url).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(baseHost);
    }

    private void setWFTitle(String getTitle, String url) {
        // Only titles containing 缴款 or 处理 are remembered as the fallback.
        if (getTitle.contains("缴款") || getTitle.contains("处理")) {
            titleWfcxTemp = getTitle;
        }


        // A URL containing the fixed host fragment, a title that looks like a URL, or a title with
        // none of 缴款, 处理, 查询, 支付方式 means native goBack and the remembered title; e.g. title "违法查询"
        // matches 查询, so the page's own goback() is used and "违法查询" becomes the title.
        if (url.contains("ggzf.sh.gov.cn") || StringUtil.isUrl(getTitle) || !(getTitle.contains("缴款") || getTitle.contains("处理") || getTitle.contains("查询") || getTitle.contains("支付方式"))) {
            isGoBack = true;//使用WebView自身返回
            newTitleWfcx = titleWfcxTemp;
        } else {
            isGoBack = false;//由页面脚本处理返回
            newTitleWfcx = getTitle;
        }

        // Off the production network "(T)" is appended; an empty page-derived title falls back to
        // the fixed title in both branches.
        if (!NetworkClient.isProductionNet(url)) {
            if (!TextUtils.isEmpty(newTitleWfcx)) {
                setToobar_title(newTitleWfcx + "(T)");
            } else {
                setToobar_title(title + "(T)");
            }
        } else {
            if (!TextUtils.isEmpty(newTitleWfcx)) {
                setToobar_title(newTitleWfcx);
            } else {
                setToobar_title(title);
            }
        }
    }

    /**
     * Both file-chooser entry points end here; the camera permission is checked on the main
     * thread, and every outcome, whether camera, gallery, dialog cancel or denial, must eventually
     * answer the pending upload callback.
     */
    public void getPermission() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PermissionManager pm = new PermissionManager(mContent, Constant.PERMS_CAMERA, new PermissionManager.PermsCallBack() {
                    @Override
                    public void success() {

                        // Only the signal-repair flag offers camera or gallery; every other flag
                        // opens the gallery directly.
                        if (title_xhdbx.equals(key_bundle_flags)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(WebPayActivity.this);
                            // Dismissing the choice dialog without picking must still answer the
                            // page, or its chooser stays blocked.
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    cancelFileChooser();
                                }
                            });
                            builder.setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:// 拍照
                                            startTakePhoto();
                                            break;
                                        case 1:// 相册
                                            openImageChooserActivity();// 获取相册内容--普通手机
                                            break;
                                    }
                                }
                            });
                            builder.show();

                        } else {
                            openImageChooserActivity();// 获取相册内容--普通手机
                        }
                    }

                    @Override
                    public void failure() {
                        // 未获得权限：与取消选择一样回应页面，之后的选择才能再打开
                        cancelFileChooser();
                    }
                });
                pm.startCheckPerms();
            }
        });

    }

    /**
     * 以空地址回应等待中的文件选择（取消拍照或选择、未获得权限时）
     */
    private void cancelFileChooser() {
        // Only one callback is answered, the newer-API one first, and the field is cleared so the
        // same callback is never answered twice.
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(new Uri[]{Uri.EMPTY});
            uploadMessageAboveL = null;
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(Uri.EMPTY);
            uploadMessage = null;
        }
    }


    /**
     * 拍照、选图及扫码结果处理
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Routes by request code: photo, gallery pick, page-requested scan, then toolbar scan.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQCODE_TAKE_PICTURE) {//拍照
            // For these two flags the photo is not sent through an upload callback; the page is
            // told through isPhoto('1') and can then pull the image through wphoto.
            if (title_lnmj.equals(key_bundle_flags) || title_lpsq.equals(key_bundle_flags)) {
                //免检车申领检验合格标志、新车临牌申请
                if (resultCode == RESULT_OK) {
                    webView.evaluateJavascript("javascript:isPhoto('1')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //此处为 js 返回的结果
                            Log.i("info", value);
                        }
                    });
                }
            } else {//图片收集
                if (resultCode == RESULT_OK) {
                    // Nothing is pending when the photo was taken for a bridge call rather than a
                    // file chooser.
                    if (uploadMessage == null && uploadMessageAboveL == null) {
                        return;
                    }

                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
                        uploadMessageAboveL = null;

                    } else if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(imageUri);
                        uploadMessage = null;
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    cancelFileChooser();
                }
            }
        } else if (requestCode == REQCODE_CHOOSE_PICTURE) {
            if (uploadMessage == null && uploadMessageAboveL == null)
                return;
            Uri result;
            // A cancelled pick or missing intent yields null, which the single-Uri callback
            // receives as is.
            if (intent == null || resultCode != RESULT_OK) {
                result = null;
            } else {
                result = intent.getData();
            }
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == REQCODE_SCAN && resultCode == RESULT_OK && style == TYPETWO) {//H5调用扫码的返回
            // The scan text becomes a JS string literal, e.g. a"b is passed as returnCode("a\"b").
            String result = intent.getStringExtra("result");
            // 扫码内容作为JS字符串字面量传入，避免被当作脚本执行
            webView.evaluateJavascript("returnCode(" + JSONObject.quote(result) + ")", null);
        } else if (requestCode == REQCODE_SCAN && resultCode == RESULT_OK) {
            String result = intent.getStringExtra("result");
            // Three formats: text wrapped in asterisks is checked directly; a payment-page link
            // carries JSON after its last "param=" whose jdsbh field is DES-decoded with a fixed
            // key; anything else is read for a "bn=" value.
            if (result.startsWith("*") && result.endsWith("*")) {
                checkJDSBH(result);
            } else if (result.contains("https://sh.122.gov.cn/shjjappapi/payPage/paydetails.jsp?")) {
                int temp = result.lastIndexOf("param=");
                if (temp == -1) {
                    Utils.showToast(mContent, getString(R.string.scan_qr_code));
                    return;
                }
                String strTemp = result.substring(temp + "param=".length());
                Log.d("json", strTemp);
                String strJdsbh;
                try {
                    JSONObject jsonObject = new JSONObject(strTemp);
                    String jdsbh = jsonObject.getString("jdsbh");
                    strJdsbh = DES.decode(jdsbh, "smpay608");
                    checkJDSBH(strJdsbh);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, getString(R.string.scan_qr_code));
                }
            } else {
                // e.g. "...?x=1&bn=3100001234567890&y=2" is cut from "bn=", split on "&", and the
                // first "bn=" part gives "3100001234567890"; with no "bn=" the whole text is
                // checked.
                int temp = result.lastIndexOf("bn=");
                if (temp == -1) {
                    checkJDSBH(result);
                    return;
                }
                result = result.substring(temp);
                String[] ss = result.split("&");
                String decisionBookNum = "";

                for (String str : ss) {
                    if (str.startsWith("bn=")) {
                        decisionBookNum = str.replaceFirst("bn=", "");
                        break;
                    }
                }
                checkJDSBH(decisionBookNum);
            }
        }
    }

    private void checkJDSBH(String jdsbh) {
        // Accepts only digit strings of length 15 or 16 that start with "31"; length 10 gets its
        // own message, and other lengths get the generic one.
        if (!StringUtil.isNumber(jdsbh)) {
            Utils.showToast(mContent, getString(R.string.scan_right_decide_num));
            return;
        }
        if (TextUtils.isEmpty(jdsbh) || (jdsbh.length() != 10 && jdsbh.length() != 15 && jdsbh.length() != 16)) {
            Utils.showToast(mContent, getString(R.string.scan_right_decide_num));
            return;
        } else if (jdsbh.length() == 10) {
            Utils.showToast(mContent, getString(R.string.decide_num_10_error));
        } else if (!jdsbh.startsWith("31")) {
            Utils.showToast(mContent, getString(R.string.decide_num_not_start_31));
        } else if (jdsbh.length() == 16) {
            // For 16 digits the last digit must equal the nine digits at positions 7 to 15 taken
            // mod 9; these always fit in an int. e.g. "3100001234567890": 123456789 % 9 = 0
            // matches the final 0, so Scan('3100001234567890') runs.
            String check = jdsbh.substring(6, jdsbh.length() - 1);
            String checkLast = jdsbh.substring(jdsbh.length() - 1);
            int last = Integer.valueOf(checkLast);
            int checkNew = Integer.valueOf(check) % 9;

            if (last != checkNew) {
                Utils.showToast(mContent, getString(R.string.scan_right_decide_num));
            } else {
                webView.loadUrl("javascript:Scan('" + jdsbh + "')");
            }
        } else {
            webView.loadUrl("javascript:Scan('" + jdsbh + "')");
        }
    }

    /**
     * 图片收集
     *
     * @param i
     * @param resultCode
     * @param intent
     */
    private void onActivityResultAboveL(int i, int resultCode, Intent intent) {

        // Ignores anything but a gallery result for the newer callback, which is always answered
        // once and then cleared.
        if (i != REQCODE_CHOOSE_PICTURE || uploadMessageAboveL == null) {
            return;
        }

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive as ClipData; when the intent also has a data URI, that
                // single URI replaces the array. A cancel leaves results null, which tells the
                // WebView the chooser was cancelled.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int j = 0; j < clipData.getItemCount(); j++) {
                        ClipData.Item item = clipData.getItemAt(j);
                        results[j] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * 是否返回当前页面，不返回则弹出对话框
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event is consumed; only the first ACTION_DOWN acts, so holding the key
        // does not repeat the navigation or stack dialogs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (!isBackHome) {
                    switch (key_bundle_flags) {
                        case title_xhdbx:
                            // The page's goback() returns the text "false" when it has nothing to
                            // go back to, and only then is the exit prompt shown.
                            webView.evaluateJavascript("javascript:goback()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    //此处为 js 返回的结果
                                    if (value.equals("false")) {
                                        showDialog(String.format(getString(R.string.exit_webview), title));
                                    }
                                }
                            });
                            break;
                        case title_lpsq:
                        case title_12123share:
                        case title_dydj:
                        case title_lnmj:
                        case title_etc:
                        case title_huanbao:
                        case title_cgyy:
                        case title_wtfk:
                        case title_mfjy:
                        case title_ddzxcrzcx:
                        case title_paipai:
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                showDialog(String.format(getString(R.string.exit_webview), title));
                            }
                            break;
                        case title_clycfk:
                        case title_jkycfk:
                            if (webView.canGoBack()) {
                                webView.loadUrl("javascript:getHistoryPage()");
                            } else {
                                showDialog(String.format(getString(R.string.exit_webview), title));
                            }
                            break;
                        case title_wfcl:
                        case title_wfcx:
                        case title_wfjk:
                            if (webView.canGoBack()) {
                                if (isGoBack) {
                                    webView.goBack();
                                } else {
                                    webView.loadUrl("javascript:goback()");
                                }
                            } else {
                                if (!TextUtils.isEmpty(newTitleWfcx)) {
                                    showDialog(String.format(getString(R.string.exit_webview), newTitleWfcx));
                                } else {
                                    showDialog(String.format(getString(R.string.exit_webview), title));
                                }
                            }
                            break;
                        default:
                            // Flags not listed above, including none at all, close the screen at
                            // once with no prompt.
                            finish();
                    }
                } else {
                    isBackHome = false;
                    showDialog(String.format(getString(R.string.exit_webview), title));
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 实人认证结果回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenZhengResultEvent(RenZhengResultEvent event) {//认证结果
        // Makes the page fetch the verification result whenever a RenZhengResultEvent is posted on
        // the bus.
        webView.loadUrl("javascript:getSrrzMessage()");
    }

    //使用调用系统的下载管理
    private void downloadBySystem(String url, String contentDisposition, String mimeType) {
        Log.i("downloadInfo", url + "\n" + contentDisposition + "\n" + mimeType);
        Utils.showToast(mContent, "已开始下载，可在通知栏查看进度。");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //允许媒体扫描器扫描下载的文件
        request.allowScanningByMediaScanner();
        //下载中及完成后在通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription("正在下载来自上海交警App的文件。");
        request.setAllowedOverMetered(true);
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(true);
        // The file name comes from URLUtil.guessFileName using the URL, Content-Disposition and
        // MIME type, and the file lands in the public Downloads folder.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        //往dmanager中添加一个下载任务
        downloadManager.enqueue(request);
    }

    /**
     * 打开拍照
     */
    private void startTakePhoto() {
        // 指定拍照存储位置的方式调起相机--7.0版本
        file = new File(FileUtil.getImageFile(), FileUtil.genImageName());
        // file is kept so wphoto can read the same photo later; on API 24 and up the Uri comes
        // from a FileProvider and the read grant lets the camera app write to it.
        imageUri = FileProviderAPI24.getUri(file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // 设置系统相机拍摄照片完成后图片文件的存放地址
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The camera writes to EXTRA_OUTPUT, so onActivityResult uses imageUri instead of the
        // returned intent.
        startActivityForResult(intent, REQCODE_TAKE_PICTURE);
    }

    private void startScan(int type) {
        // The type reaches CaptureActivity as its "style" extra; the result comes back under
        // REQCODE_SCAN.
        startActivityForResult(new Intent(this, CaptureActivity.class).putExtra("style", type), REQCODE_SCAN);
    }

    /**
     * Shared exit prompt: confirm finishes the activity and cancel just closes the dialog, leaving
     * the page as it was.
     */
    public void showDialog(String str) {
        new AlertDialog.Builder(mContent)
                .setTitle("提示")
                .setMessage(str)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .create()
                .show();
    }


}
