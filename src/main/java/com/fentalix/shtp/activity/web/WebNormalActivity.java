/*
 * Shows a web page, taken from key_json, in a WebView and puts key_bundle_flags in the toolbar
 * title. The page's script can ask the app for the device location or a photo through an object
 * registered as shjjApp. Each such call is posted to the handler, checked against the entry page's
 * host, and then passed through a runtime permission request whose shared callback runs
 * upLoadLocation or startTakePic. Results go back to the page by loading javascript: URLs that
 * call location_over or playPicture_over with an escaped JSON string. The photo path runs through
 * the camera intent, onActivityResult, base64 encoding and kcypUploadFile, and only then calls
 * back.
 */
package com.fentalix.shtp.activity.web;

import android.Manifest;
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

/**
 * Back-button handling, toolbar extras and exit dialogs depend on whether key_bundle_flags equals
 * title_sslk, title_kcyp or neither.
 */
public class WebNormalActivity extends BaseActivity {
    private static final String TAG = "WebNormalActivity";
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 201;
    private static final int REQUEST_CODE_LOCATION = 203;
    /**
     * Set once in initViews from key_json; isStartHostPage compares every later page host against
     * this entry address.
     */
    private String url;
    private WebView webView;

    /**
     * Both titles are matched by exact string equality against key_bundle_flags, so any other
     * title gets the plain behaviour of finishing at once.
     */
    public static final String title_sslk = "实时路况";
    public static final String title_kcyp = "快处易赔";

    @Override
    public int getLayoutId() {
        return R.layout.activity_wed_normal;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title(key_bundle_flags);
    }

    private void initViews() {
        Log.i(TAG, "title:" + key_bundle_flags + ",url:" + key_json);
        // A null or empty key_json finishes the activity and returns before webView is assigned,
        // so none of the setup below runs.
        if (!TextUtils.isEmpty(key_json)) {
            this.url = key_json;
        } else {
            finish();
            return;
        }
        // Unlike the hardware back key, this toolbar button never walks the page history: the two
        // named titles ask for confirmation, and confirming finishes the activity.
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title_sslk.equals(key_bundle_flags)) {
                    showDialog("即将退出实时路况，请确认", "确认");
                } else if (title_kcyp.equals(key_bundle_flags)) {
                    showDialog("即将退出快处易赔，请确认", "确认");
                } else {
                    finish();
                }
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // 设置JavaScriptEnabled为true后，JS就能识别出web端发送的脚本
        webSettings.setJavaScriptEnabled(true);
        // 设置WebView的渲染级别
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 注册JS接口，将Android端java方法，暴露到到web端js当中
        webView.addJavascriptInterface(new JavaScriptInterface(mContent), "shjjApp");
        // 优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // 加载URL
        webView.loadUrl(url);
        // Every link the page follows is loaded in this same WebView instead of another app;
        // returning true reports that the load was handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The progress callback does nothing; the client is installed but no progress is shown.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        // Only for title_kcyp a text button steps back one page in the WebView history, and it
        // does nothing on the first page.
        if (title_kcyp.equals(key_bundle_flags)) {
            toolbar_r_text.setVisibility(View.VISIBLE);
            toolbar_r_text.setText("上一页");
            toolbar_r_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
        }
        // Only for title_sslk a map icon is shown that opens RoadConditionsActivity.
        if (title_sslk.equals(key_bundle_flags)) {
            toolbar_r_img.setImageResource(R.drawable.map);
            toolbar_r_img.setVisibility(View.VISIBLE);
            toolbar_r_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoadConditionsActivity.push(mContent, RoadConditionsActivity.class);
                }
            });
        }
    }

    //拦截按键事件，重写按键事件处理
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event is consumed by returning true, but only the first ACTION_DOWN with
        // repeat count 0 acts, so one press triggers one action. For title_kcyp, history is walked
        // first and the exit dialog appears only when no page is left to go back to.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (title_sslk.equals(key_bundle_flags)) {
                    showDialog("即将退出实时路况，请确定", "确认");
                } else if (title_kcyp.equals(key_bundle_flags)) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        showDialog("即将退出快处易赔，请确认", "确认");
                    }
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Created while the activity is constructed, so posted work runs on the UI thread; bridge
     * methods are called from a WebView thread and must hop here before touching the WebView or
     * asking for permissions.
     */
    private Handler mHandler = new Handler();
    /**
     * One listener serves both permission requests, and the request code decides whether location
     * or camera work follows.
     */
    private PermissionListener mCallbackListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == REQUEST_CODE_LOCATION) {
                upLoadLocation();
            } else if (requestCode == REQUEST_CODE_PERMISSION_CAMERA) {//表示相机权限获取成功，调用拍照界面
                startTakePic();//开启手机拍照
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // A denial shows a toast only, so the page never receives location_over or
            // playPicture_over for that request.
            Utils.showToast(mContent, getString(R.string.not_get_permission));
        }
    };
    /**
     * Rationale支持，这里自定义对话框。
     * 在被拒绝权限之后，重新进行权限申请之前调用，给用户充足的理由说明为何需要此权限
     */
    private RationaleListener mRationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            AndPermission.rationaleDialog(WebNormalActivity.this, rationale).show();
        }
    };

    /**
     * A non-static inner class, so its methods reach the activity's handler, listeners and
     * isStartHostPage.
     */
    public class JavaScriptInterface {
        private Context context;

        JavaScriptInterface(Context c) {
            this.context = c;
        }

        @JavascriptInterface
        public void location() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The host check runs inside the posted task on the UI thread, where
                    // webView.getUrl can be read; a call from a page on another host is dropped
                    // without any reply.
                    if (!isStartHostPage()) {
                        return;
                    }
                    AndPermission.with(WebNormalActivity.this)
                            .requestCode(REQUEST_CODE_LOCATION)
                            .permission(Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                            .rationale(mRationaleListener)
                            .callback(mCallbackListener)
                            .start();
                }
            });
        }

        @JavascriptInterface
        public void playPicture(String resp) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isStartHostPage()) {
                        return;
                    }
                    // Camera and both storage permissions are asked together, and success leads to
                    // startTakePic through mCallbackListener.
                    AndPermission.with(WebNormalActivity.this)
                            .requestCode(REQUEST_CODE_PERMISSION_CAMERA)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(mRationaleListener)
                            .callback(mCallbackListener)
                            .start();
                }
            });
        }
    }

    // 当前页面是否与入口地址同一主机
    private boolean isStartHostPage() {
        // Returns false before any page has loaded. Hosts are compared ignoring case, so entry and
        // current hosts differing only in letter case match, and two URLs without a host count as
        // equal.
        String current = webView.getUrl();
        if (current == null || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String currentHost = Uri.parse(current).getHost();
        return host == null ? currentHost == null : host.equalsIgnoreCase(currentHost);
    }

    // 转义后作为JS单引号字符串参数传入页面
    private static String escapeJs(String value) {
        // Null passes through unchanged, so the caller's concatenation would write the text null
        // into the script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again.
        // For example, it's becomes it\'s and a\b becomes a\\b, keeping the value inside the
        // single-quoted JS argument.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    //------------------------------------位置信息-----------------------------------
    private String createJsonData(String restate, String redes, String data) {
        // Builds an object with keys restate, redes and optionally data. Null is returned when
        // data is not valid JSON object text, because the JSONException is caught.
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("restate", restate);
            jsonObject.put("redes", redes);
            // Null or empty data leaves the data key out entirely, rather than storing an empty
            // value.
            if (!TextUtils.isEmpty(data)) {
                JSONObject dataJson = new JSONObject(data);
                jsonObject.put("data", dataJson);
            }
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void upLoadLocation() {
        // A null tag marks that no reply has been sent for this request. The first listener call
        // sets it to true, so later location updates are ignored and the page gets at most one
        // reply.
        webView.setTag(null);
        String res = Utils.getLocation(WebNormalActivity.this, new Utils.onLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (webView.getTag() == null) {
                    webView.setTag(true);
                    String strLoca = Utils.saveLocation(location);
                    String result = null;
                    // Success code 1 needs both a non-null location and a non-empty saved string;
                    // anything else sends code 0.
                    if (location != null && !TextUtils.isEmpty(strLoca)) {
                        result = createJsonData("1", "定位成功", strLoca);
                    } else {
                        result = createJsonData("0", "定位失败", null);
                    }
                    Log.i(TAG, "location_over result:" + result);
                    // The tag is already true at this point, so a reply dropped here because the
                    // host changed is not retried on the next update.
                    if (!isStartHostPage()) {
                        return;
                    }
                    String s3 = "location_over('" + escapeJs(result) + "');";
                    webView.loadUrl("javascript:" + s3);
                }
            }
        });
        // A null return from Utils.getLocation is treated as failure and code 0 is sent at once.
        // Setting the tag afterwards makes any later listener call find it set and ignore it.
        if (res == null) {
            String result = createJsonData("0", "定位失败", null);
            String s3 = "location_over('" + escapeJs(result) + "');";
            webView.loadUrl("javascript:" + s3);
            webView.setTag(true);
        }
    }

    //-----------------------------拍照上传图片----------------------------------------------
    //------------图片处理 start--------------------------
    private File imgFile;
    /**
     * Holds the photo decoded from imgFile after the camera returns; it is reset to null before
     * each decode.
     */
    private Bitmap bitmap;
    /**
     * Chosen apart from the permission codes 201 and 203, so onActivityResult only reacts to the
     * camera.
     */
    private static final int REQCODE_TAKE_PICTURE = 11;//表示拍照

    //------------图片处理 end-----------------------------

    //开启手机拍照
    private void startTakePic() {
        // Stored in a field because onActivityResult must read the same path; EXTRA_OUTPUT makes
        // the camera write the full-size image to this file.
        imgFile = new File(FileUtil.getImageFile(), FileUtil.genImageName());
        Uri uri = Uri.fromFile(imgFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQCODE_TAKE_PICTURE);
    }

    //快处易赔-上传图片
    private void kcypUploadFile(String filedata) {
        Map<String, String> parameters = new HashMap<>();
        // The photo is sent as a base64 string inside the form map, together with two fixed flag
        // values.
        parameters.put("filedata", filedata);//文件流（base64编码）
        parameters.put("filetype", "1");
        parameters.put("filepass", "0");
        Call<ResponseBody> call = NetworkClient.getKcypAPI().kcypUploadFile(parameters);
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String obj) {
                try {
                    // Server text is parsed and its redes is overwritten. Its data value is read
                    // with getString and parsed again, which accepts either a nested object or a
                    // JSON string, and then gains imagetype 1. A parse error only prints a trace,
                    // and the page gets no reply.
                    JSONObject jsonObj = new JSONObject(obj);
                    jsonObj.put("redes", "拍摄成功");
                    JSONObject jsonObject1 = new JSONObject(jsonObj.getString("data"));
                    jsonObject1.put("imagetype", "1");
                    jsonObj.put("data", jsonObject1);
                    String result = jsonObj.toString();
                    Log.i(TAG, "playPicture_over result:" + result);
                    String s3 = "playPicture_over('" + escapeJs(result) + "');";
                    webView.loadUrl("javascript:" + s3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String str) {
                // The failure text is passed through without a JSON wrapper, so the page receives
                // whatever string the callback supplies.
                String s3 = "playPicture_over('" + escapeJs(str) + "');";
                webView.loadUrl("javascript:" + s3);
            }
        }).callCallback_kcyp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQCODE_TAKE_PICTURE://表示拍照
                if (resultCode == RESULT_OK) {//拍照成功
                    // A zero-length file, meaning the camera wrote nothing, produces no upload and
                    // no reply to the page.
                    if (imgFile.length() != 0) {
                        bitmap = null;
                        try {
                            // If decoding throws, bitmap stays null and nothing is uploaded.
                            bitmap = ImageUtil.getimage(imgFile.getAbsolutePath());//此时的Bitmap是拍照成功后相机返回的拍照的图片
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            String filedata = ImageUtil.bitmapToBase64(bitmap);
                            kcypUploadFile(filedata);
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancel sends code -1. Result codes other than OK and CANCELED send
                    // nothing.
                    String result = createJsonData("-1", "取消拍照操作", null);
                    if (!TextUtils.isEmpty(result)) {
                        String s3 = "playPicture_over('" + escapeJs(result) + "');";
                        webView.loadUrl("javascript:" + s3);
                    }

                }
                break;
        }
    }

    //dialog
    public void showDialog(String contxet) {
        // Confirming finishes the activity; the button label is whatever AlertDialogUtil uses by
        // default.
        AlertDialogUtil alertDialog = new AlertDialogUtil(mContent);
        alertDialog.showDialog(contxet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    public void showDialog(String contxet, String sureText) {
        AlertDialogUtil alertDialog = new AlertDialogUtil(mContent);
        // This overload sets the confirm button text before showing, and confirming likewise
        // finishes the activity.
        alertDialog.setPositiveButton(sureText);
        alertDialog.showDialog(contxet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

}
