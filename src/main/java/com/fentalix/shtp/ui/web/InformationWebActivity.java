/*
 * Shows a web page in a WebView, with the address taken from key_json and the screen's behaviour
 * chosen by comparing key_bundle_flags with the title_ constants. Pages get a JavaScript bridge
 * named "shjjApp" whose location() and playPicture() calls hop to the main thread, check that the
 * current page's host matches the starting URL, check runtime permissions and then start a
 * location fix or the camera. Results go back to the page by running location_over(...) or
 * playPicture_over(...) with a JSON string built by createJsonData or taken from the server,
 * escaped by escapeJs. The camera path runs startTakePic, then onActivityResult, then
 * kcypUploadFile, sharing imgFile between the first two steps. The back key and the toolbar click
 * ask for confirmation before closing in some modes.
 */
package com.fentalix.shtp.ui.web;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.fentalix.shtp.ui.UiBaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.activity.home.RoadConditionsActivity;
import com.fentalix.shtp.util.AlertDialogUtil;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class InformationWebActivity extends UiBaseActivity {

    private static final String TAG = "InformationWedActivity";

    private WebView webView;
    private String url;

    private TextView tab_right_text;
    private ImageView tab_right_img;

    /**
     * bitmap holds the scaled camera image between decoding and Base64 encoding in
     * onActivityResult.
     */
    private Bitmap bitmap;
    /**
     * Set by startTakePic before the camera opens and read in onActivityResult, so a picture
     * result depends on startTakePic having run first in this instance.
     */
    private File imgFile;
    /**
     * Matched in the onActivityResult switch; the permission request codes 333 and 123 are
     * separate literals handled in onRequestPermissionsResult.
     */
    private static final int REQCODE_TAKE_PICTURE = 11;

    /**
     * Each title is compared with key_bundle_flags to pick caching, extra toolbar buttons and exit
     * behaviour.
     */
    public static final String title_1 = "支付";
    public static final String title_2 = "交管资讯";
    public static final String title_3 = "实时路况";
    public static final String title_4 = "快处易赔";
    public static final String title_5 = "短信挪车";

    private Handler mHandler = new Handler();

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_information_wed);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title(key_bundle_flags);

        initViews();
    }

    private void initViews() {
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
        settings.setJavaScriptEnabled(true);//支持js
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The bridge is attached to every page this WebView shows, including pages reached by
        // links, which is why each bridge method first runs isTrustedPage.
        webView.addJavascriptInterface(new JavaScriptInterface(mContent), "shjjApp");

        // In title_5 mode the page gets DOM storage, an 8 MB application cache in the app cache
        // directory and file access, and it is requested with POST and a null body instead of GET.
        if (title_5.equals(key_bundle_flags)) {
            settings.setDomStorageEnabled(true);//启用或禁用DOM缓存
            settings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓存大小,8m
            String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
            settings.setAppCachePath(appCachePath);//设置缓存路径
            settings.setAppCacheEnabled(true);//启用或者禁用应用缓存
            settings.setAllowFileAccess(true);//启用或禁用在WebView内容内容URL访问文件数据
            webView.postUrl(url, null);//URL请求时POST使用
        } else {
            // Other modes serve cached copies whenever they exist, even if stale, and only go to
            // the network on a cache miss.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 有缓存时使用缓存，否则从网络加载
            webView.loadUrl(url);
        }

        //在当前的WebView中响应链接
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

        // title_4 mode shows a text button that steps back through the WebView history and does
        // nothing when there is no history.
        if (title_4.equals(key_bundle_flags)) {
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

        // title_3 mode shows a map icon that opens RoadConditionsActivity.
        if (title_3.equals(key_bundle_flags)) {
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

    /**
     * Each method only posts work to mHandler and returns at once; results reach the page later
     * through JavaScript callbacks, not as return values. The stored context is not read; the
     * runnables use the outer mContent.
     */
    public class JavaScriptInterface {

        private Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * JS位置信息定位
         * location
         */
        @JavascriptInterface
        public void location() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isTrustedPage()) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int checkPermission_FINE_LOCATION = ContextCompat.checkSelfPermission(mContent,
                                Manifest.permission.ACCESS_FINE_LOCATION);
                        int checkPermission_COARSE_LOCATION = ContextCompat.checkSelfPermission(mContent,
                                Manifest.permission.ACCESS_COARSE_LOCATION);
                        // Either fine or coarse location is enough to proceed.
                        if (checkPermission_FINE_LOCATION == PackageManager.PERMISSION_GRANTED
                                || checkPermission_COARSE_LOCATION == PackageManager.PERMISSION_GRANTED) {
                            upLoadLocation();
                        } else {
                            // Request code 333 brings the answer to onRequestPermissionsResult,
                            // which calls upLoadLocation if either permission was granted.
                            ActivityCompat.requestPermissions(InformationWebActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    333);
                        }
                    } else upLoadLocation();
                }
            });
        }

        /**
         * 拍照上传
         * playPicture
         */
        @JavascriptInterface
        public void playPicture(String arg) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isTrustedPage()) {
                        return;
                    }
                    // Below Android M the camera starts without runtime checks, as in location().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int checkPermission_CAMERA = ContextCompat.checkSelfPermission(mContent, Manifest.permission.CAMERA);
                        int checkPermission_READ = ContextCompat.checkSelfPermission(mContent, Manifest.permission.READ_EXTERNAL_STORAGE);
                        int checkPermission_WRITE = ContextCompat.checkSelfPermission(mContent, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Camera plus storage read and write are all required, because the photo
                        // is written to and read back from a file.
                        if (checkPermission_CAMERA == PackageManager.PERMISSION_GRANTED
                                && checkPermission_READ == PackageManager.PERMISSION_GRANTED
                                && checkPermission_WRITE == PackageManager.PERMISSION_GRANTED) {
                            startTakePic();
                        } else {
                            // Request code 123 returns to onRequestPermissionsResult, which starts
                            // the camera only if all three were granted.
                            ActivityCompat.requestPermissions(InformationWebActivity.this,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    123);
                        }
                    } else startTakePic();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        if (title_1.equals(key_bundle_flags)) {
            showDialog("即将退出支付，是否继续？");
        } else if (title_3.equals(key_bundle_flags)) {
            showDialog("即将退出实时路况，请确认", "确认");
        } else if (title_4.equals(key_bundle_flags)) {
            showDialog("即将退出快处易赔，请确认", "确认");
        } else {
            finish();
        }
    }

    /**
     * 返回键监听
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event, both down and up, is consumed by returning true, so the base class
        // never sees it; the action runs only on the first ACTION_DOWN (repeat count 0), so
        // holding the key does not open several dialogs.
        boolean flag;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (title_1.equals(key_bundle_flags)) {
                    showDialog("即将退出支付，是否继续？");
                } else if (title_3.equals(key_bundle_flags)) {
                    showDialog("即将退出实时路况，请确定", "确认");
                } else if (title_4.equals(key_bundle_flags)) {
                    // title_4 mode walks back through page history first and asks to exit only
                    // when no history is left.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        showDialog("即将退出快处易赔，请确认", "确认");
                    }
                } else {
                    finish();
                }
            }
            flag = true;
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * 获取经纬度并上传
     */
    private void upLoadLocation() {
        // The view tag is a one-shot flag: null means no result has been sent yet. It is reset
        // before each request so that only the first location callback reaches the page.
        webView.setTag(null);
        String isGPSFlag = Utils.getLocation(this, new Utils.onLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (webView.getTag() == null) {
                    webView.setTag(true);
                    String result;
                    String strLocation = Utils.saveLocation(location);
                    // A location counts as found only if it is non-null and Utils.saveLocation
                    // gives non-empty text, which createJsonData must be able to parse as a JSON
                    // object.
                    if (location != null && !TextUtils.isEmpty(strLocation)) {
                        result = createJsonData("1", "定位成功", strLocation);
                    } else {
                        result = createJsonData("0", "定位失败", null);
                    }
                    Log.i(TAG, "location_over result:" + result);
                    // The JSON is placed inside a single-quoted JavaScript string, so it must pass
                    // through escapeJs or a quote in it would end the string early.
                    String loadEndJs = "location_over('" + escapeJs(result) + "');";
                    webView.loadUrl("javascript:" + loadEndJs);
                }
            }
        });
        // A null return from Utils.getLocation sends the failure result at once, and setting the
        // tag makes any later callback from that request do nothing.
        if (isGPSFlag == null) {
            String result = createJsonData("0", "定位失败", null);
            String loadEndJs = "location_over('" + escapeJs(result) + "');";
            webView.loadUrl("javascript:" + loadEndJs);
            webView.setTag(true);
        }
    }

    /**
     * 调用拍照
     */
    private void startTakePic() {
        // The file is named inside FileUtil's image directory, and its file Uri is passed as
        // EXTRA_OUTPUT so the camera app writes the full-size photo there instead of returning a
        // thumbnail.
        imgFile = new File(FileUtil.getImageFile(), FileUtil.genImageName());
        Uri imgUri = Uri.fromFile(imgFile);
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
        it.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(it, REQCODE_TAKE_PICTURE);
    }

    /**
     * 构建json数据
     */
    private String createJsonData(String restate, String redes, String data) {
        // Returns null if a JSONException occurs, for example when data is not JSON object text.
        // Example: ("0", "定位失败", null) gives {"restate":"0","redes":"定位失败"} with no data key,
        // because empty or null data is skipped.
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("restate", restate);
            jsonObject.put("redes", redes);
            if (!TextUtils.isEmpty(data)) {
                jsonObject.put("data", new JSONObject(data));
            }
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 当前页面是否与初始URL为同一主机
     */
    private boolean isTrustedPage() {
        // Both the page now shown and the starting URL must be known; otherwise the bridge call is
        // dropped.
        String current = webView.getUrl();
        if (current == null || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    /**
     * 转义后放入单引号包围的JS字符串中
     */
    private static String escapeJs(String value) {
        // A null value becomes the four letters null, so inside the quotes the page receives the
        // string "null".
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so that the backslashes added by later replacements are
        // not doubled again. Example: it's becomes it\'s. U+2028 and U+2029 are escaped because
        // JavaScript treats them as line breaks inside string literals.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace(String.valueOf('\u2028'), "\\u2028")
                .replace(String.valueOf('\u2029'), "\\u2029");
    }

    /**
     * 拍照上传
     */
    private void kcypUploadFile(String filedata) {
        // The Base64 image is sent under filedata, with the fixed values "1" for filetype and "0"
        // for filepass.
        Map<String, String> param = new HashMap<>();
        param.put("filedata", filedata);
        param.put("filetype", "1");
        param.put("filepass", "0");
        Call<ResponseBody> call = NetworkClient.getKcypAPI().kcypUploadFile(param);
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                // The server's JSON is passed on with redes replaced; its data field must be a
                // string holding a JSON object, which is parsed, given imagetype "1" and put back
                // as a nested object. If any step throws, an upload-failure JSON is sent instead.
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    jsonObj.put("redes", "拍摄成功");
                    JSONObject newObj = new JSONObject(jsonObj.getString("data"));
                    newObj.put("imagetype", "1");
                    jsonObj.put("data", newObj);
                    String dataResult = jsonObj.toString();
                    Log.i(TAG, "playPicture_over result:" + dataResult);
                    String loadEndJs = "playPicture_over('" + escapeJs(dataResult) + "');";
                    webView.loadUrl("javascript:" + loadEndJs);
                } catch (JSONException e) {
                    e.printStackTrace();
                    String loadEndJs = "playPicture_over('" + escapeJs(createJsonData("0", "上传失败", null)) + "');";
                    webView.loadUrl("javascript:" + loadEndJs);
                }
            }

            @Override
            public void failure(String result) {
                // The failure text from BaseCallCallback is passed to the page as it is, without
                // wrapping it in createJsonData.
                String loadEndJs = "playPicture_over('" + escapeJs(result) + "');";
                webView.loadUrl("javascript:" + loadEndJs);
            }
        }).callCallback_kcyp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQCODE_TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) { // 拍照成功
                    // A zero-length file means the camera returned without writing a photo, so
                    // nothing is decoded or uploaded.
                    if (imgFile.length() != 0) { // 防止用户在拍照界面按返回键
                        bitmap = null;
                        try {
                            bitmap = ImageUtil.getimage(imgFile.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            String filedata = ImageUtil.bitmapToBase64(bitmap);
                            kcypUploadFile(filedata);
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) { // 取消拍照
                    // Cancelling the camera is reported with restate "-1", and the callback is
                    // skipped if createJsonData returned null.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 333:
                // Both entries must be present, and one granted location permission is enough.
                if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    upLoadLocation();
                } else {
                    Utils.showToast(mContent, "未获取权限无法使用");
                }
                break;
            case 123:
                // All three of camera, read and write must be granted, in the order they were
                // requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    startTakePic();
                } else {
                    Utils.showToast(mContent, "未获取权限无法使用");
                }
                break;
        }
    }

    /**
     * Shows a confirmation dialog whose listener closes the activity; the two-argument form below
     * first sets the positive button's text.
     */
    public void showDialog(String contxet) {
        AlertDialogUtil dialogUtil = new AlertDialogUtil(mContent);
        dialogUtil.showDialog(contxet, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    public void showDialog(String contxet, String positiveButton) {
        AlertDialogUtil dialogUtil = new AlertDialogUtil(mContent);
        dialogUtil.setPositiveButton(positiveButton);
        dialogUtil.showDialog(contxet, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * The extras for push: the page URL under KEY_JSON, read back as key_json.
     */
    public static Bundle getBundle(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_JSON, url);
        return bundle;
    }

    public interface MyLocationListener {
        void onLocationChangedListener(Location location);
    }
}
