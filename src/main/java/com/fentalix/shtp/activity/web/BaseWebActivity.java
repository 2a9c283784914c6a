/*
 * Hosts a WebView page whose address comes from the inherited key_json, while key_bundle_flags
 * sets the toolbar title and picks the mode by comparison with the title constants. The page
 * reaches native code through the shjjApp bridge: location() and playPicture() post to the UI
 * thread, check that the current page shares the entry URL's host, and request permissions with
 * codes 203 or 201. The permission callback then either fetches a location or launches the camera.
 * Results return to the page as javascript: URLs that call location_over or playPicture_over with
 * an escaped JSON string from createJsonData or the upload reply.
 */
package com.fentalix.shtp.activity.web;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.home.RoadConditionsActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AlertDialogUtil;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public abstract class BaseWebActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "InformationWedActivity";
    /**
     * Request code for the camera intent; onActivityResult acts only on this code.
     */
    private static final int REQCODE_TAKE_PICTURE = 0x000b;
    /**
     * The titles double as mode keys: initViews and both back handlers compare key_bundle_flags
     * with these constants or with equal string literals.
     */
    public final static String title_1 = "支付";
    public final static String title_2 = "交管资讯";
    public final static String title_3 = "实时路况";
    public final static String title_4 = "快处易赔";
    public final static String title_5 = "短信挪车";
    /**
     * Entry address; isEntryHostPage also uses it as the reference host.
     */
    private String url;
    private WebView webView;
    private TextView tab_right_text;
    private ImageView tab_right_img;
    /**
     * Holds the decoded photo between decoding and Base64 encoding in onActivityResult.
     */
    private Bitmap bitmap;
    /**
     * Target file of the current capture. startTakePic sets it and onActivityResult reads it back,
     * so a camera result is only handled after startTakePic has run.
     */
    private File imgFile;

    /**
     * Created while the activity is built on the main thread, so bridge calls posted here leave
     * the JavaBridge thread and run where WebView and permission calls belong.
     */
    private Handler mHandler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_information_wed;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initActionById(getWindow().getDecorView());
        // key_bundle_flags serves both as the visible title and as the mode key for this screen.
        setToobar_title(key_bundle_flags);
        initViews();
    }

    private void initViews() {
        // Without a URL there is nothing to show, so the activity is finished.
        if (!TextUtils.isEmpty(key_json)) {
            url = key_json;
        } else {
            finish();
        }
        Log.i(TAG, "URL:" + url);

        tab_right_text = (TextView) findViewById(R.id.tab_right_text);
        tab_right_img = (ImageView) findViewById(R.id.tab_right_img);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every page this WebView loads later can call the bridge as shjjApp, which is why its
        // methods check the host before acting.
        webView.addJavascriptInterface(new JavaScriptInterface(mContent), "shjjApp");
        // SMS car-moving mode turns on DOM storage and an app cache in the app's cache directory,
        // then loads the URL as a POST with no body.
        if (title_5.equals(key_bundle_flags)) {// 短信挪车
            settings.setDomStorageEnabled(true);
            settings.setAppCacheMaxSize(1024 * 1024 * 8);  //设置缓冲大小为8M
            String appCachePath = getApplicationContext().getCacheDir()
                    .getAbsolutePath();
            settings.setAppCachePath(appCachePath);
            settings.setAppCacheEnabled(true);
            settings.setAllowFileAccess(true);
            webView.postUrl(url, null);
        } else {
            // Any cached copy is used before the network, even a stale one.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(url);
        }
        // Keeps every link inside this WebView. Returning true after loading the URL ourselves
        // cancels the default handling.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        // 快处易赔的返回
        if (title_4.equals(key_bundle_flags)) {
            // The right-hand text works as an in-page back button and does nothing when the web
            // history is empty.
            tab_right_text.setVisibility(View.VISIBLE);
            tab_right_text.setText("上一页");
            tab_right_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
        }

        // 实时路况的地图入口
        if ("实时路况".equals(key_bundle_flags)) {
            tab_right_img.setImageResource(R.drawable.map);
            tab_right_img.setVisibility(View.VISIBLE);
            tab_right_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoadConditionsActivity.push(mContent, RoadConditionsActivity.class);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back image is handled. Payment asks with the default button, road
        // conditions and quick claims ask with a 确认 button, and each confirmation finishes the
        // activity.
        if (v.getId() == R.id.tab_back_img) {
            if (title_1.equals(key_bundle_flags)) { // 支付
                showDialog("即将退出支付，是否继续？");
            } else if ("实时路况".equals(key_bundle_flags)) { // 实时路况
                showDialog("即将退出实时路况，请确认", "确认");
            } else if ("快处易赔".equals(key_bundle_flags)) { // 快处易赔
                showDialog("即将退出快处易赔，请确认", "确认");
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean dispatch_key_event;
        // The back key is always consumed by returning true, so the default back action never
        // runs. The mode actions fire only on the first ACTION_DOWN, so one press acts once.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
                if (title_1.equals(key_bundle_flags)) {// 支付
                    showDialog("即将退出支付，是否继续？");
                } else if ("实时路况".equals(key_bundle_flags)) {
                    showDialog("即将退出实时路况，请确定", "确认");
                } else if ("快处易赔".equals(key_bundle_flags)) {
                    // In quick-claims mode, back walks the web history first and asks to leave
                    // only when no page is left.
                    if (webView.canGoBack()) {
                        webView.goBack(); // goBack()表示返回WebView的上一页面
                    } else {
                        showDialog("即将退出快处易赔，请确认", "确认");
                    }
                } else {
                    finish();
                }
            }
            dispatch_key_event = true;
        } else {
            dispatch_key_event = super.dispatchKeyEvent(keyEvent);
        }
        return dispatch_key_event;
    }

    /**
     * Lets AndPermission show its own rationale dialog for a pending request.
     */
    private RationaleListener mRationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            AndPermission.rationaleDialog(BaseWebActivity.this, rationale).show();
        }
    };

    /**
     * Routes grants by request code: 203 comes from location() and 201 from playPicture(). A
     * denial only shows a toast, so the page receives no location_over or playPicture_over call.
     */
    private PermissionListener mCallbackListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 203) {
                upLoadLocation();
            } else if (requestCode == 201) {
                startTakePic();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            Utils.showToast(mContent, getString(R.string.not_get_permission));
        }
    };

    // 当前页面是否与入口地址同一主机
    private boolean isEntryHostPage() {
        // Hosts are compared case-insensitively, with scheme, port and path ignored. A null
        // current or entry URL, or an entry URL without a host, gives false, and the bridge call
        // is then ignored.
        String current = webView.getUrl();
        if (current == null || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String value) {
        // Backslashes must be doubled first; if this ran later, the backslashes added for quotes
        // and line breaks would be doubled too. Example: a'b followed by a line break becomes
        // a\'b\n, which JavaScript reads back as the original text.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private void upLoadLocation() {
        // The WebView tag is a once-only flag. It is cleared here and set to true by the first
        // delivered location, so later listener updates are ignored and location_over fires once
        // per request.
        webView.setTag(null);
        String loadMethod = Utils.getLocation(BaseWebActivity.this, new Utils.onLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (webView.getTag() == null) {
                    webView.setTag(true);
                    String data = Utils.saveLocation(location);
                    String result;
                    // A null location or empty saved data reports restate 0. Otherwise data must
                    // be a JSON object string, because createJsonData parses it.
                    if (location == null || TextUtils.isEmpty(data)) {
                        result = createJsonData("0", "定位失败", null);
                    } else {
                        result = createJsonData("1", "定位成功", data);
                    }
                    Log.i(TAG, "location_over result:" + result);
                    // Escaped because the result sits inside a single-quoted JavaScript string
                    // literal.
                    String loadEndJs = "location_over('" + escapeJs(result) + "');";
                    webView.loadUrl("javascript:" + loadEndJs);
                }
            }
        });
        // A null from Utils.getLocation is handled as no location source. The page is told at
        // once, and the tag is set so that a later listener call is dropped.
        if (loadMethod == null) {
            String result = createJsonData("0", "定位失败", null);
            String loadEndJs = "location_over('" + escapeJs(result) + "');";
            webView.loadUrl("javascript:" + loadEndJs);
            webView.setTag(true);
        }
    }

    private void startTakePic() {
        // A new file for each capture. The camera writes the full-size image to it through
        // EXTRA_OUTPUT.
        imgFile = new File(FileUtil.getImageFile(), FileUtil.genImageName());
        // 启动系统相机
        Uri imgUri = Uri.fromFile(imgFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, REQCODE_TAKE_PICTURE);
    }

    /**
     * Builds an object with restate, redes and, when data is non-empty, data parsed as a JSON
     * object. Returns null if a JSONException occurs.
     */
    private String createJsonData(String restate, String redes, String data) {
        String json = null;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("restate", restate);
            jsonObj.put("redes", redes);
            if (!TextUtils.isEmpty(data)) {
                jsonObj.put("data", new JSONObject(data));
            }
            json = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Uploads the Base64 image with filetype "1" and filepass "0". On success the reply goes to
     * the page with redes replaced by "拍摄成功" and imagetype "1" added inside data. If the reply
     * cannot be parsed, the page gets restate "0" with "上传失败". A failure message is passed on
     * as it is.
     */
    private void kcypUploadFile(String filedata) {
        Map<String, String> param = new HashMap<>();
        param.put("filedata", filedata);
        param.put("filetype", "1");
        param.put("filepass", "0");
        Call<ResponseBody> call = NetworkClient.getKcypAPI().kcypUploadFile(param);
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                String loadEndJs;
                try {
                    JSONObject jsonObj = new JSONObject(message);
                    jsonObj.put("redes", "拍摄成功");
                    // data is read as a string and parsed again, so it must be a JSON object or a
                    // string holding one; anything else goes to the catch branch and reports 上传失败.
                    JSONObject newObj = new JSONObject(jsonObj.getString("data"));
                    newObj.put("imagetype", "1");
                    jsonObj.put("data", newObj);
                    String result = jsonObj.toString();
                    Log.i(TAG, "playPicture_over result:" + result);
                    loadEndJs = "playPicture_over('" + escapeJs(result) + "');";
                    webView.loadUrl("javascript:" + loadEndJs);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadEndJs = "playPicture_over('" + escapeJs(createJsonData("0", "上传失败", null)) + "');";
                    webView.loadUrl("javascript:" + loadEndJs);
                }
            }

            @Override
            public void failure(String message) {
                String loadEndJs = "playPicture_over('" + escapeJs(message) + "');";
                webView.loadUrl("javascript:" + loadEndJs);
            }
        }).callCallback_kcyp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On RESULT_OK an empty or missing file yields length 0 and nothing is sent to the
            // page, and a decode exception also returns without a reply. A cancelled capture sends
            // restate -1.
            case REQCODE_TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // 照相完成
                    String filedata; // 图片的 Base64 数据
                    if (imgFile.length() != 0) {
                        try {
                            bitmap = ImageUtil.getimage(imgFile.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // Base64 text lets the photo travel as the filedata form field.
                        filedata = ImageUtil.bitmapToBase64(bitmap);
                        kcypUploadFile(filedata);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    String result = createJsonData("-1", "取消拍照操作", null);
                    if (!TextUtils.isEmpty(result)) {
                        String loadEndJs = "playPicture_over('" + escapeJs(result) + "');";
                        webView.loadUrl("javascript:" + loadEndJs);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Both methods are called on the JavaBridge thread and post their work to mHandler. The host
     * check and permission request therefore run on the UI thread, and the result arrives later
     * through mCallbackListener.
     */
    public class JavaScriptInterface {
        private Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        // 提供给js调用获取位置
        @JavascriptInterface
        public void location() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isEntryHostPage()) {
                        return;
                    }
                    AndPermission.with(BaseWebActivity.this)
                            .requestCode(203)
                            .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                            .rationale(mRationaleListener)
                            .callback(mCallbackListener)
                            .start();
                }
            });
        }

        // 提供给js调用启动摄像头
        @JavascriptInterface
        public void playPicture(String type) {
            // Whatever type is passed, the call asks for camera and storage access with code 201.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isEntryHostPage()) {
                        return;
                    }
                    AndPermission.with(BaseWebActivity.this)
                            .requestCode(201)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(mRationaleListener)
                            .callback(mCallbackListener)
                            .start();
                }
            });
        }

    }

    /**
     * Confirmation dialog whose positive action finishes the activity; AlertDialogUtil supplies
     * its default button text.
     */
    public void showDialog(String contxet) {
        AlertDialogUtil dialogUtil = new AlertDialogUtil(mContent);
        dialogUtil.showDialog(contxet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Same, but the positive button label is set before the dialog is shown.
     */
    public void showDialog(String contxet, String positiveButton) {
        AlertDialogUtil dialogUtil = new AlertDialogUtil(mContent);
        dialogUtil.setPositiveButton(positiveButton);
        dialogUtil.showDialog(contxet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }
}
