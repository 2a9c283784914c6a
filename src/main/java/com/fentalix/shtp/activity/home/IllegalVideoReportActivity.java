/*
 * Runs a video report form: the user attaches a video shot in IllegalVideoShotActivity or picked
 * from storage, and the form collects place, time, plate, plate kind, act and remarks into one
 * VideoUpVo_pst record. initData loads that record either from key_json when opened from the
 * report list (FROM_MY_VIDEO) or from the local draft in VideoManager, fetches the plate-kind and
 * act code lists, restores the widgets and loads place and plate history. isJudgmentData copies
 * the widgets into the record and validates it; submit uploads the video through VideoUpTXManager
 * (skipped when cjsb is 5) and then posts the record, while temporary save posts it with an sfzc
 * completeness flag and stores it in VideoManager. onStop writes an unsent draft back to
 * VideoManager, and onActivityResult feeds the shot, the picked file and the map-chosen place back
 * into the form.
 */
package com.fentalix.shtp.activity.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.activity.my.MyVideoReportActivity;
import com.fentalix.shtp.activity.player.VideoPlayerActivity;
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.activity.web.WebVideoRoadActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.manager.VideoManager;
import com.fentalix.shtp.manager.VideoUpTXManager;
import com.fentalix.shtp.manager.videoupload.TXUGCPublishTypeDef;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.FileProviderAPI24;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.LocationUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.NetUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.UIUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.SpjbXxVo;
import com.fentalix.shtp.vo.VideoCodeVo;
import com.fentalix.shtp.vo.WebVo;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;
import com.fentalix.shtp.widget.ClearEditText;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.ProvinceDialog;
import com.fentalix.shtp.widget.RingProgressBar;
import com.fentalix.shtp.widget.datetimepicker.DateTimePickerDialog;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IllegalVideoReportActivity extends BaseActivity {
    private static final String TAG = "IllegalVideoReportActivity";
    /**
     * Request codes 200, 300 and 400 are matched in onActivityResult to route the shot video path,
     * the picked file URI and the place chosen in WebVideoRoadActivity.
     */
    public static final int REQUEST_CODE_SHOT_VIDEO = 200;
    public static final int REQUEST_CODE_CHOOSE_FILE = 300;
    public static final int REQUEST_CODE_SEL_ADDRESS = 400;
    /**
     * 70 * 1024 * 1024 = 73,400,320 bytes; a picked file larger than this is rejected in
     * onActivityResult, while a file of exactly this size is accepted.
     */
    private static final int SEND_MEDIA_FILE_SIZE_LIMIT = 70 * 1024 * 1024;
    /**
     * When key_bundle_flags equals this value the record comes from key_json, shooting, picking
     * and the history link are hidden, onStop keeps no local draft, and saves and uploads take the
     * edit branches.
     */
    public static final String FROM_MY_VIDEO = "from_my_video_not_update";

    //号牌种类参数值
    private static final String PLATE_COLOR = "1";
    //违法行为参数值
    private static final String ILLEGAL_ACT = "2";
    private TextView videoReportTxt;//举报须知文字
    private TextView edtWfdd;//违法地点
    private ImageView ivWfddSelect;//位置选择
    private TextView edtWfsj;//违法时间
    private Spinner mSpinner;//违法行为
    private LinearLayout llFullHphm;//号牌省份选择
    private TextView tvHphmProvince;//号牌号码前缀
    private EditText edtHphmNum;//号牌号码
    private ClearEditText edtBeiZhu;//备注
    private GridView gridview;//号牌种类
    private CheckBox checkBox;//同意须知
    private Button videoConfirmBtn;//提交举报
    private Button temporaryBtn;//暂存
    private ProvinceDialog provinceDialog;
    /**
     * Filled by queryData; each entry's isSelect flag (0 or 1) drives the chip highlight in
     * GuideAdapter, and an empty list blocks submit in isJudgmentData.
     */
    private List<VideoCodeVo.videoCodeBean> plateColorList = new ArrayList<>();
    /**
     * Same order as the spinner after its leading placeholder, so entry i sits at spinner position
     * i + 1.
     */
    private List<VideoCodeVo.videoCodeBean> illegalActList = new ArrayList<>();
    private ArrayAdapter<String> illegalActAdapter;
    private GuideAdapter plateColorAdapter;
    private ImageView ivPlay;
    private ImageView ivVideoBackground;
    private ImageView ivHphmHistory;
    private DateTimePickerDialog datePickerDialog;
    private LinearLayout llProgressinfo;
    private ImageView shotBtn;
    private ImageView localVideoBtn;
    private RingProgressBar ringProgressBar;
    /**
     * Chooses what checkLocalPermission does once permission is granted: true opens the map page
     * for a result, false runs startLocation. onResume sets it back to false.
     */
    private boolean isJumpToWebLocation = false;
    /**
     * Mirrors the agreement checkbox; submit is refused while it is false.
     */
    private boolean isAgreeNotice = false;
    /**
     * The one record the form reads from and writes into; successUI replaces it with a new empty
     * object, and initData replaces it with the saved draft or the parsed key_json.
     */
    private VideoUpVo_pst videoUpVo_pst = new VideoUpVo_pst();
    /**
     * Local file path of the attached video, empty or null when none is attached; onStop saves no
     * draft without it, and playShot falls back to spUrl when it is null.
     */
    private String pathVideo;
    /**
     * One-character plate prefix; hphm is built as this prefix followed by the typed number, and
     * restore paths split a stored hphm back apart with substring(0, 1).
     */
    private String province = "沪";
    /**
     * dmz of the selected plate-kind chip, written by GuideAdapter clicks, restored drafts, plate
     * history and file-name parsing; empty means no chip is chosen.
     */
    private String hpys = "";
    /**
     * Label text of the chosen spinner item, not its code; it is stored as wfxw and matched
     * against dmms on restore, and may hold the placeholder 请选择, which isJudgmentData turns into
     * an empty string.
     */
    private String wfxw_zh = "";
    /**
     * Holds only the plate-history popup so the history icon can close it on a second tap; the
     * address popup lives in a local variable.
     */
    private PopupWindow popupWindow;
    /**
     * Replaced wholesale by getSpjbXxhc; empty until its reply arrives, in which case the popups
     * open with no rows.
     */
    private List<SpjbXxVo.WfddListBean> wfddListBeans = new ArrayList<>();
    private List<SpjbXxVo.HpListBean> hpListBeans = new ArrayList<>();

    @Override
    public void bindView() {
        // initViews finds every widget and attaches its listener; initData and setOldVideoData
        // write to these fields, so they must already be set when those run.
        initActionById(getWindow().getDecorView());
        setToobar_title("违法视频举报");
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_illegal_video_report;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Opened from the report list: the record comes from key_json instead of the local draft,
        // and the entry buttons are hidden.
        if (FROM_MY_VIDEO.equals(key_bundle_flags)) {
            shotBtn.setVisibility(View.GONE);
            localVideoBtn.setVisibility(View.GONE);
            toolbar_r_text.setVisibility(View.GONE);

            // key_json is parsed with Gson into the record; its cjsb then decides whether the time
            // field can be edited.
            videoUpVo_pst = new Gson().fromJson(key_json, VideoUpVo_pst.class);

            // cjsb 2 is what onActivityResult sets after an in-app shot; such a record keeps its
            // shot time, so the field is disabled (showDatePickerDialog also returns early for
            // it).
            if (videoUpVo_pst.getCjsb() != 2) {
                edtWfsj.setEnabled(true);
            } else {
                edtWfsj.setEnabled(false);
            }

        } else {
            // setOldVideoData returns early on a null record, so a missing draft restores nothing.
            videoUpVo_pst = VideoManager.getInstance().getSavedVideoData();
        }

        // Both requests run asynchronously and may answer in either order; each callback rebuilds
        // only its own widget, from videoUpVo_pst as it is at that moment.
        queryData(PLATE_COLOR);
        queryData(ILLEGAL_ACT);

        // Runs before the code-list replies arrive, so it sets hpys and wfxw_zh from the record
        // while the chip grid and the spinner are filled later in the callbacks.
        setOldVideoData();

        getSpjbXxhc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from any screen clears the flag; only a tap on the position icon sets it to
        // true again just before checkLocalPermission.
        isJumpToWebLocation = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!FROM_MY_VIDEO.equals(key_bundle_flags)) {//从我的举报页面进入不存本地
            if (videoUpVo_pst != null) {
                if (videoUpVo_pst.getCjsb() != 5) {//不为星程记录仪来源cjsb
                    if (TextUtils.isEmpty(pathVideo)) {//没有选取视频文件不保存数据
                        return;
                    }
                    // autoSave copies the raw widget values, so an incomplete or unvalidated form
                    // is still kept as the draft.
                    autoSave();
                }
            }
        }
    }

    private void initViews() {
        llProgressinfo = findViewById(R.id.ll_progressinfo);
        ringProgressBar = findViewById(R.id.progress_bar);
        ringProgressBar.setRingProgressBarTextGenerator(new RingProgressBar.RingProgressBarTextGenerator() {
            @Override
            public String generateText(RingProgressBar progressBar, int progress, int progressMax) {
                // Converts progress to a percentage with integer division: progress 30 of max 120
                // gives 30 * 100 / 120 = 25, shown as 25%.
                int p = progress * 100 / progressMax;
                return p + "%";
            }
        });
        toolbar_r_text.setText("历史举报");
        toolbar_r_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toolbar_r_text.setVisibility(View.VISIBLE);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a MyVideoReportActivity already in the back stack and
        // closes the screens above it.
        toolbar_r_text.setOnClickListener(v -> push(mContent, MyVideoReportActivity.class,
                Intent.FLAG_ACTIVITY_CLEAR_TOP));
        ivVideoBackground = findViewById(R.id.video_play_iv);
        ivPlay = findViewById(R.id.iv_play);
        ivPlay.setOnClickListener(v -> playShot());
        shotBtn = findViewById(R.id.shot_btn);
        shotBtn.setOnClickListener(v -> {
            // Clears the previous video and fields before shooting; type 1 keeps the time text,
            // and startShot then empties it itself.
            successUI(1);
            checkVideoPermission();
        });
        localVideoBtn = findViewById(R.id.local_video_btn);
        localVideoBtn.setOnClickListener(v -> checkStoragePermission());
        edtWfdd = findViewById(R.id.address_edt);
        edtWfdd.setOnClickListener(v -> showAddressHistory(wfddListBeans));
        ivWfddSelect = findViewById(R.id.position_img);
        ivWfddSelect.setOnClickListener(v -> {
            // Marks this permission check as coming from the icon, so the granted branch opens the
            // map page rather than locating the device.
            isJumpToWebLocation = true;
            checkLocalPermission();
        });
        edtWfsj = findViewById(R.id.wfsj_edt);
        edtWfsj.setOnClickListener(v -> showDatePickerDialog());
        llFullHphm = findViewById(R.id.region);
        llFullHphm.setOnClickListener(v -> showProvinceDialog());
        tvHphmProvince = findViewById(R.id.province);
        edtHphmNum = findViewById(R.id.province_edit);
        edtHphmNum.setTransformationMethod(new AllCapTransformationMethod());
        ivHphmHistory = findViewById(R.id.iv_history);
        // Toggles the plate-history popup: a tap while it shows closes it, otherwise it is rebuilt
        // from hpListBeans.
        ivHphmHistory.setOnClickListener(v -> {
            if (popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }else {
                showPlateHistory(hpListBeans);
            }
        });
        gridview = findViewById(R.id.gridview);
        mSpinner = findViewById(R.id.mSpinner);
        edtBeiZhu = findViewById(R.id.beizhu_edit);
        checkBox = findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreeNotice = isChecked;
                // successUI can replace videoUpVo_pst, so the flag is written to whichever record
                // is current when the box changes.
                if (videoUpVo_pst != null) {
                    videoUpVo_pst.setAgreeNotice(isAgreeNotice);
                }
            }
        });
        videoReportTxt = findViewById(R.id.checkBox_txt);
        videoReportTxt.setOnClickListener(v -> push(mContent, NoticeActivity.class,
                "illegal_video_report", ""));
        videoConfirmBtn = findViewById(R.id.video_confirm_bt);
        // One validator serves both buttons: true runs every submit check, false runs only the
        // checks a temporary save needs.
        videoConfirmBtn.setOnClickListener(v -> isJudgmentData(true));
        temporaryBtn = findViewById(R.id.temporary_bt);
        temporaryBtn.setOnClickListener(v -> isJudgmentData(false));
    }

    /**
     * Fetches one code list; sjlx picks which one and qqsj carries the request time from
     * DateUtil.getDate().
     */
    private void queryData(String sjlx) {
        Map<String, String> params = new HashMap<>();
        params.put("sjlx", sjlx);
        params.put("qqsj", DateUtil.getDate());
        String body = NetworkClient.getBodyString(params);
        NetworkClient.getAPI().videoCode(body).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                VideoCodeVo videoCodeVo = new Gson().fromJson(str, VideoCodeVo.class);
                // A null parse result is reported as a failure; a non-null result with an empty or
                // missing list is ignored and leaves the previous list in place.
                if (videoCodeVo == null) {
                    Utils.showToast(mContent, "获取数据失败");
                    return;
                }
                List<VideoCodeVo.videoCodeBean> data = videoCodeVo.getVideoCodeResult();
                if (data != null && data.size() > 0) {
                    switch (sjlx) {
                        case PLATE_COLOR:
                            // Moves the entry at index 3 to index 2 before display: [a, b, c, d,
                            // e] becomes [a, b, d, c, e].
                            data.add(2, data.remove(3));
                            plateColorList = data;
                            initPlateColorData();
                            break;
                        case ILLEGAL_ACT:
                            illegalActList = data;
                            initIllegalActData();
                            break;
                    }
                }
            }

            @Override
            public void failure(String err) {
                Utils.showToast(mContent, err);
            }
        }).callCallback);
    }

    //初始化号牌种类
    private void initPlateColorData() {
        // Marks the chip whose dmz equals the record's hpys and clears the rest; when the record
        // has no hpys, the existing isSelect flags are left as they are.
        if (videoUpVo_pst != null) {
            if (!TextUtils.isEmpty(videoUpVo_pst.getHpys())) {
                String hpys = videoUpVo_pst.getHpys();
                for (VideoCodeVo.videoCodeBean bean : plateColorList) {
                    if (hpys.contentEquals(bean.getDmz())) {
                        bean.isSelect = 1;
                    } else {
                        bean.isSelect = 0;
                    }
                }
            }
        }
        // A new adapter is built on each call, so plate-history picks and file-name parsing, which
        // call this method, re-render the grid from the flags just set.
        plateColorAdapter = new GuideAdapter(mContent, plateColorList);
        gridview.setAdapter(plateColorAdapter);
        plateColorAdapter.notifyDataSetChanged();
        int screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = gridview.getLayoutParams();
        int rowCount;
        // Three chips per row, width being the screen width less dip2px(30): 7 entries give 7 / 3
        // + 1 = 3 rows, 6 entries give exactly 2, and each row is dip2px(50) high.
        if (plateColorList.size() % 3 == 0) {
            rowCount = plateColorList.size() / 3;
        } else {
            rowCount = plateColorList.size() / 3 + 1;
        }
        int gridviewHeight = rowCount * UIUtil.dip2px(50);
        params.width = screenWidth - UIUtil.dip2px(30);
        params.height = gridviewHeight;
        gridview.setLayoutParams(params);
    }

    private void initIllegalActData() {
        // Labels and dmz codes both start with the placeholder pair 请选择 / 00, so spinner position
        // 0 means nothing chosen.
        final List<String> mItems = new ArrayList<>();
        final List<String> values = new ArrayList<>();
        mItems.add("请选择");
        values.add("00");
        int illegalActSelect = 0;
        for (int i = 0; i < illegalActList.size(); i++) {
            VideoCodeVo.videoCodeBean bean = illegalActList.get(i);
            mItems.add(bean.getDmms());
            values.add(bean.getDmz());
            // Matches the record's wfxw against the description text, not the code; bean i sits at
            // position i + 1 because of the placeholder, and if several match, the last one wins.
            // No match leaves position 0.
            if (!TextUtils.isEmpty(videoUpVo_pst.getWfxw())) {
                if (videoUpVo_pst.getWfxw().contentEquals(bean.getDmms())) {
                    illegalActSelect = i + 1;
                }
            }

        }
        illegalActAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, mItems);
        illegalActAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinner.setAdapter(illegalActAdapter);
        // false applies the restored selection without animation.
        mSpinner.setSelection(illegalActSelect, false);
        // The selection listener is attached in a posted runnable, which runs only after the
        // current message, the one that made the setSelection call, has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                        // Stores the label, including 请选择 at position 0, which isJudgmentData and
                        // isComplete treat as no act chosen.
                        wfxw_zh = mItems.get(index);
                        // The cast assumes spinner_item inflates a TextView; a null view skips the
                        // resize.
                        if (view != null) {
                            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        }
                        // Any act label containing 闯禁令 opens a non-cancelable dialog whose
                        // positive button opens a query page in WebProgressActivity, with the
                        // current millisecond time appended to the URL.
                        if (wfxw_zh.contains("闯禁令")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
                            builder.setMessage("点击查询本市相关车辆限行区域");
                            builder.setNegativeButton("我知道了", null);
                            builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String url = "http://sh.122.gov.cn/position/XianXing.html?date=" + System.currentTimeMillis();
                                    WebVo webVo = new WebVo("车辆限行查询", url);
                                    push(mContent, WebProgressActivity.class, "车辆限行查询",
                                            new Gson().toJson(webVo));
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }

    //自动保存数据
    private void autoSave() {
        // Copies widget values as they are, without the checks in isJudgmentData: the plate is the
        // prefix plus the trimmed text with no StringUtil.exChange, and wfxw_zh may still be the
        // placeholder.
        videoUpVo_pst.setPathVideoFile(pathVideo);
        String wfdd = edtWfdd.getText().toString().trim();
        videoUpVo_pst.setWfdd(wfdd);
        String wfsj = edtWfsj.getText().toString().trim();
        videoUpVo_pst.setWfsj(wfsj);
        String edtHphm = edtHphmNum.getText().toString().trim();
        String hphm = province + edtHphm;
        videoUpVo_pst.setHphm(hphm);
        videoUpVo_pst.setHpys(hpys);
        videoUpVo_pst.setWfxw(wfxw_zh);
        String bz = edtBeiZhu.getText().toString().trim();
        videoUpVo_pst.setBz(bz);
        boolean isCheck = checkBox.isChecked();
        videoUpVo_pst.setAgreeNotice(isCheck);
        VideoManager.getInstance().saveVideoData(videoUpVo_pst);
    }

    /**
     * 获取保存到本地的数据
     */
    private void setOldVideoData() {
        // Nothing to restore when there is no draft or key_json parsed to null.
        if (videoUpVo_pst == null) {
            return;
        }
        // A local file takes precedence: its thumbnail is drawn and playShot opens it; a record
        // with only spUrl shows the play button without a thumbnail and plays through
        // VideoPlayerActivity.
        if (!TextUtils.isEmpty(videoUpVo_pst.getPathVideoFile())) {
            pathVideo = videoUpVo_pst.getPathVideoFile();
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pathVideo, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            ivVideoBackground.setImageBitmap(bitmap);
            ivPlay.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(videoUpVo_pst.getSpUrl())) {
            ivPlay.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(videoUpVo_pst.getWfdd())) {
            edtWfdd.setText(videoUpVo_pst.getWfdd());
        }
        if (!TextUtils.isEmpty(videoUpVo_pst.getWfsj())) {
            edtWfsj.setText(videoUpVo_pst.getWfsj());
        } else {
            edtWfsj.setText("");
        }
        if (!TextUtils.isEmpty(videoUpVo_pst.getHphm())) {
            // The first character becomes the prefix and the rest goes to the number field: a
            // stored hphm of P12345 yields P and 12345.
            this.province = videoUpVo_pst.getHphm().substring(0, 1);
            if (TextUtils.isEmpty(this.province)) {
                tvHphmProvince.setText("沪");
            } else {
                tvHphmProvince.setText(this.province);
            }
            edtHphmNum.setText(videoUpVo_pst.getHphm().substring(1));
        }
        if (!TextUtils.isEmpty(videoUpVo_pst.getHpys())) {
            hpys = videoUpVo_pst.getHpys();
        }
        if (!TextUtils.isEmpty(videoUpVo_pst.getWfxw())) {
            wfxw_zh = videoUpVo_pst.getWfxw();
        }
        if (!TextUtils.isEmpty(videoUpVo_pst.getBz())) {
            edtBeiZhu.setText(videoUpVo_pst.getBz());
        }
        if (videoUpVo_pst.isAgreeNotice()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        //判断位置信息
        if (videoUpVo_pst.getRoadlist() == null && TextUtils.isEmpty(videoUpVo_pst.getGps())) {
            // No road data and no gps: a fresh device fix through startLocation, with the flag
            // false so the map page is not opened.
            isJumpToWebLocation = false;
            checkLocalPermission();
        }
        // Road data without gps: the stored JSON is parsed again, which also fills gps from it.
        if (videoUpVo_pst.getRoadlist() != null && TextUtils.isEmpty(videoUpVo_pst.getGps())) {
            analyzeData(videoUpVo_pst.getRoadlist());
        }
        // gps without road data asks the server for the place; when both are present, the stored
        // values stand and no lookup runs.
        if (!TextUtils.isEmpty(videoUpVo_pst.getGps()) && (videoUpVo_pst.getRoadlist() == null)) {
            // gps is stored as x,y; the first part is passed as longitude and the second as
            // latitude, the same order analyzeData writes them in.
            String[] gpsStr = videoUpVo_pst.getGps().split(",");
            requestLkdd(Double.valueOf(gpsStr[0]), Double.valueOf(gpsStr[1]));
        }
    }

    /**
     * 获取定位权限
     */
    private void checkLocalPermission() {
        //判断获取权限
        PermissionManager permissionManager = new PermissionManager(mContent, Constant.PERMS_LOCATION);
        // Request code 100 is passed to PermissionManager; a denial only shows a toast.
        permissionManager.startCheckPermsAll(100, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                if (isJumpToWebLocation) {
                    Intent intent = new Intent(mContent, WebVideoRoadActivity.class);
                    intent.putExtra("title", "位置选择");
                    intent.putExtra("url", Constant.wfddUrl + "?date=" + System.currentTimeMillis());
                    // The chosen place comes back under REQUEST_CODE_SEL_ADDRESS as JSON in the
                    // result extra.
                    startActivityForResult(intent, REQUEST_CODE_SEL_ADDRESS);
                } else {
                    startLocation();
                }
            }

            @Override
            public void onFailed(int i, List<String> list) {
                Utils.showToast(mContent, "请到设置中打开定位权限");
            }
        });
    }

    /**
     * 获取相机权限
     */
    private void checkVideoPermission() {
        //判断获取权限
        PermissionManager permissionManager = new PermissionManager(mContent, Constant.PERMS_VIDEO,
                () -> startShot());
        permissionManager.startCheckPerms();
    }

    private void checkStoragePermission() {
        //判断获取权限
        PermissionManager permissionManager = new PermissionManager(mContent, Constant.PERMS_STORAGE,
                () -> showVideoLimitDialog());
        permissionManager.startCheckPerms();
    }

    private void showVideoLimitDialog() {
        CommonDialog commonDialog = new CommonDialog(mContent, R.style.MyDialog);
        commonDialog.setContent(getString(R.string.video_update_limit_size))
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // A shot record (cjsb 2) with a time is reset before picking, so the
                        // picked file starts from an empty record and the time lock is released;
                        // the time text is rewritten once a file is chosen.
                        if (videoUpVo_pst.getCjsb() == 2) {
                            if (!TextUtils.isEmpty(edtWfsj.getText())) {
                                successUI(1);
                            }
                        }
                        selectLocal();
                    }
                }).show();
    }

    //选取时间
    private void showDatePickerDialog() {
        if (videoUpVo_pst.getCjsb() == 2) {//拍摄不可编辑违法时间
            return;
        }
        // Created once and reused; the listener is set again on each open, replacing the previous
        // one.
        if (datePickerDialog == null) {
            datePickerDialog = new DateTimePickerDialog(this, R.style.MyDialog);
        }
        datePickerDialog.setListener(new DateTimePickerDialog.OnDialogCickListener() {
            @Override
            public void onConfigOkListener(View view, String stringTime) {
                Log.i(TAG, "date picker show date:" + stringTime);
                // A rejected time leaves the field as it was; checkTime shows its own dialog.
                if (checkTime(stringTime)) {
                    edtWfsj.setText(stringTime);
                }
            }
        });
        datePickerDialog.show();
    }

    /**
     * 判断时间
     */
    private boolean checkTime(String stringTime) {
        // week is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. A time exactly seven days old gives
        // diff equal to week and is rejected; a future time gives a negative diff and is caught by
        // the second branch.
        long dateTime = DateUtil.getLongtime(stringTime);
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - dateTime;
        long week = 1000 * 60 * 60 * 24 * 7l;
        if (diff >= week) {
            CommonDialog commonDialog = new CommonDialog(mContent, R.style.MyDialog);
            commonDialog.setContent("违法时间不可超过7日！").setCancel("").setListener(null).show();
            return false;
        } else if (System.currentTimeMillis() < DateUtil.getLongtime(stringTime)) {
            CommonDialog commonDialog = new CommonDialog(mContent, R.style.MyDialog);
            commonDialog.setContent("违法时间不能超过当前时间！").setCancel("").setListener(null).show();
            return false;
        } else {
            return true;
        }
    }

    private void showProvinceDialog() {
        // A new dialog is made per tap; the chosen prefix updates both province and the label, and
        // reaches hphm only when the form is next validated or saved.
        provinceDialog = new ProvinceDialog(mContent);
        provinceDialog.setListener(new ProvinceDialog.OnClickProvince() {
            @Override
            public void onProvince(String province) {
                IllegalVideoReportActivity.this.province = province;
                tvHphmProvince.setText(IllegalVideoReportActivity.this.province);
                provinceDialog.dismiss();
            }
        });
        provinceDialog.show();
    }

    //判断数据
    private void isJudgmentData(final boolean isSubmit) {
        // User identity and request time are written before any check, so they are on the record
        // even when validation stops early.
        videoUpVo_pst.setSjhm(UserManager.getInstance().getPhone());
        videoUpVo_pst.setXm(UserManager.getInstance().getXm());
        videoUpVo_pst.setQqsj(DateUtil.getDate());
        videoUpVo_pst.setSfzhm(UserManager.getInstance().getZjhm());
        // Either a local file or an already uploaded spdz satisfies the video requirement; this
        // check applies to both submit and save.
        if (TextUtils.isEmpty(pathVideo) && TextUtils.isEmpty(videoUpVo_pst.getSpdz())) {
            Utils.showToast(mContent, getString(R.string.video_not_get));
            return;
        }
        videoUpVo_pst.setPathVideoFile(pathVideo);
        if (isSubmit) {
            // Empty code lists mean queryData has not yet succeeded, so submit is refused with the
            // network message; a save skips this.
            if (plateColorList.size() == 0 || illegalActList.size() == 0) {
                Utils.showToast(mContent, getString(R.string.check_network));
                return;
            }
        }

        // Each field is written into the record right after its own check, so a later failure
        // leaves the earlier fields already updated.
        String wfdd = edtWfdd.getText().toString().trim();
        if (isSubmit && TextUtils.isEmpty(wfdd)) {
            Utils.showToast(mContent, getString(R.string.video_address_error));
            return;
        }
        videoUpVo_pst.setWfdd(wfdd);

        String wfsj = edtWfsj.getText().toString().trim();
        // Besides the video, the time is the only field a temporary save also requires.
        if (TextUtils.isEmpty(wfsj)) {//违法时间
            Utils.showToast(mContent, getString(R.string.video_time_cannot_empty));
            return;
        }
        videoUpVo_pst.setWfsj(wfsj);
        String edtHphm = edtHphmNum.getText().toString().trim();
        // The trimmed number passes through StringUtil.exChange before the prefix is added; this
        // combined value is what isNumberPlate checks and what is stored.
        String hphm = province + StringUtil.exChange(edtHphm);

        if (isSubmit) {
            if (TextUtils.isEmpty(edtHphm)) {
                Utils.showToast(mContent, getString(R.string.input_plate_num));
                return;
            }
            if (TextUtils.isEmpty(hpys)) {
                Utils.showToast(mContent, getString(R.string.select_plate_color));
                return;
            }
            // Both parts are non-empty here because of the checks above; a false result from
            // StringUtil.isNumberPlate for this plate and kind stops the submit.
            if (!TextUtils.isEmpty(hphm) && !TextUtils.isEmpty(hpys)) {//判断车牌号是否符合规范
                if (!StringUtil.isNumberPlate(hphm, hpys)) {
                    Utils.showToast(mContent, getString(R.string.plate_num_error));
                    return;
                }
            }
        }

        // An empty number stores an empty hphm rather than the prefix alone, which isComplete then
        // counts as incomplete.
        if (TextUtils.isEmpty(edtHphm)) {
            videoUpVo_pst.setHphm("");
        } else {
            videoUpVo_pst.setHphm(hphm);
        }

        videoUpVo_pst.setHpys(hpys);
        // The spinner placeholder counts as no act chosen.
        if ("请选择".equals(wfxw_zh)) {
            wfxw_zh = "";
        }
        if (isSubmit && TextUtils.isEmpty(wfxw_zh)) {
            Utils.showToast(mContent, getResources().getString(R.string.video_report_select_wfxw));
            return;
        }
        videoUpVo_pst.setWfxw(wfxw_zh);
        String bz = edtBeiZhu.getText().toString().trim();//备注
        videoUpVo_pst.setBz(bz);
        if (isSubmit) {
            // The time is checked again on submit because it may have come from a draft, a shot or
            // a file name rather than from the picker.
            if (!checkTime(wfsj)) {
                return;
            }

            if (!isAgreeNotice) {
                Utils.showToast(mContent, getResources().getString(R.string.video_report_agree));
                return;
            }

            // Off WiFi the user chooses between uploading anyway and saving; on WiFi the confirm
            // dialog follows directly.
            if (!NetUtil.isWifi(mContent)) {//判断是否wifi
                showNetTipsDialog();
            } else {
                showConfirmDialog(videoUpVo_pst);
            }
        } else {
            temporaryVideo();
        }
    }

    /**
     * 提示上传视频，需在wifi条件下
     */
    private void showNetTipsDialog() {
        // Both buttons dismiss the dialog after acting: 上传 continues to the confirm dialog and 暂存
        // takes the temporary-save path.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
        builder.setTitle("提示").setMessage(getString(R.string.video_tips_not_wife_to_upload));
        builder.setPositiveButton("上传", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showConfirmDialog(videoUpVo_pst);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("暂存", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                temporaryVideo();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 数据提交前提示
     */
    private void showConfirmDialog(VideoUpVo_pst videoUpVo_pst) {
        final CommonDialog commonDialog = new CommonDialog(mContent, R.style.MyDialog);
        // Touches outside do not dismiss it; only the dialog's button starts the upload.
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setContent("是否确定举报？").setListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                // Keeps the screen on during the upload; uploadStatusUI clears the flag and hides
                // the progress ring on every outcome.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                llProgressinfo.setVisibility(View.VISIBLE);
                ringProgressBar.setProgress(0);
                // cjsb 5 records skip the video upload and post the record directly.
                if (videoUpVo_pst.getCjsb() == 5) {//星程记录仪不上传到腾讯云    cjsb
                    uploadVideo();
                } else {
                    uploadToTenXun(videoUpVo_pst);
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 上传到腾讯云
     */
    private void uploadToTenXun(final VideoUpVo_pst videoUpVo_pst) {
        // Uploads the video file through VideoUpTXManager; progress moves the ring, and the
        // completion result decides whether the record post follows.
        VideoUpTXManager videoUpTXManager = new VideoUpTXManager(mContent, videoUpVo_pst, new VideoUpTXManager.VideoPublishListener() {
            @Override
            public void onPublishProgress(long uploadBytes, long totalBytes) {
                // Multiplies before dividing to keep integer precision: 3,500,000 of 7,000,000
                // bytes gives 350,000,000 / 7,000,000 = 50.
                int p = (int) ((uploadBytes * 100) / totalBytes);
                ringProgressBar.setProgress(p);
            }

            @Override
            public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                // retCode 0 is success; the returned videoId becomes spdz, so the record posted by
                // uploadVideo points at the uploaded file.
                if (result.retCode == 0) {
                    videoUpVo_pst.setSpdz(result.videoId);
                    uploadVideo();
                } else {
                    Utils.showToast(mContent, "上传失败(" + result.retCode + ")");
                    uploadStatusUI(false);
                }
            }

            @Override
            public void onPublishFail(String videoPath) {
                // The string passed to onPublishFail is shown as the toast text.
                Utils.showToast(mContent, videoPath);
                uploadStatusUI(false);
            }
        });
        videoUpTXManager.beginUpload();
    }

    /**
     * 上传数据视频
     */
    private void uploadVideo() {
        // Posts the whole record as NetworkClient.getBodyStringVideo serialises it; on the direct
        // cjsb 5 path, spdz keeps whatever value it already had.
        String body = NetworkClient.getBodyStringVideo(videoUpVo_pst);
        NetworkClient.getAPI().videoUp(body).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                Utils.showToast(mContent, getString(R.string.upload_success));
                uploadStatusUI(true);
                // Edits from the report list remove the stored record, except for cjsb 5, and then
                // close. A new report drops the local draft and resets the form instead.
                if (FROM_MY_VIDEO.equals(key_bundle_flags)) {
                    //星程记录仪 重传成功删除原来数据
                    if (videoUpVo_pst.getCjsb() != 5) {
                        VideoManager.getInstance().deleteVideoDate(videoUpVo_pst);
                    }
                    finish();
                } else {
                    // A new report drops the local draft first; successUI(0) then resets the form,
                    // clears the time and refreshes the history.
                    VideoManager.getInstance().deleteSavedData();
                    successUI(0);
                }
            }

            @Override
            public void failure(String err) {
                Utils.showToast(mContent, getString(R.string.upload_error) + "\n" + err);
                uploadStatusUI(false);
            }
        }).callCallback);
    }

    /**
     * Shared teardown for success and failure; only success plays the notification sound.
     */
    private void uploadStatusUI(boolean isUpSuccess) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        llProgressinfo.setVisibility(View.GONE);
        ringProgressBar.setProgress(0);
        if (isUpSuccess) {
            ringtoneNotice();
        }
    }

    //暂存
    private void temporaryVideo() {
        if (FROM_MY_VIDEO.equals(key_bundle_flags)) {
            //如果是星程记录仪则直接保存上传
            if (videoUpVo_pst.getCjsb() == 5) {
                temporaryXcjlyVideo(videoUpVo_pst);
            } else {//我的举报的编辑保存cjsb不改变

                //判断必要字段是否为空填，若不为空则sfzc:1,反之:0
                if (isComplete(videoUpVo_pst)) {
                    videoUpVo_pst.setSfzc(1);
                } else {
                    videoUpVo_pst.setSfzc(0);
                }

                //保存数据，savedType : 1-编辑
                setSpjbXxhc(videoUpVo_pst, 1);
            }
        } else {
            //判断必要字段是否为空填，若不为空则sfzc:1,反之:0
            if (isComplete(videoUpVo_pst)) {
                videoUpVo_pst.setSfzc(1);
            } else {
                videoUpVo_pst.setSfzc(0);
            }

            //保存数据，savedType : 0-添加
            setSpjbXxhc(videoUpVo_pst, 0);
        }
    }

    /**
     * Decides sfzc for a temporary save: place, plate, kind, act and agreement must be present.
     * The time is not checked because isJudgmentData already requires it, hpys 2 skips the plate
     * check, and the placeholder act counts as missing.
     */
    private boolean isComplete(VideoUpVo_pst videoUpVo_pst) {
        if (TextUtils.isEmpty(videoUpVo_pst.getWfdd())) {
            return false;
        }
        if (TextUtils.isEmpty(videoUpVo_pst.getHphm())) {
            return false;
        }
        if (TextUtils.isEmpty(videoUpVo_pst.getHpys())) {
            return false;
        }
        if (!videoUpVo_pst.getHpys().equals("2") && !StringUtil.isNumberPlate(videoUpVo_pst.getHphm(), videoUpVo_pst.getHpys())) {
            return false;
        }
        if (TextUtils.isEmpty(videoUpVo_pst.getWfxw()) || "请选择".equals(videoUpVo_pst.getWfxw())) {
            return false;
        }

        if (!videoUpVo_pst.isAgreeNotice()) {
            return false;
        }

        return true;
    }

    /**
     * @param vpst      保存数据
     * @param savedType 类型：0-添加；1-编辑
     */
    private void setSpjbXxhc(final VideoUpVo_pst vpst, final int savedType) {
        // The loading indicator is closed in both callbacks; in success it is closed before
        // parsing, so a JSON error still clears it.
        showLoading();
        String body = NetworkClient.getBodyStringVideo(vpst);
        NetworkClient.getAPI().setSpjbXxhc(body).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                try {
                    closeLoading();
                    JSONObject jsonObject = new JSONObject(str);
                    String msg = jsonObject.getString("msg");

                    // The server's msg is kept on the record in byzd1 before the record is stored
                    // locally.
                    vpst.setByzd1(msg);
                    if (savedType == 1) {
                        // Edit: the stored record is updated, and the screen closes only if
                        // VideoManager reports success.
                        if (VideoManager.getInstance().updateVideoData(vpst)) {
                            finish();
                        }
                    } else if (savedType == 0) {
                        // Add: on local success the draft is dropped and the form reset; the toast
                        // below shows whatever the local result was.
                        if (VideoManager.getInstance().addVideoDate(vpst)) {
                            VideoManager.getInstance().deleteSavedData();
                            successUI(0);
                        }
                    }
                    Utils.showToast(mContent, getString(R.string.video_temporary_success));
                } catch (JSONException e) {
                    // A reply without a msg field ends here, with no toast and nothing stored.
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String err) {
                closeLoading();
                Utils.showToast(mContent, err);
            }
        }).callCallback);
    }

    /**
     * 获取常用违法地点和号牌历史
     */
    private void getSpjbXxhc() {
        // Sends an empty parameter map; the reply holds the place and plate history used by the
        // two popups.
        Map<String, String> params = new HashMap<>();
        String body = NetworkClient.getBodyString(params);
        NetworkClient.getAPI().getSpjbXxhc(body).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                SpjbXxVo spjbXxVo = new Gson().fromJson(str, SpjbXxVo.class);
                wfddListBeans = spjbXxVo.getWfddList();
                hpListBeans = spjbXxVo.getHpList();
            }

            // Failures are ignored, so the previous history lists stay in use.
            @Override
            public void failure(String err) {
            }
        }).callCallback);
    }

    //星程记录仪 暂存到服务器
    private void temporaryXcjlyVideo(final VideoUpVo_pst vpst) {
        // cjsb 5 records edited from the list are saved only through updateXcjlVideo, with no sfzc
        // flag and no local store; success closes the screen.
        showLoading();
        String body = NetworkClient.getBodyStringVideo(vpst);
        NetworkClient.getAPI().updateXcjlVideo(body).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                closeLoading();
                ringtoneNotice();
                Utils.showToast(mContent, getString(R.string.video_temporary_success));
                finish();
            }

            @Override
            public void failure(String err) {
                closeLoading();
                Utils.showToast(mContent, err);
            }
        }).callCallback);
    }

    /**
     * 系统提示声
     */
    private void ringtoneNotice() {
        // Plays the system default notification sound once through a Ringtone built on the
        // application context.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(this.getApplicationContext(), notification);
        r.play();
    }

    private void startShot() {
        // Clears the time before shooting; onActivityResult fills it from DateUtil.getNorDate()
        // when the shot returns.
        edtWfsj.setText("");
        Intent intent = new Intent(mContent, IllegalVideoShotActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SHOT_VIDEO);
    }

    private void playShot() {
        // A local file opens in an external player through a FileProvider URI, and from API 24 the
        // read grant lets that app open it. Otherwise spUrl, if set, plays in VideoPlayerActivity
        // under the file name taken from the URL; with neither, nothing happens.
        if (pathVideo != null) {
            File mVideoFile = new File(pathVideo);
            Uri mVideoURI = FileProviderAPI24.getUri(mVideoFile);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(mVideoURI, "video/mp4");
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(intent);
        } else {
            if (videoUpVo_pst.getSpUrl() != null) {
                String fileName = FileUtil.getFileNameFromUrl(videoUpVo_pst.getSpUrl());
                VideoPlayerActivity.push(mContent, VideoPlayerActivity.class, fileName, videoUpVo_pst.getSpUrl());
            }
        }
    }

    //选择本地视频文件
    private void selectLocal() {
        // Lets the user pick any openable video through the system picker; the URI comes back
        // under REQUEST_CODE_CHOOSE_FILE.
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE);
    }

    /**
     * 清空所有数据
     *
     * @param type 0 时同时清空违法时间并刷新历史数据
     */
    private void successUI(int type) {
        // Starts from a new empty record, so cjsb, spdz and location data are cleared along with
        // the widgets. Type 0 also clears the time and refreshes the history; type 1 keeps the
        // time text.
        videoUpVo_pst = new VideoUpVo_pst();
        pathVideo = "";
        ivVideoBackground.setImageBitmap(null);
        ivPlay.setVisibility(View.GONE);
        if (type == 0) {
            edtWfsj.setText("");
            edtWfsj.setTextColor(getResources().getColor(R.color.gray_bf));
        }

        this.province = "沪";
        tvHphmProvince.setText("沪");
        edtHphmNum.setText("");
        hpys = "";
        removePlates();
        wfxw_zh = "";
        // Setting the adapter again and selecting position 0 returns the spinner to the
        // placeholder.
        mSpinner.setAdapter(illegalActAdapter);
        mSpinner.setSelection(0, true);
        edtBeiZhu.setText("");
        checkBox.setChecked(false);
        temporaryBtn.setVisibility(View.VISIBLE);
        // A fresh device fix refills the place for the next report.
        startLocation();
        if (type == 0) {
            getSpjbXxhc();
        }
    }

    private void removePlates() {
        // plateColorAdapter is created only once queryData fills this list, so an empty list
        // returns before touching the adapter.
        if (plateColorList.size() == 0) {
            return;
        }
        for (int i = 0; i < plateColorList.size(); i++) {
            plateColorList.get(i).isSelect = 0;
        }
        plateColorAdapter.notifyDataSetChanged();
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Error code 0 passes longitude then latitude to requestLkdd; any other code shows the
        // location error text, and a null result shows a generic failure toast.
        LocationUtil util = new LocationUtil(mContent, aMapLocation -> {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    requestLkdd(aMapLocation.getLongitude(), aMapLocation.getLatitude());
                } else {
                    Utils.showToast(mContent, aMapLocation.getErrorInfo());
                }
            } else {
                Utils.showToast(mContent, "网络定位失败");
            }
        });
        util.getLocation();
    }

    /**
     * 通过x,y
     */
    private void requestLkdd(double lng, double lat) {
        // Builds a plain GET to Constant.wfddUrl_2 with x as longitude, y as latitude and the
        // current millisecond time as date.
        OkHttpClient client = new OkHttpClient();
        String url = Constant.wfddUrl_2 + "?x=" + lng + "&y=" + lat + "&date=" + System.currentTimeMillis();
        Log.i(TAG, "wfdd url: " + url);
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged; the place field keeps its current text.
                Log.w(TAG, "onFailure: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread but parsed on the UI thread, since
                // analyzeData writes to edtWfdd.
                final String str = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "wfdd response: " + str);
                        analyzeData(str);
                    }
                });
            }
        });

    }

    /**
     * 解析违法地点json
     *
     * @param json
     */
    private void analyzeData(String json) {
        try {
            // GaoDeMiaoShu and XZQH are read before anything is stored, so a reply missing either
            // changes nothing; a reply missing GaoDeX or GaoDeY still stores the road JSON, place
            // text and XZQH but leaves gps unchanged.
            JSONObject object = new JSONObject(json);
            String GaoDeMiaoShu = object.getString("GaoDeMiaoShu");
            String XZQH = object.getString("XZQH");
            videoUpVo_pst.setRoadlist(json);
            edtWfdd.setText(GaoDeMiaoShu);
            videoUpVo_pst.setXzqh(XZQH);
            // An existing gps of two or more characters is kept, so a position already on the
            // record is not overwritten; an empty or one-character value is replaced with
            // GaoDeX,GaoDeY.
            if (!TextUtils.isEmpty(videoUpVo_pst.getGps())) {
                if (videoUpVo_pst.getGps().length() < 2) {
                    String GaoDeX = object.getString("GaoDeX");
                    String GaoDeY = object.getString("GaoDeY");
                    String gps = GaoDeX + "," + GaoDeY;
                    videoUpVo_pst.setGps(gps);
                }
            } else {
                String GaoDeX = object.getString("GaoDeX");
                String GaoDeY = object.getString("GaoDeY");
                String gps = GaoDeX + "," + GaoDeY;
                videoUpVo_pst.setGps(gps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plate-kind chips for the grid; selection lives in each bean's isSelect field, and the chosen
     * code is written straight into the activity's hpys.
     */
    public class GuideAdapter extends BaseAdapter {
        private List<VideoCodeVo.videoCodeBean> list;
        private Context mContext;

        public GuideAdapter(Context mContext, List<VideoCodeVo.videoCodeBean> list) {
            this.mContext = mContext;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final VideoCodeVo.videoCodeBean item = list.get(position);
            // Holder reuse: a recycled view carries its holder in the tag, so the lookups run only
            // when a view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_plate_color, null);
                holder.plateColor = convertView.findViewById(R.id.plate_color);
                holder.selectImg = convertView.findViewById(R.id.select_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A trailing two-character 牌照 is cut off the label; dmz 0, 1, 14 and 13 each get their
            // own background and every other code gets the bordered default.
            if (!TextUtils.isEmpty(item.getDmz()) && !TextUtils.isEmpty(item.getDmms())) {
                String dmms = item.getDmms();
                if (dmms.endsWith("牌照")) {
                    holder.plateColor.setText(dmms.substring(0, dmms.length() - 2));
                }
                if ("0".equals(item.getDmz())) {
                    holder.plateColor.setBackgroundResource(R.drawable.plate_blue);
                    holder.plateColor.setTextColor(getResources().getColor(R.color.white));
                } else if ("1".equals(item.getDmz())) {
                    holder.plateColor.setBackgroundResource(R.drawable.plate_yellow);
                } else if ("14".equals(item.getDmz())) {
                    holder.plateColor.setBackgroundResource(R.drawable.plate_green);
                } else if ("13".equals(item.getDmz())) {
                    holder.plateColor.setBackgroundResource(R.drawable.plate_yellowgreen);
                } else {
                    holder.plateColor.setBackgroundResource(R.drawable.bg_rim_black);
                }
            }
            if (1 == item.isSelect) {
                holder.plateColor.setSelected(true);
                holder.selectImg.setVisibility(View.VISIBLE);
            } else {
                holder.plateColor.setSelected(false);
                holder.selectImg.setVisibility(View.GONE);
            }
            holder.plateColor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Single selection with toggle: tapping the chosen chip clears it and hpys,
                    // while tapping another selects it, sets hpys to its dmz and clears all the
                    // others.
                    for (int i = 0; i < list.size(); i++) {
                        if (i == position) {
                            if (item.isSelect == 0) {
                                item.isSelect = 1;
                                hpys = item.getDmz();
                            } else {
                                item.isSelect = 0;
                                hpys = "";
                            }
                        } else {
                            list.get(i).isSelect = 0;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView plateColor;
            public ImageView selectImg;
        }
    }

    private void showAddressHistory(final List<SpjbXxVo.WfddListBean> wfdds) {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_localselector, null);
        // A local popup is used here, so the popupWindow field keeps referring only to the plate
        // history.
        PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setWidth(edtWfdd.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listview = view.findViewById(R.id.list_locals);
        List<Map<String, Object>> data = new ArrayList<>();
        // Lists every history entry by its WFDD text, with no limit.
        for (int i = 0; i < wfdds.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("local", wfdds.get(i).getWFDD());
            data.add(item);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.item_local,
                new String[]{"local"}, new int[]{R.id.tv_local});
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpjbXxVo.WfddListBean bean = wfdds.get(position);
                // Picking an entry copies its LMKJDZ as road data and its XZQH; gps is set only
                // when GAODEX is longer than three characters, otherwise the previous gps stays.
                videoUpVo_pst.setRoadlist(bean.getLMKJDZ());
                edtWfdd.setText(bean.getWFDD());
                videoUpVo_pst.setXzqh(bean.getXZQH());
                if (bean.getGAODEX().length() > 3) {
                    videoUpVo_pst.setGps(bean.getGAODEX() + "," + bean.getGAODEY());
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.white));//设置背景必须设置
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(false);//不设置就无法覆盖整个Activity
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAsDropDown(edtWfdd);
    }

    private void showPlateHistory(final List<SpjbXxVo.HpListBean> plateHistorys) {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_localselector, null);
        // Kept in the field so a second tap on the history icon can close it.
        popupWindow = new PopupWindow(view);
        popupWindow.setWidth(edtHphmNum.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listview = view.findViewById(R.id.list_locals);
        List<Map<String, Object>> data = new ArrayList<>();
        // At most six entries: a size of 9 shows the first 6, a size of 4 shows all 4.
        for (int i = 0; i < (plateHistorys.size() < 6 ? plateHistorys.size() : 6); i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("hphm", plateHistorys.get(i).getHPHM());
            data.add(item);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.item_local,
                new String[]{"hphm"}, new int[]{R.id.tv_local});
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked plate and kind go into the record first, because initPlateColorData
                // reads the kind from videoUpVo_pst, not from hpys, when marking the chip.
                videoUpVo_pst.setHphm(plateHistorys.get(position).getHPHM());
                videoUpVo_pst.setHpys(plateHistorys.get(position).getHPYS());
                province = videoUpVo_pst.getHphm().substring(0, 1);
                tvHphmProvince.setText(province);
                hpys = plateHistorys.get(position).getHPYS();
                edtHphmNum.setText(videoUpVo_pst.getHphm().substring(1));
                initPlateColorData();
                popupWindow.dismiss();
            }
        });
        // Outside touches dismiss the popup and are consumed.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.white));//设置背景必须设置
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(false);//不设置就无法覆盖整个Activity
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAsDropDown(edtHphmNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SHOT_VIDEO:
                if (resultCode == RESULT_OK) {
                    // Path of the recorded file from IllegalVideoShotActivity; an empty path
                    // aborts with an error toast and leaves cjsb unchanged.
                    pathVideo = data.getStringExtra("path");
                    if (TextUtils.isEmpty(pathVideo)) {
                        Utils.showToast(mContent, getString(R.string.video_take_error));
                        return;
                    }
                    // cjsb 2 locks the time field; the time comes from DateUtil.getNorDate() and
                    // is shown in grey.
                    videoUpVo_pst.setCjsb(2);
                    edtWfsj.setText(DateUtil.getNorDate());
                    edtWfsj.setTextColor(getResources().getColor(R.color.gray_bf));
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pathVideo, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    ivVideoBackground.setImageBitmap(bitmap);
                    ivPlay.setVisibility(View.VISIBLE);
                } else if (resultCode == RESULT_CANCELED) {
                    Utils.showToast(mContent, getString(R.string.video_take_cancel));
                }
                break;
            case REQUEST_CODE_CHOOSE_FILE:
                if (resultCode == RESULT_OK && data != null) {
                    Uri videoUri = data.getData();
                    // The URI is resolved to a path and checked in order: size above zero, video
                    // by extension and by content, and size within SEND_MEDIA_FILE_SIZE_LIMIT.
                    // Only a file that passes all of them becomes pathVideo, with cjsb 4.
                    String path = FileUtil.getPath(getApplicationContext(), videoUri);
                    Log.w(TAG, "select local pathVideo: " + path);
                    if (FileUtil.getFileSize(path) <= 0) {
                        Utils.showToast(mContent, getString(R.string.video_not_find));
                        return;
                    }
                    if (!FileUtil.isVideoByEnd(path) || !FileUtil.isVideo(path)) {
                        Utils.showToast(mContent, getString(R.string.not_video_file));
                        return;
                    }
                    if (FileUtil.getFileSize(path) > SEND_MEDIA_FILE_SIZE_LIMIT) {//限制大小为70M
                        Utils.showToast(mContent, getString(R.string.video_size_greater_50));
                        return;
                    } else {
                        pathVideo = path;
                        videoUpVo_pst.setCjsb(4);
                    }

                    /***
                     * 保存命名规范：皖A00001-20200703110000-黄牌.mp4
                     * 用于自动填写车牌 时间 牌照类型
                     */
                    File videoFile = new File(pathVideo);
                    String videoName = videoFile.getName();
                    // Drops the last four characters as the extension and splits on '-'. Exactly
                    // three parts fill the form: part 0 gives the prefix and number, part 1 is
                    // formatted as the time, and part 2 plus 牌照 is matched against dmms, with hpys
                    // falling back to 2. P12345-T-K.mp4 gives P, 12345, a time from T and kind K;
                    // any other count clears the time.
                    String videoNameNoSuffix = videoName.substring(0, videoName.length() - 4);
                    String[] arr = videoNameNoSuffix.split("-");
                    if (arr.length == 3) {
                        province = arr[0].substring(0, 1);
                        tvHphmProvince.setText(province);
                        edtHphmNum.setText(arr[0].substring(1));
                        edtWfsj.setText(DateUtil.formatDateyyyyyMMddHHmm(arr[1]));

                        boolean isFind = false;
                        for (VideoCodeVo.videoCodeBean bean : plateColorList) {
                            if (bean.getDmms().equals(arr[2] + "牌照")) {
                                videoUpVo_pst.setHpys(bean.getDmz());
                                hpys = bean.getDmz();
                                isFind = true;
                            }
                        }
                        if (!isFind) {
                            videoUpVo_pst.setHpys("2");
                            hpys = "2";
                        }
                        initPlateColorData();
                    } else {
                        edtWfsj.setText("");
                    }
                    // The time text is shown in black here, unlike the grey set after a shot or a
                    // reset.
                    edtWfsj.setTextColor(getResources().getColor(R.color.black));
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pathVideo, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    ivVideoBackground.setImageBitmap(bitmap);
                    ivPlay.setVisibility(View.VISIBLE);
                }
                break;
            case REQUEST_CODE_SEL_ADDRESS:
                if (resultCode == RESULT_OK) {
                    // The map page's JSON is parsed the same way as a server lookup, replacing the
                    // road data and the place text.
                    String result = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(result)) {
                        analyzeData(result);
                    }
                }
                break;
        }
    }
}
