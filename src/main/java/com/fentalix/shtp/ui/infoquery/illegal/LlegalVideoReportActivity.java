/*
 * Builds and submits a video report. The user records a video on a separate shot screen and fills
 * in place, time, plate region, plate text, plate colour and a code from a spinner. The report is
 * then uploaded or saved locally. During setup, place-name suggestions are read from SQLite on a
 * background thread and handed to a Handler, and the codes arrive through an asynchronous
 * callback. Choices collect in fields such as province, hpys, wfxw_zh and pathVideo.
 * isJudgmentData validates them and copies them into one VideoUpVo_pst, and successUI resets both
 * the fields and the form.
 */
package com.fentalix.shtp.ui.infoquery.illegal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;
import com.fentalix.shtp.mode.VideoCode;
import com.fentalix.shtp.mode.VideoUp;
import com.fentalix.shtp.mode.VideoUpMode;
import com.fentalix.shtp.sqlite.DBManager;
import com.fentalix.shtp.activity.home.IllegalVideoShotActivity;
import com.fentalix.shtp.util.AlertDialogUtil;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.NetUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.VideoCodeVo;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;
import com.fentalix.shtp.widget.ProvinceDialog;

import java.util.ArrayList;
import java.util.List;

public class LlegalVideoReportActivity extends UiBaseActivity {

    /**
     * Passed to startActivityForResult in startShot and matched again in onActivityResult to read
     * the recorded path.
     */
    public static final int requestCodeVideo=200;
    @Bind(R.id.address_edt)
    AutoCompleteTextView address_edt;
    @Bind(R.id.province)
    TextView TvProvince;

    @Bind(R.id.video_play_iv)
    ImageView mVideoPlayImg;
    private ProvinceDialog provinceDialog;
    /**
     * Prepended to the typed plate text in isJudgmentData and restored to this default by
     * successUI.
     */
    private String province = "沪";

    @Bind(R.id.video_confirm_bt)
    Button videoConfirmBt;
    @Bind(R.id.temporary_bt)
    Button temporaryBt;

    @Bind(R.id.wfsj_edt)
    EditText wfsj_edt;

    @Bind(R.id.province_edit)
    EditText province_edit;

    @Bind(R.id.mSpinner)
    Spinner mSpinner;

    private Handler handler;
    @Bind(R.id.blue)
    TextView blue;
    @Bind(R.id.yellow)
    TextView yellow;
    @Bind(R.id.other)
    TextView other;

    /**
     * clickPlates sets "0", "1" or "2" for the blue, yellow and other buttons. The default "0"
     * matches the blue button, which successUI highlights.
     */
    private  String hpys = "0"; // 号牌颜色
    private String wfxw = "";
    private String wfxw_zh ="";

    /**
     * Reused across attempts until successUI replaces it. Each attempt overwrites its fields, so
     * an attempt that fails validation partway can leave values from earlier steps set.
     */
    private VideoUpVo_pst videoUpVo_pst=new VideoUpVo_pst();
    private List<VideoCodeVo.videoCodeBean> videoCodeBeanList;


    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_llegal_video_report);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initviews();
    }

    private void initviews() {
        initActionById(getWindow().getDecorView());
        setToobar_title("违法视频举报");
        province_edit.setTransformationMethod(new AllCapTransformationMethod());

        // The no-argument Handler binds to the Looper of the creating thread, which here is the UI
        // thread. The adapter for the address field is therefore set on that thread, never on the
        // worker below.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==1){
                    List<String> stringList= (List<String>) msg.obj;
                    ArrayAdapter adapter=new ArrayAdapter<String>(mContent, android.R.layout.simple_dropdown_item_1line, stringList);
                    address_edt.setAdapter(adapter);
                }
            }
        };

        //获取数据库的地点
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager dbManager=new DBManager(mContent);
                List<String> stringList=dbManager.getListSrr(dbManager.initSQLiteDatabase(),new String[]{"dlmc"},null,null);
                Message message=new Message();
                message.what=1;
                message.obj=stringList;
                handler.sendMessage(message);
            }
        }).start();
        //获取违章代码

        VideoCode videoCode=new VideoCode(mContent);
        // The spinner is built only when the callback returns a non-empty list. Otherwise wfxw_zh
        // stays "" and is submitted that way.
        videoCode.getVideoCode("2", new VideoCode.InterCode() {
            @Override
            public void onCode(List<VideoCodeVo.videoCodeBean> codeList) {
                videoCodeBeanList=codeList;
                if(videoCodeBeanList!=null&&videoCodeBeanList.size()>0){
                    intiSping();
                }
            }
        });

    }

    @OnClick({R.id.region, R.id.shot_bt, R.id.blue, R.id.yellow, R.id.other, R.id.video_confirm_bt, R.id.temporary_bt})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.region: //省份
                provinceDialog = new ProvinceDialog(this);
                provinceDialog.setListener(new ProvinceDialog.OnClickProvince() {
                    @Override
                    public void onProvince(String provinc) {
                        province = provinc;
                        TvProvince.setText(province);
                        provinceDialog.dismiss();
                    }
                });
                provinceDialog.show();

                break;

            case R.id.shot_bt: //拍摄
                // On Android 6 and later (runtime permissions), all three permissions must be granted. If any is
                // missing, all three are requested under code 123, which
                // onRequestPermissionsResult matches.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    int i= ContextCompat.checkSelfPermission(mContent, Manifest.permission.CAMERA);
                    int i1= ContextCompat.checkSelfPermission(mContent, Manifest.permission.READ_EXTERNAL_STORAGE);
                    int i2= ContextCompat.checkSelfPermission(mContent, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(i!=PackageManager.PERMISSION_GRANTED||i1!=PackageManager.PERMISSION_GRANTED||i2!=PackageManager.PERMISSION_GRANTED){

                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},123);
                    }else{
                        startShot();
                    }
                }else {
                    startShot();
                }

                break;
            case R.id.blue:
                // 1, 2 and 3 select blue, yellow and other; see clickPlates for the hpys each one
                // sets.
                clickPlates(1);

                break;
            case R.id.yellow:
                clickPlates(2);
                break;
            case R.id.other:
                clickPlates(3);
                break;
            case R.id.video_confirm_bt://确定举报

                // true takes the upload path and false saves locally. Both run the same validation
                // first.
                isJudgmentData(true);

                break;
            case R.id.temporary_bt://暂存
                isJudgmentData(false);

                break;

        }
    }

    /***
     *
     *判断
     */
    private void isJudgmentData(boolean isBonum){
        if (TextUtils.isEmpty(pathVideo)) {
            Utils.showToast(mContent, "无法取到视频");
            return;
        }
        videoUpVo_pst.setPathVideoFile(pathVideo);

        String wfdd = address_edt.getText().toString().trim();
        if (TextUtils.isEmpty(wfdd)) {
            Utils.showToast(mContent, "请输入有效违法地点");
            return;
        }
        DBManager dbManager=new DBManager(mContent);
        // Resolves the typed place to a district code from the local database. A name not found
        // there yields an empty value and is rejected, so only the suggested place names pass.
        String xzqh=dbManager.getQueryXQZH(dbManager.initSQLiteDatabase(),new String[]{wfdd});
        if (TextUtils.isEmpty(xzqh)){
            Utils.showToast(mContent, "请选择提示中有效违法地点");
            return;
        }

        videoUpVo_pst.setWfdd(wfdd);
        videoUpVo_pst.setXzqh(xzqh);
        final String wfsj = wfsj_edt.getText().toString().trim();


        // The region prefix and the converted plate text are joined with no separator. For
        // example, with province "沪" the output of StringUtil.exChange is appended directly after
        // that character before the format check.
        String hphm = province + StringUtil.exChange(province_edit.getText().toString().trim());

        if (!StringUtil.isNumberPlate(hphm, null)){
            Utils.showToast(mContent, "非法车辆号牌");
            return;
        }
        videoUpVo_pst.setHphm(hphm);

        videoUpVo_pst.setSjhm(AppSingleton.getInstance().getPhone());
        videoUpVo_pst.setXm(AppSingleton.getInstance().getXm());
        videoUpVo_pst.setQqsj(Utils.getDate());
        videoUpVo_pst.setHpys(hpys);
        videoUpVo_pst.setWfxw(wfxw_zh);
        videoUpVo_pst.setWfxw_zh(wfxw_zh);
        videoUpVo_pst.setWfsj(wfsj);
        videoUpVo_pst.setSfzhm(AppSingleton.getInstance().getZjhm());

        // On Wi-Fi the upload goes straight to the confirm dialog. Otherwise the user first
        // chooses between uploading anyway and saving locally.
        if(isBonum){
            if(!NetUtil.isWifi(mContent)){
                onItemDilog();
            }else{
                videoUpSend(videoUpVo_pst);
            }

        }else{
            temporaryVideo();
        }
    }

    /**
     * Shown only off Wi-Fi. The positive button continues to videoUpSend, which asks for a second
     * confirmation, and the negative button saves locally instead.
     */
    private void onItemDilog(){
        new AlertDialog.Builder(mContent).setTitle("提醒")
                .setMessage("当前处于非WIFI状态，上传视频将产生流量费用，建议暂存，是否继续上传？")
                .setPositiveButton("上传", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        videoUpSend(videoUpVo_pst);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("暂存", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        temporaryVideo();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Nothing is sent until the user confirms in the dialog. The form is reset only from the
     * success callback, so a failed upload leaves the entries in place for a retry.
     */
    private void videoUpSend(final VideoUpVo_pst videoUpVo_pst){
        AlertDialogUtil alertDialogUtil = new AlertDialogUtil(mContent);
        alertDialogUtil.showDialog("是否确定举报?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoUp videoUp=new VideoUp(LlegalVideoReportActivity.this,videoUpVo_pst);
                videoUp.confirmVideo(pathVideo);
                videoUp.setInterUpdate(new VideoUp.InterUpdate() {
                    @Override
                    public void success() {
                            Utils.showToast(mContent, "上传成功");
                        successUI();
                    }
                });

            }
        });
    }

    /***
     * 暂存本地
     */
    private void temporaryVideo(){
        // The form is reset only when addVideoDate reports success. On false nothing is shown and
        // the entries stay.
        VideoUpMode videoUpMode=new VideoUpMode(mContent);
        if (videoUpMode.addVideoDate(videoUpVo_pst))
        {
            Utils.showToast(mContent, "暂存成功");
            successUI();
        }

    }


    /**
     * The time field is filled with the current date before the shot screen opens, so it records
     * when capture began.
     */
    private void startShot() {
        wfsj_edt.setText(Utils.getDate());
        Intent intent = new Intent(mContent, IllegalVideoShotActivity.class);
        startActivityForResult(intent,requestCodeVideo);
    }

    private String pathVideo;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result on requestCodeVideo is handled. An empty path shows a toast and
        // leaves pathVideo empty, which isJudgmentData later rejects.
        switch (requestCode) {
            case requestCodeVideo:
                if (resultCode == Activity.RESULT_OK) {
                    pathVideo = (data.getStringExtra("path"));
                    if (TextUtils.isEmpty(pathVideo)) {
                        Utils.showToast(mContent, "拍摄异常");
                        return;
                    }

                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pathVideo, 2);

                    mVideoPlayImg.setImageBitmap(bitmap);
                }
                break;
        }
    }


    /**
     * All three buttons are first reset to unselected, then the chosen one is highlighted and hpys
     * is set. A value other than 1 to 3 leaves all three unselected and hpys unchanged.
     */
    private void clickPlates(int i){
        blue.setTextColor(getResources().getColor(R.color.black));
        blue.setBackgroundResource(R.drawable.input_bg2);
        yellow.setTextColor(getResources().getColor(R.color.black));
        yellow.setBackgroundResource(R.drawable.input_bg2);
        other.setTextColor(getResources().getColor(R.color.black));
        other.setBackgroundResource(R.drawable.input_bg2);

        switch (i){
            case 1:
                hpys = "0";
                blue.setTextColor(getResources().getColor(R.color.white));
                blue.setBackgroundResource(R.drawable.confirm_bg);
                break;
            case 2:
                hpys = "1";
                yellow.setTextColor(getResources().getColor(R.color.white));
                yellow.setBackgroundResource(R.drawable.confirm_bg);
                break;
            case 3:
                hpys = "2";
                other.setTextColor(getResources().getColor(R.color.white));
                other.setBackgroundResource(R.drawable.confirm_bg);
                break;
        }
    }

    private ArrayAdapter<String> madapter;
    /**
     * mItems and mNums are filled in step from the same beans, so a spinner position indexes both
     * lists to the same code.
     */
    private void intiSping(){

        final ArrayList<String> mItems = new ArrayList<String>();
        final ArrayList<String> mNums = new ArrayList<String>();
        for (VideoCodeVo.videoCodeBean bean:videoCodeBeanList){
            mItems.add(bean.getDmms());
            mNums.add(bean.getDmz());
        }
        madapter = new ArrayAdapter<String>(this ,  android.R.layout.simple_spinner_item, mItems);
        madapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner.setAdapter(madapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                wfxw_zh = mItems.get(pos);
                wfxw = mNums.get(pos);

                // view can arrive as null, so it is checked before the cast to TextView.
                if (view != null) {
                    /**  控制 spinner 中显示项的文字大小 */
                    ((TextView) view).setTextSize(14.0f);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Shooting starts only if all three requested permissions come back granted. Any denial shows
     * a toast and does nothing else.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions,  @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 123:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED
                        &&grantResults[1]==PackageManager.PERMISSION_GRANTED
                        &&grantResults[2]==PackageManager.PERMISSION_GRANTED){
                    startShot();
                }else{
                    Utils.showToast(mContent,"未获取权限无法使用");
                }
                break;
        }
    }

    /***
     * 成功提交数据更新UI
     * */
    private void successUI(){
        videoUpVo_pst=new VideoUpVo_pst();
        province = "沪";
        hpys = "0";
        wfxw = "";
        wfxw_zh ="";
        pathVideo="";
        mVideoPlayImg.setImageBitmap(null);
        address_edt.setText("");
        wfsj_edt.setText("");
        TvProvince.setText(province);
        province_edit.setText("");
        // Re-highlights blue so the buttons match the hpys reset to "0" above.
        clickPlates(1);
        // Reattaching the adapter and selecting position 0 returns the spinner to the first code
        // for the next report.
        mSpinner.setAdapter(madapter);
        mSpinner.setSelection(0,true);
    }
}
