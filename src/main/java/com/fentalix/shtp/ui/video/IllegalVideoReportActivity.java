/*
 * Lets the user report an illegal-driving video: they shoot one with the camera screen or pick a
 * local file, fill in address, time, plate and offence, then submit it for upload or save it as a
 * draft. Plate colours and offence types come from two asynchronous code queries and feed a grid
 * and a spinner. Typing an address looks up road names, which must match exactly so the region
 * code can be found at submit time. When opened with the draft flag, a saved record is read from
 * JSON, shown again, and is either updated or deleted and the screen closed. After a new record is
 * saved or uploaded, successUI clears every field and state value.
 */
package com.fentalix.shtp.ui.video;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.VideoManager;
import com.fentalix.shtp.manager.VideoUploadManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.login.NoticeActivity;
import com.fentalix.shtp.util.AlertDialogUtil;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.NetUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.UIUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.RoadInfoVo;
import com.fentalix.shtp.vo.VideoCodeVo;
import com.fentalix.shtp.vo.VideoCodeVo.videoCodeBean;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;
import com.fentalix.shtp.widget.ProvinceDialog;
import com.fentalix.shtp.widget.datetimepicker.DateTimePickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Form state sits in fields (pathVideo, province, hpys, wfxw, wfxw_zh, isLocalVideo,
 * isAgreeNotice) and is copied into videoUpVo_pst only by isJudgmentData, just before upload or
 * draft save.
 */
public class IllegalVideoReportActivity extends BaseActivity {

    private static final String TAG = "IllegalVideoReportActivity";

    /**
     * Request code for ShotActivity; onActivityResult reads the recorded file path from its "path"
     * extra.
     */
    public static final int requestCodeShotVideo = 200;
    /**
     * Request code for the system content picker; its result is a Uri that FileUtil.getPath turns
     * into a file path.
     */
    public static final int requestCodeShooseVideo = 300;

    /**
     * 限制文件大小
     */
    private static final int SEND_MEDIA_FILE_SIZE_LIMIT = 1024 * 1024 * 50;

    private ImageView mVideoPlayImg, shotBtn, localVideoBtn;

    private TextView wfsj_edt;
    private LinearLayout regionBtnLayout;
    private EditText province_edit;
    private TextView TvProvince;
    private GridView gridview;

    private AutoCompleteTextView address_edt;

    private Button videoConfirmBtn, temporaryBtn;

    private CheckBox checkBox;
    private TextView videoReportTxt;

    private Spinner mSpinner;

    /**
     * Road records from the latest address lookup; isJudgmentData looks up the typed address here
     * to get xzqh, so it only holds results of the most recent query.
     */
    private List<RoadInfoVo.RoadInfo> roadInfoList = new ArrayList<>();
    /**
     * Absolute path of the chosen or recorded video; empty or null means no video, and
     * isJudgmentData stops early in that case.
     */
    private String pathVideo;

    /**
     * Mirrors the notice checkbox; a submit is refused while false, a draft save is not.
     */
    private Boolean isAgreeNotice = false;

    private GuideAdapter plateColorAdapter;
    /**
     * Plate colour codes in the order the grid shows them; the adapter reads and changes their
     * isSelect flags in place, so this list and the adapter share the same objects.
     */
    private List<videoCodeBean> plateColorList = new ArrayList<>();
    private ArrayAdapter<String> illegalActAdapter;
    /**
     * Offence codes from the server; while empty, a submit is refused with the check-network
     * message.
     */
    private List<videoCodeBean> illegalActList = new ArrayList<>();
    private DateTimePickerDialog datePickerDialog;
    /**
     * True once a local file passes the checks in onActivityResult; it turns on the manual date
     * picker, pads missing seconds, hides the draft button and drops the draft choice from the
     * non-Wi-Fi dialog.
     */
    private boolean isLocalVideo = false;

    /**
     * Record that is edited, uploaded or saved; it is replaced by the parsed draft in draft mode
     * and by a fresh object in successUI.
     */
    private VideoUpVo_pst videoUpVo_pst = new VideoUpVo_pst();
    private ProvinceDialog provinceDialog;

    /**
     * Plate prefix shown in TvProvince and put in front of the typed plate digits; successUI and
     * the field default use the same value.
     */
    private String province = "沪";
    /**
     * Code (dmz) of the selected plate colour, set by the grid clicks; empty means no colour
     * chosen.
     */
    private String hpys = "";
    /**
     * wfxw holds the code of the spinner choice and wfxw_zh its label; the placeholder entry gives
     * code "00" and the placeholder label.
     */
    private String wfxw = "";
    private String wfxw_zh = "";

    /**
     * Values sent as sjlx to the code query; queryData's switch uses them to pick which list a
     * reply fills.
     */
    private static final String PLATE_COLOR = "1";
    private static final String ILLEGAL_ACT = "2";
    /**
     * When key_bundle_flags equals this value, the screen edits a saved draft taken from key_json.
     */
    public static final String Tag_1 = "from_my_video_not_update";

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_illegal_video_report);
    }

    /**
     * The draft is parsed before initViews and the two queries because initPlateColorData and
     * initIllegalActData read its hpys and wfxw to preselect entries when their replies come in.
     */
    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        initActionById(getWindow().getDecorView());
        setToobar_title("违法视频举报");

        // Only in draft mode is videoUpVo_pst replaced; otherwise it stays as the empty record
        // made in the field.
        if (Tag_1.equals(key_bundle_flags)){
            videoUpVo_pst = new Gson().fromJson(key_json, VideoUpVo_pst.class);
        }

        initViews();

        // Both queries are asynchronous, so the grid and spinner are filled later, in whichever
        // order the replies arrive.
        queryData(PLATE_COLOR);
        queryData(ILLEGAL_ACT);

        // Runs after initViews because it writes into the views found there.
        setOldVideoData();

    }

    /**
     * Finds each view and wires its listener; every action (shoot, pick, date, province, submit,
     * save) starts from one of these listeners.
     */
    private void initViews() {

        mVideoPlayImg = (ImageView) findViewById(R.id.video_play_iv);
        mVideoPlayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playShot();
            }
        });

        shotBtn = (ImageView) findViewById(R.id.shot_btn);
        shotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beroreStartShot();
            }
        });

        localVideoBtn = (ImageView) findViewById(R.id.local_video_btn);
        localVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVideoLimitDialog();
            }
        });

        address_edt = (AutoCompleteTextView) findViewById(R.id.address_edt);
        // Each edit of at least two trimmed characters sends a road lookup, so one request can go
        // out per keystroke; a setText in code also counts as an edit.
        address_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = address_edt.getText().toString().trim();
                if (!TextUtils.isEmpty(s) && s.length() >= 2) {
                    requestRoadName(s);
                }
            }
        });

        wfsj_edt = (TextView) findViewById(R.id.wfsj_edt);
        wfsj_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });

        regionBtnLayout = (LinearLayout) findViewById(R.id.region);
        regionBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProvinceDialog();
            }
        });

        TvProvince = (TextView) findViewById(R.id.province);
        province_edit = (EditText) findViewById(R.id.province_edit);
        province_edit.setTransformationMethod(new AllCapTransformationMethod());

        gridview = (GridView) findViewById(R.id.gridview);

        mSpinner = (Spinner) findViewById(R.id.mSpinner);

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        // Keeps both isAgreeNotice and the record's agree flag in step with the box, so a draft
        // saved keeps the user's choice.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isAgreeNotice = true;
                    if (videoUpVo_pst != null) {
                        videoUpVo_pst.setAgreeNotice(true);
                    }
                } else {
                    isAgreeNotice = false;
                    if (videoUpVo_pst != null) {
                        videoUpVo_pst.setAgreeNotice(false);
                    }
                }
            }
        });

        videoReportTxt = (TextView) findViewById(R.id.checkBox_txt);
        videoReportTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转视频举报模板
                NoticeActivity.push(mContent, NoticeActivity.class, "illegal_video_report", "");
            }
        });

        videoConfirmBtn = (Button) findViewById(R.id.video_confirm_bt);
        // Submit runs the full checks (isBonum true); the draft button below skips most of them.
        videoConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isJudgmentData(true);
            }
        });

        temporaryBtn = (Button) findViewById(R.id.temporary_bt);
        temporaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isJudgmentData(false);
            }
        });

    }

    /***
     * @param sjlx 1 车牌颜色 2 违法行为
     */
    private void queryData(final String sjlx) {
        // sjlx selects the code table (PLATE_COLOR or ILLEGAL_ACT) and qqsj stamps the request
        // with the current date string from DateUtil.
        Map<String, String> maps = new HashMap<>();
        maps.put("sjlx", sjlx);
        maps.put("qqsj", DateUtil.getDate());

        Call<ResponseBody> call = NetworkClient.getAPI().videoCode(NetworkClient.getBodyString(maps));
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String s) {

                VideoCodeVo videoCodeVo = new Gson().fromJson(s, VideoCodeVo.class);
                if (videoCodeVo == null) {
                    Utils.showToast(mContent, "获取数据失败");
                    return;
                }

                List<videoCodeBean> codeList = videoCodeVo.getVideoCodeResult();
                // An empty or missing result list leaves the earlier list and its view as they
                // were, with no message.
                if (codeList != null && codeList.size() > 0) {

                    switch (sjlx) {
                        case PLATE_COLOR:
                            // Moves the entry at index 3 to index 2 before the grid is built, so a
                            // plate-colour reply needs at least four entries; for codes A,B,C,D
                            // the order becomes A,B,D,C.
                            codeList.add(2, codeList.remove(3));
                            plateColorList = codeList;
                            initPlateColorData();
                            break;

                        case ILLEGAL_ACT:
                            illegalActList = codeList;
                            initIllegalActData();
                            break;

                        default:
                            break;
                    }

                }

            }

            @Override
            public void failure(String message) {
                Utils.showToast(mContent, message);
            }
        });
        // The reply is handled in the callbacks above once the request finishes; this method
        // returns at once.
        call.enqueue(baseCallCallback.callCallback);

    }

    /**
     * 事件传递数据
     */
    private void setOldVideoData(){

        // Copies a parsed draft back into the views and state fields; outside draft mode it does
        // nothing.
        if (Tag_1.equals(key_bundle_flags)){

            if (!TextUtils.isEmpty(videoUpVo_pst.getPathVideoFile())){
                pathVideo = videoUpVo_pst.getPathVideoFile();
                // A thumbnail is made from the saved file path so the play button works again;
                // playShot needs pathVideo to be set.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pathVideo, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                mVideoPlayImg.setImageBitmap(bitmap);
                mVideoPlayImg.setClickable(true);
            }

            if (!TextUtils.isEmpty(videoUpVo_pst.getWfdd())){
                // Setting the address fires the text watcher, which sends a road lookup again so
                // roadInfoList can yield xzqh on the next submit.
                address_edt.setText(videoUpVo_pst.getWfdd());
            }

            if (!TextUtils.isEmpty(videoUpVo_pst.getWfsj())){
                wfsj_edt.setText(videoUpVo_pst.getWfsj());
            }

            if (!TextUtils.isEmpty(videoUpVo_pst.getHphm())){
                // The stored plate is the one-character province prefix plus the rest, so it is
                // split at index 1; e.g. a seven-character plate gives a one-character prefix and
                // six characters for the edit box.
                province = videoUpVo_pst.getHphm().substring(0,1);
                TvProvince.setText(province);
                province_edit.setText(videoUpVo_pst.getHphm().substring(1));
            }

            // Setting the checkbox runs its listener, which also updates isAgreeNotice and the
            // record's flag.
            if (videoUpVo_pst.isAgreeNotice()){
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }

            if (!TextUtils.isEmpty( videoUpVo_pst.getHpys())){
                hpys = videoUpVo_pst.getHpys();
            }

            if (!TextUtils.isEmpty(videoUpVo_pst.getWfxw())){
                wfxw = videoUpVo_pst.getWfxw();
                // wfxw and wfxw_zh are restored here, while the spinner preselection is made
                // separately in initIllegalActData.
                wfxw_zh = videoUpVo_pst.getWfxw_zh();
            }

        }

    }

    /**
     * Builds the colour grid from plateColorList, marks the draft's colour if any, and sizes the
     * grid itself because it shows every row at once.
     */
    private void initPlateColorData() {

        if (videoUpVo_pst != null && !TextUtils.isEmpty(videoUpVo_pst.getHpys())){
            for (int i = 0; i < plateColorList.size(); i++) {
                videoCodeBean codeBean = plateColorList.get(i);
                // Only the first entry whose code matches the draft's hpys is marked; hpys itself
                // was already restored by setOldVideoData.
                if (videoUpVo_pst.getHpys().contentEquals(codeBean.getDmz())){
                    codeBean.isSelect = 1;
                    break;
                }
            }
        }

        // A new adapter is made on each plate-colour reply, and removePlates later uses this one
        // to redraw.
        plateColorAdapter = new GuideAdapter(mContent, plateColorList);
        gridview.setAdapter(plateColorAdapter);
        plateColorAdapter.notifyDataSetChanged();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams p = gridview.getLayoutParams();
        int h = 0;
        // Height is 50dp per row of three, rounded up; 6 colours give 2 rows (100dp) and 5 colours
        // give 5/3 = 1 plus 1 = 2 rows (100dp).
        if (plateColorList.size() % 3 == 0) {
            h = plateColorList.size() / 3 * UIUtil.dip2px(50);
        } else {
            h = (plateColorList.size() / 3 + 1) * UIUtil.dip2px(50);
        }

        // Width is the screen width less 30dp, taken from the default display.
        p.width = width - UIUtil.dip2px(30);
        p.height = h;
        gridview.setLayoutParams(p);

    }

    /**
     * Fills the spinner with a placeholder entry and then one entry per offence, keeping labels
     * and codes in two lists that share positions.
     */
    private void initIllegalActData() {
        final ArrayList<String> mItems = new ArrayList<String>();
        final ArrayList<String> mNums = new ArrayList<String>();

        // The placeholder has index 0 in both lists, so offence i sits at spinner position i + 1.
        mItems.add("请选择");
        mNums.add("00");

        int defaultSelectIndex = 0;

        for (int i = 0; i < illegalActList.size(); i++) {
            videoCodeBean codeBean = illegalActList.get(i);

            mItems.add(codeBean.getDmms());
            mNums.add(codeBean.getDmz());

            //设置默认选项
            if (!TextUtils.isEmpty(videoUpVo_pst.getWfxw()) &&
                    videoUpVo_pst.getWfxw().contentEquals(codeBean.getDmms())){
                // Matching is by label (dmms), since isJudgmentData stores the label in the
                // record's wfxw; the last match wins and no match leaves the placeholder.
                defaultSelectIndex = i + 1;
            }
        }

        illegalActAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mItems);
        illegalActAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner.setAdapter(illegalActAdapter);

        // Passing false sets the position without animation.
        mSpinner.setSelection(defaultSelectIndex, false);

        // The listener is attached in a later message-loop pass, after the default position is
        // set, so setting that position is not reported through it right away.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                               long id) {

                        // pos is a position in the adapter, so it indexes mItems and mNums the
                        // same way; choosing the placeholder gives the placeholder label and code
                        // "00".
                        wfxw_zh = mItems.get(pos);
                        wfxw = mNums.get(pos);

                        // Only the view shown for the current choice is resized to 14sp; view can
                        // be null when no item view exists.
                        if (view != null) {
                            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

    }

    /**********************
     * post取道路信息
     ****************************************/
    private void requestRoadName(String s) {

        // Sends the typed text as dlmc and, on reply, replaces roadInfoList and shows the road
        // names as dropdown suggestions.
        Map<String, String> maps = new HashMap<>();
        maps.put("dlmc", s);
        maps.put("qqsj", DateUtil.getDate());

        Call<ResponseBody> call = NetworkClient.getAPI().queryRoad(NetworkClient.getBodyString(maps));
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String s) {

                List<String> namelist = new ArrayList<>();
                RoadInfoVo roadNames = new Gson().fromJson(s, RoadInfoVo.class);

                if (roadNames != null && roadNames.getRoadResult() != null) {

                    // The list is cleared only when the reply holds results, so a reply without
                    // results leaves the old road records for the xzqh lookup.
                    roadInfoList.clear();
                    roadInfoList.addAll(roadNames.getRoadResult());
                    for (RoadInfoVo.RoadInfo name : roadNames.getRoadResult()) {
                        namelist.add(name.getDlmc());
                    }

                }

                // The dropdown is rebuilt and shown even when namelist is empty; failures are
                // silent.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContent,
                        android.R.layout.simple_dropdown_item_1line, namelist);
                address_edt.setAdapter(adapter);
                address_edt.showDropDown();

            }

            @Override
            public void failure(String message) {

            }
        });
        call.enqueue(baseCallCallback.callCallback);
    }


    /**
     * Starts a camera recording, first asking for camera, storage and audio permissions if
     * Utils.isBuild() is true and any is missing.
     */
    private void beroreStartShot() {

        // Switching from a local file to the camera clears the whole form first, since local mode
        // set its own time and hid the draft button.
        if (isLocalVideo) {
            successUI();
        }

        isLocalVideo = false;

        // If any of the four permissions is missing, request code 123 asks for all four, and
        // onRequestPermissionsResult calls startShot only if all are granted.
        if (Utils.isBuild()) {

            int hasCameraPermission = ContextCompat.checkSelfPermission(mContent,
                    Manifest.permission.CAMERA);
            int hasReadPermission = ContextCompat.checkSelfPermission(mContent,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriterPermission = ContextCompat.checkSelfPermission(mContent,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasAudioPermission = ContextCompat.checkSelfPermission(mContent,
                    Manifest.permission.RECORD_AUDIO);

            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED
                    || hasReadPermission != PackageManager.PERMISSION_GRANTED
                    || hasWriterPermission != PackageManager.PERMISSION_GRANTED
                    || hasAudioPermission != PackageManager.PERMISSION_GRANTED) {

                String[] permission = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO};

                ActivityCompat.requestPermissions(this, permission, 123);
            } else {
                startShot();
            }

        } else {
            startShot();
        }
    }

    private void showDatePickerDialog() {
        // The picker is only used for local files; for camera videos startShot fills the time and
        // taps here do nothing.
        if (isLocalVideo) {

            if (datePickerDialog == null) {
                datePickerDialog = new DateTimePickerDialog(this, R.style.framedialog);
            }

            // The dialog is reused across taps, but the listener is set again each time before it
            // is shown.
            datePickerDialog.setListener(new DateTimePickerDialog.OnDialogCickListener() {
                @Override
                public void onConfigOkListener(View view, String timeSelect) {
                    Log.i(TAG, "date picker show date:" + timeSelect);
                    wfsj_edt.setText(timeSelect);
                }
            });
            datePickerDialog.show();

        }
    }

    private void showProvinceDialog() {
        // Each tap fetches the dialog again; the chosen prefix goes into the province field and
        // the label, and the dialog closes.
        provinceDialog = ProvinceDialog.getProvinceDialog(this);
        provinceDialog.setOnCallProvince(new ProvinceDialog.OnCallProvince() {
            @Override
            public void onProvince(String provinc) {
                province = provinc;
                TvProvince.setText(province);
                provinceDialog.dismiss();
            }
        });
        provinceDialog.show();
    }

    /**
     * 数据判断
     *
     * @param isBonum true 代表是提交不是暂存
     */
    private void isJudgmentData(boolean isBonum) {

        // Checks the form and fills videoUpVo_pst step by step; with isBonum true every rule
        // applies and the record is uploaded, with false only the video is required and it is
        // saved as a draft. Each failing check shows a message and returns, so fields after it are
        // not copied in.
        videoUpVo_pst.setSjhm(AppSingleton.getPhone());
        videoUpVo_pst.setXm(AppSingleton.getXm());
        videoUpVo_pst.setQqsj(DateUtil.getDate());
        videoUpVo_pst.setSfzhm(AppSingleton.getZjhm());


        // pathVideo
        if (TextUtils.isEmpty(pathVideo)) {
            // A video is needed for both submit and draft; identity and request time set above are
            // written even when this returns.
            Utils.showToast(mContent, getString(R.string.video_not_get));
            return;
        }

        // From here on the record is changed in place, so a check that fails later leaves the
        // earlier fields already set.
        videoUpVo_pst.setPathVideoFile(pathVideo);

        //车牌颜色和违法行为数据校验
        if (isBonum && (plateColorList.size() == 0 || illegalActList.size() == 0)) {
            // Submit needs both code lists loaded, since colour and offence must be checked
            // against them.
            Utils.showToast(mContent, getString(R.string.check_network));
            return;
        }

        // wfdd
        String wfdd = address_edt.getText().toString().trim();
        if (isBonum && TextUtils.isEmpty(wfdd)) {
            Utils.showToast(mContent, getString(R.string.video_address_error));
            return;
        }
        videoUpVo_pst.setWfdd(wfdd);


        //地址
        String xzqh = null;
        // The region code comes from the first road record whose name equals the trimmed address
        // exactly; a typed name not among the last lookup's results leaves xzqh null.
        for (RoadInfoVo.RoadInfo roadInfo : roadInfoList) {
            if (wfdd.contentEquals(roadInfo.getDlmc())) {
                xzqh = roadInfo.getXzqh();
                break;
            }
        }

        // A draft may keep a null xzqh, while submit needs a matched road.
        if (isBonum && TextUtils.isEmpty(xzqh)) {
            Utils.showToast(mContent, getString(R.string.video_address_no_find));
            return;
        }
        videoUpVo_pst.setXzqh(xzqh);


        // wfsj
        String wfsj = wfsj_edt.getText().toString().trim();
        if (isBonum && TextUtils.isEmpty(wfsj)) {
            Utils.showToast(mContent, getString(R.string.video_time_cannot_empty));
            return;
        }
        //  如果是本地视频，没有秒则补齐
        if (isLocalVideo && wfsj.split(":").length - 1 == 1) {
            // Local times picked without seconds get ":00"; e.g. "12:30" splits into two parts,
            // one colon, so it becomes "12:30:00", while a time with two colons stays unchanged.
            wfsj += ":00";
        }
        videoUpVo_pst.setWfsj(wfsj);


        //车牌号
        String haomaLastPart = province_edit.getText().toString().trim();
        // The full plate is the province prefix plus the typed part after StringUtil.exChange;
        // hphm is never empty, as the prefix is always present.
        String hphm = province + StringUtil.exChange(haomaLastPart);

        if (isBonum) {
            // Plate number and colour must be given together: a colour without digits or digits
            // without a colour is refused, and when both are given StringUtil.isNumberPlate must
            // accept the pair. Leaving both empty is allowed.
            if (TextUtils.isEmpty(haomaLastPart) && !TextUtils.isEmpty(hpys)) {
                Utils.showToast(mContent, getString(R.string.input_plate_num));
                return;

            } else if (TextUtils.isEmpty(hpys) && !TextUtils.isEmpty(haomaLastPart)) {
                Utils.showToast(mContent, getString(R.string.select_plate_color));
                return;
            } else if (!TextUtils.isEmpty(hphm) && !TextUtils.isEmpty(hpys) && !StringUtil.isNumberPlate(hphm, hpys)) {
                Utils.showToast(mContent, getString(R.string.plate_num_error));
                return;
            }
        }

        // With no typed digits the stored plate is empty, not the bare province prefix.
        if (TextUtils.isEmpty(haomaLastPart)) {
            videoUpVo_pst.setHphm("");
        } else {
            videoUpVo_pst.setHphm(hphm);
        }

        videoUpVo_pst.setHpys(hpys);

        // 违法行为
        if (isBonum && (TextUtils.isEmpty(wfxw_zh) || "请选择".equals(wfxw_zh))) {
            // Both an unset label and the placeholder label count as no offence chosen.
            Utils.showToast(mContent, getResources().getString(R.string.video_report_select_wfxw));
            return;
        }
        // The label goes into both wfxw and wfxw_zh; initIllegalActData relies on wfxw holding the
        // label when it restores the spinner.
        videoUpVo_pst.setWfxw(wfxw_zh);
        videoUpVo_pst.setWfxw_zh(wfxw_zh);

        if (isBonum) {

            // 是否同意举报须知
            if (!isAgreeNotice) {
                Utils.showToast(mContent, getResources().getString(R.string.video_report_agree));
                return;
            }

            // 网络判断
            if (!NetUtil.isWifi(mContent)) {
                // Off Wi-Fi the user is asked first, and the dialog calls videoUpSend or
                // temporaryVideo itself.
                showUpSendDialog();
                return;
            }

            videoUpSend(videoUpVo_pst);

        } else {

            // Drafts skip the notice and network checks.
            temporaryVideo();
        }
    }

    /**
     * Warns that the upload will not go over Wi-Fi; upload goes on after confirmation, and camera
     * videos also get a button to save as a draft.
     */
    private void showUpSendDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
        builder.setTitle("提醒").setMessage(getString(R.string.video_tips_not_wife_to_upload));

        builder.setPositiveButton("上传", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                videoUpSend(videoUpVo_pst);
                dialog.dismiss();
            }
        });

        // Local videos get no draft button here, just as temporaryBtn is hidden for them.
        if (!isLocalVideo) {
            builder.setNegativeButton("暂存", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    temporaryVideo();
                    dialog.dismiss();
                }
            });
        }

        builder.create().show();
    }

    private void showVideoLimitDialog() {
        AlertDialogUtil alertDialogUtil = new AlertDialogUtil(mContent);

        // Shows the size-limit notice and, on confirmation, opens the picker, first asking for
        // storage permission with code 222 if it is missing.
        alertDialogUtil.showDialog(getString(R.string.video_update_limit_size), (dialogInterface, i) -> {

            // A camera video with a filled time is cleared before picking, just as beroreStartShot
            // clears a local one.
            if (!isLocalVideo && !TextUtils.isEmpty(wfsj_edt.getText())) {
                successUI();
            }

            if (Utils.isBuild()) {

                int hasReadPermission = ContextCompat
                        .checkSelfPermission(mContent, Manifest.permission.READ_EXTERNAL_STORAGE);
                int hasWriterPermission = ContextCompat.checkSelfPermission(mContent,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (hasReadPermission != PackageManager.PERMISSION_GRANTED ||
                        hasWriterPermission != PackageManager.PERMISSION_GRANTED) {

                    String[] permission = new String[]{Manifest.permission
                            .READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // onRequestPermissionsResult with code 222 opens the picker only if both
                    // permissions are granted.
                    ActivityCompat.requestPermissions(IllegalVideoReportActivity.this, permission, 222);
                } else {
                    selectLocal();
                }

            } else {
                selectLocal();
            }

        });

    }

    private void videoUpSend(final VideoUpVo_pst videoUpVo_pst) {

        AlertDialogUtil alertDialogUtil = new AlertDialogUtil(mContent);
        alertDialogUtil.showDialog("是否确定举报?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The upload starts only after the user confirms; VideoUploadManager gets the
                // record and the local flag, and the file path goes to confirmVideo.
                VideoUploadManager upload = new VideoUploadManager(IllegalVideoReportActivity.this,
                        videoUpVo_pst,
                        isLocalVideo);
                upload.confirmVideo(pathVideo);
                upload.setInterUpdate(new VideoUploadManager.InterUpdate() {
                    @Override
                    public void success() {

                        Utils.showToast(mContent,getString(R.string.upload_success));
                        // After uploading an edited draft, the stored draft is deleted and the
                        // screen closes; a new report clears the form for the next one.
                        if (Tag_1.equals(key_bundle_flags)){
                            VideoManager.getIstance().deleteVideoDate(videoUpVo_pst);
                            finish();
                        }else{
                            successUI();
                        }

                    }

                    @Override
                    public void failure() {
                        Utils.showToast(mContent, "上传失败");
                    }
                });

            }
        });

    }


    private void temporaryVideo() {

        // In draft mode the existing draft is updated and the screen closes; otherwise a new draft
        // is added and the form cleared. If the VideoManager call returns false, nothing happens
        // and no message is shown.
        VideoManager videoManager = new VideoManager(mContent);

        if (Tag_1.equals(key_bundle_flags)){

            if (videoManager.updateVideoDate(videoUpVo_pst)){
                Utils.showToast(mContent,getString(R.string.video_temporary_success));
                finish();
            }

        }else {
            if (videoManager.addVideoDate(videoUpVo_pst)) {
                Utils.showToast(mContent, getString(R.string.video_temporary_success));
                successUI();
            }

        }

    }

    private void startShot() {

        // 直接显示当前年月日时间分钟
        wfsj_edt.setText(DateUtil.getDate());

        // The time field gets the current date string before recording starts, so camera reports
        // carry the time the recording began.
        Intent intent = new Intent(mContent, ShotActivity.class);
        startActivityForResult(intent, requestCodeShotVideo);

    }

    private void playShot() {
        if (pathVideo != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri data = Uri.parse("file://" + pathVideo);
            intent.setDataAndType(data, "video/mp4");
            startActivity(intent);
        }
    }

    private void selectLocal() {
        Intent intent = new Intent();
        // Any video type may be picked; the chosen file is checked in onActivityResult.
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, requestCodeShooseVideo);
    }

    private void successUI() {

        // Clears state and views for a new report: a fresh record, default prefix, no colour,
        // offence, video, address or time, and the draft button visible again.
        videoUpVo_pst = new VideoUpVo_pst();
        province = "沪";
        hpys = "";
        wfxw = "";
        wfxw_zh = "";

        pathVideo = "";
        mVideoPlayImg.setImageBitmap(null);
        mVideoPlayImg.setClickable(false);

        address_edt.setText("");
        wfsj_edt.setText("");
        wfsj_edt.setTextColor(getResources().getColor(R.color.gray_bd));
        TvProvince.setText(province);
        province_edit.setText("");
        // Colour marks live on the shared list items, so they are cleared there and the grid
        // redrawn.
        removePlates();
        // Setting the adapter again and selecting position 0 returns the spinner to the
        // placeholder; the listener then resets wfxw and wfxw_zh to the placeholder values too.
        mSpinner.setAdapter(illegalActAdapter);
        mSpinner.setSelection(0, true);
        checkBox.setChecked(false);
        // Shown again because choosing a local file hides it.
        temporaryBtn.setVisibility(View.VISIBLE);

    }

    private void removePlates() {

        // The grid adapter is made only when colours arrive, so an empty list also means there is
        // no adapter to notify yet.
        if (plateColorList.size() == 0) {
            return;
        }

        for (int i = 0; i < plateColorList.size(); i++) {
            plateColorList.get(i).isSelect = 0;
        }

        plateColorAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case requestCodeShotVideo:

                // A recording that succeeded without a path shows an error and leaves the screen
                // as it was; the time set by startShot stays.
                if (resultCode == RESULT_OK) {
                    //获取视频路径
                    pathVideo = data.getStringExtra("path");
                    if (TextUtils.isEmpty(pathVideo)) {
                        Utils.showToast(mContent, getString(R.string.video_take_error));
                        return;
                    }

                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pathVideo, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    mVideoPlayImg.setImageBitmap(bitmap);
                    mVideoPlayImg.setClickable(true);

                }

                break;

            case requestCodeShooseVideo:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    // The old path is kept so each failed check below can restore the earlier
                    // video.
                    String oldPathVideo = pathVideo;
                    pathVideo = FileUtil.getPath(getApplicationContext(), uri);

                    Log.w(TAG, "select local pathVideo: " + pathVideo);

                    // The path must be valid and the file larger than zero bytes.
                    if (!FileUtil.checkPathValid(pathVideo) | FileUtil.getFileSize
                            (pathVideo) <= 0) {
                        Utils.showToast(mContent, getString(R.string.video_not_find));
                        pathVideo = oldPathVideo;
                        return;
                    }

                    // The file must pass both the extension check and the content check.
                    if (!FileUtil.isVideoByEnd(pathVideo) || !FileUtil.isVideo(pathVideo)) {
                        Utils.showToast(mContent, getString(R.string.not_video_file));
                        pathVideo = oldPathVideo;
                        return;
                    }

                    // check file size limit
                    if (FileUtil.getFileSize(pathVideo) > SEND_MEDIA_FILE_SIZE_LIMIT) {
                        // The limit is 1024 × 1024 × 50 = 52,428,800 bytes; a file one byte larger
                        // is refused.
                        Utils.showToast(mContent, getString(R.string.video_size_greater_50));
                        pathVideo = oldPathVideo;
                        return;
                    }

                    // A valid local file turns on local mode: the time is cleared so the user
                    // picks it with the date picker, the text turns black and drafts are no longer
                    // offered.
                    isLocalVideo = true;
                    wfsj_edt.setText(null);
                    wfsj_edt.setTextColor(getResources().getColor(R.color.black));
                    temporaryBtn.setVisibility(View.GONE);

                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pathVideo, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    mVideoPlayImg.setImageBitmap(bitmap);
                    mVideoPlayImg.setClickable(true);

                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Code 123 comes from beroreStartShot and asks for four permissions, so all four
            // results must be granted before recording starts.
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    startShot();
                } else {
                    Utils.showToast(mContent, "未获取权限无法使用");
                }

                break;


            // Code 222 comes from showVideoLimitDialog and asks for two storage permissions.
            case 222:
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    selectLocal();
                } else {
                    Utils.showToast(mContent, "未获取权限无法使用");
                }

                break;

            default:
                break;
        }

    }

    /**
     * Grid adapter for plate colours in which at most one item can be selected; tapping an item
     * updates the outer hpys field, so the grid is where the colour choice is made.
     */
    public class GuideAdapter extends BaseAdapter {

        private List<videoCodeBean> list;
        private Context mContext1;

        public GuideAdapter(Context mContext1, List<videoCodeBean> list) {
            this.mContext1 = mContext1;
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // The item is read from the shared list, so flag changes made in removePlates or
            // initPlateColorData show on the next redraw.
            final videoCodeBean item = list.get(position);

            // Views are inflated once and their two child views kept in a holder on the tag, so
            // recycled rows skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext1).inflate(R.layout.item_plate_color,
                        null);
                holder.plateColor = (TextView) convertView.findViewById(R.id.plate_color);
                holder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (!TextUtils.isEmpty(item.getDmz()) && !TextUtils.isEmpty(item.getDmms())) {
                holder.plateColor.setText(item.getDmms());

                // Codes "0", "1", "14" and "13" get the blue, yellow, green and yellow-green plate
                // drawables, and any other code a black outline; only "0" also sets white text. A
                // recycled row keeps text colour set earlier by another item.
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

            // isSelect 1 marks the chosen colour with a selected state and a visible tick; any
            // other value hides it.
            if (1 == item.isSelect) {
                holder.plateColor.setSelected(true);
                holder.selectImg.setVisibility(View.VISIBLE);
            } else {
                holder.plateColor.setSelected(false);
                holder.selectImg.setVisibility(View.GONE);
            }

            holder.plateColor.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Tapping toggles the tapped item and clears all the others: tapping an
                    // unselected colour sets hpys to its code, and tapping the selected one again
                    // clears hpys to empty.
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

}
