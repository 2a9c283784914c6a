/*
 * Collects a traffic-light fault report and uploads it. The user picks a light type and a facing
 * direction with buttons, a fault symptom from a spinner, an address from an autocomplete list
 * loaded from the local database on a worker thread, and a photo from the camera or gallery. Each
 * choice is kept as a two-digit code string, and the photo as a shrunk Bitmap. On report, these
 * values plus the user's name and phone go to the server with the image as Base64. A successful
 * upload resets every choice to its first option.
 */
package com.fentalix.shtp.ui.infoquery.repair;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.sqlite.DBManager;
import com.fentalix.shtp.util.AlertDialogUtil;
import com.fentalix.shtp.util.BitmapUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.vo_pst.LightsRepairVo_pst;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

//交通信号灯报修
public class TrafficLightsRepairActivity extends BaseActivity {

    @Bind(R.id.up_picture)
    ImageView up_picture;
    @Bind(R.id.tv_vehicle)
    TextView tv_vehicle;
    @Bind(R.id.tv_no_motor)
    TextView tv_no_motor;
    @Bind(R.id.tv_pedestrian)
    TextView tv_pedestrian;
    @Bind(R.id.tv_direction)
    TextView tv_direction;
    @Bind(R.id.phenomena)
    Spinner phenomena;
    @Bind(R.id.east)
    TextView east;
    @Bind(R.id.south)
    TextView south;
    @Bind(R.id.west)
    TextView west;
    @Bind(R.id.north)
    TextView north;
    @Bind(R.id.autoText)
    AutoCompleteTextView autoText;

    /**
     * Processed photo to upload; null means no usable image yet, and pepairReport refuses to
     * submit in that case.
     */
    Bitmap bitmap;
    Handler handler;
    /**
     * The three codes start at "01" to match the first option of each control, and successUI
     * restores them to that value after an upload.
     */
    String xhdlx = "01";//信号灯类型 01机动车，02非机动车，03行人，04车道指示箭头信号灯
    String gzxx = "01";//故障现象，按下拉列表顺序从01开始编号
    String xhdcx = "01";//信号灯朝向  01东，02南，03西，04北

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_traffic_lights_repair);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // The views must be bound before initviews runs, because it sets the adapter on the
        // spinner and later fills the autocomplete list.
        initActionById(getWindow().getDecorView());
        setToobar_title("交通信号灯报修");
        initviews();
    }

    private void initviews() {
        String[] mItems = getResources().getStringArray(R.array.phenomena);
        ArrayAdapter<String> madapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
        madapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        phenomena.setAdapter(madapter);
        phenomena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//Spinner 事件
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner positions start at 0 but codes start at 01, so position 0 gives "01",
                // position 8 gives "09" and position 9 gives "10" without a leading zero.
                int p = i+1;
                if(i < 9){
                    gzxx = "0"+p;
                }else{
                    gzxx = ""+p;
                }

                // The selected item view can be null, so the smaller text size is only applied
                // when one exists.
                if (view != null) {
                    ((TextView) view).setTextSize(14);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Created on the UI thread during onAfterCreate, so handleMessage runs there and may touch
        // autoText. It must be assigned before the worker below starts, because the worker posts
        // to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 处理消息
                if (msg.what == 1) {
                    @SuppressWarnings("unchecked")
                    List<String> stringList = (List<String>) msg.obj;
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContent, android.R.layout.simple_dropdown_item_1line, stringList);
                    autoText.setAdapter(adapter);
                }
            }
        };

        new Thread(// 定义一个线程
                new Runnable() {
                    public void run() {
                        // 连接数据库
                        DBManager dbManager = new DBManager(mContent);
                        // The database query runs off the UI thread. It returns the dlmc column
                        // values that become the address suggestions.
                        List<String> stringList = dbManager.getListSrr(dbManager.initSQLiteDatabase(), new String[]{"dlmc"}, null, null);
                        // 需要向主线程传的数据
                        Message message = new Message();
                        // 标记消息的标识
                        message.what = 1;
                        message.obj = stringList;
                        // 调用handler的发送发送消息的方法
                        handler.sendMessage(message);
                    }
                }).start();// 开始执行

    }

    @OnClick({R.id.up_picture,R.id.vehicle,R.id.no_motor,R.id.pedestrian,R.id.direction,R.id.east,R.id.south,R.id.west,R.id.north,R.id.bt_report})
    void onnClick(View v){
        switch (v.getId()){
            case R.id.up_picture:
                // When Utils.isBuild() is true, the picture dialog opens only if camera,
                // read-storage and write-storage access are all granted. Otherwise it requests all
                // three with code 123, and onRequestPermissionsResult reopens the dialog once they
                // are granted.
                if (Utils.isBuild()) {
                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(mContent, Manifest.permission.CAMERA);
                    int checkCallPhonePermission2 = ContextCompat.checkSelfPermission(mContent, Manifest.permission.READ_EXTERNAL_STORAGE);
                    int checkCallPhonePermission3 = ContextCompat.checkSelfPermission(mContent, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED && checkCallPhonePermission2 == PackageManager.PERMISSION_GRANTED && checkCallPhonePermission3 == PackageManager.PERMISSION_GRANTED) {
                        alertDialogImg();
                    } else {//申请权限
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                    }
                } else {
                    alertDialogImg();
                }
                break;
            case R.id.vehicle:
                clickLights(1);
                break;
            case R.id.no_motor:
                clickLights(2);
                break;
            case R.id.pedestrian:
                clickLights(3);
                break;
            case R.id.direction:
                clickLights(4);
                break;
            case R.id.east:
                clickDirection(1);
                break;
            case R.id.south:
                clickDirection(2);
                break;
            case R.id.west:
                clickDirection(3);
                break;
            case R.id.north:
                clickDirection(4);
                break;
            case R.id.bt_report:
                pepairReport();
                break;

        }
    }

    //选择图片方式对话框
    private void alertDialogImg() {
        // Positive button takes a photo (request 9), negative opens the gallery (request 1); both
        // results arrive in onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
        builder.setTitle("提醒")
                .setMessage("选择图片方式")
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPicture();
                    }
                })
                .setNegativeButton("图库", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectPicture();
                    }
                })
                .create().show();

    }

    //交通信号灯报修上传
    private void pepairReport() {
        // Checks run in order, image first and then address, so the first missing item is the only
        // one reported.
        if(bitmap==null){
            Utils.showToast(mContent,"请选择图片!");
            return;
        }
        final String gzdd = autoText.getText().toString();
        if(TextUtils.isEmpty(gzdd)){
            Utils.showToast(mContent,"请选择地址!");
            return;
        }
        AlertDialogUtil alertDialogUtil = new AlertDialogUtil(mContent);
        alertDialogUtil.showDialog("是否确定报修?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading("正在上报...");
                // Built only after the user confirms, so it uses the codes and bitmap current at
                // that moment. The fields are address, light type, fault, facing, user name,
                // phone, date, then the literals "temp" and "jpg" and the Base64 image.
                LightsRepairVo_pst lrvp = new LightsRepairVo_pst(gzdd,xhdlx,gzxx,xhdcx, AppSingleton.getInstance().getXm(),AppSingleton.getInstance().getPhone(),Utils.getDate(),"temp","jpg",ImageUtil.bitmapToBase64(bitmap));
                Call<ResponseBody> call = NetworkClient.getAPI().xhdUp(NetworkClient.getBodyString(lrvp));
                // Both outcomes close the loading indicator. Only success clears the form through
                // successUI, so after a failure the user can resubmit the same data.
                call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String s) {
                        closeLoading();
                        Utils.showToast(mContent,"上传成功");
                        successUI();
                    }

                    @Override
                    public void failure(String s) {
                        closeLoading();
                        Utils.showToast(mContent,"上传失败");
                    }
                }).callCallback);
            }
        });

    }


    //调用系统相册，选择相片的方法
    private void selectPicture() {
        Intent intent = new Intent();
        // Openable restricts results to content that can be read as a stream, which the result
        // handler relies on when it calls openInputStream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);//这行尤其必须写上
        intent.setType("image/*"); // 视频："video/*";音频："audio/*";图片："image/*"
        // Before KitKat only GET_CONTENT is available; from KitKat on the document picker is used.
        // Either way the chosen Uri comes back under request code 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // 低于4.4的版本
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else { // 4.4及以上的版本
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }

        startActivityForResult(intent, 1);
    }

    //调用系统相机，拍照返回相片的方法
    public void getPicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//此行必须写上
        // No output file is supplied, so the camera returns its picture as a Bitmap in the result
        // extras under "data", which onActivityResult reads.
        startActivityForResult(intent, 9);
    }

    //返回图片信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:// 选择相册方式
                switch (resultCode) {
                    case RESULT_OK:
                        Uri uri;
                        try {
                            // A failed decode gives a null bitmap and stops with a message. Any
                            // thrown error, such as a null Uri or unreadable stream, is only
                            // printed, and the previous preview stays on screen.
                            uri = data.getData();
                            InputStream inputStream = getContentResolver().openInputStream(uri);
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            if (bitmap == null) {
                                Utils.showToast(mContent, "图片异常..");
                                return;
                            }
                            // setBitmapSize can return null if compression fails, which leaves
                            // bitmap null and blocks submission until another image is chosen.
                            bitmap = setBitmapSize(bitmap);
                            up_picture.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            default:
                break;
        }


        // Camera results are handled separately by request code 9. A null extra or a cast failure
        // leaves the preview unchanged.
        if (resultCode == RESULT_OK && requestCode == 9) {// 调用拍照
            try {
                Bundle bundle = data.getExtras();
                bitmap = (Bitmap) bundle.get("data");
                if (bitmap == null) {
                    Utils.showToast(mContent, "图片异常..");
                } else {
                    bitmap = setBitmapSize(bitmap);
                    up_picture.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a temp.jpg file from the external storage root if one exists when the screen is
        // destroyed.
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp.jpg");
        if (f.exists()) {
            f.delete();
        }
    }

    //bitmap截取指定条件大小的图片
    private Bitmap cropBitmap(Bitmap bitmap) {
        // Takes a centred square's width and two thirds of it as height. For example, a 400x300
        // image gives wh 300, retX 50 and retY 0, so the result is 300x200 taken from x 50.
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int retX, retY;
        int wh = (w > h) ? h : w;
        if (w > h) {
            retX = (w - h) / 2;
            retY = 0;
        } else {
            retX = 0;
            retY = (h - w) / 2;
        }
        return Bitmap.createBitmap(bitmap, retX, retY, wh, wh * 2 / 3);
    }

    private void clickLights(int p){
        // Every label is reset to black first, so exactly one stays highlighted. A value outside 1
        // to 4 leaves all four black and xhdlx unchanged.
        tv_vehicle.setTextColor(getResources().getColor(R.color.black));
        tv_no_motor.setTextColor(getResources().getColor(R.color.black));
        tv_pedestrian.setTextColor(getResources().getColor(R.color.black));
        tv_direction.setTextColor(getResources().getColor(R.color.black));
        switch (p){
            case 1:
                xhdlx = "01";
                tv_vehicle.setTextColor(getResources().getColor(R.color.color_parg_text));
                break;
            case 2:
                xhdlx = "02";
                tv_no_motor.setTextColor(getResources().getColor(R.color.color_parg_text));
                break;
            case 3:
                xhdlx = "03";
                tv_pedestrian.setTextColor(getResources().getColor(R.color.color_parg_text));
                break;
            case 4:
                xhdlx = "04";
                tv_direction.setTextColor(getResources().getColor(R.color.color_parg_text));
                break;
        }
    }

    private void clickDirection(int d){
        // Same pattern as clickLights: all four directions get the plain background, then the
        // chosen one gets the confirm style and sets xhdcx. Values other than 1 to 4 change only
        // the styling.
        east.setTextColor(getResources().getColor(R.color.black));
        east.setBackgroundResource(R.drawable.input_bg2);
        south.setTextColor(getResources().getColor(R.color.black));
        south.setBackgroundResource(R.drawable.input_bg2);
        west.setTextColor(getResources().getColor(R.color.black));
        west.setBackgroundResource(R.drawable.input_bg2);
        north.setTextColor(getResources().getColor(R.color.black));
        north.setBackgroundResource(R.drawable.input_bg2);
        switch (d){
            case 1:
                xhdcx = "01";
                east.setTextColor(getResources().getColor(R.color.white));
                east.setBackgroundResource(R.drawable.confirm_bg);
                break;
            case 2:
                xhdcx = "02";
                south.setTextColor(getResources().getColor(R.color.white));
                south.setBackgroundResource(R.drawable.confirm_bg);
                break;
            case 3:
                xhdcx = "03";
                west.setTextColor(getResources().getColor(R.color.white));
                west.setBackgroundResource(R.drawable.confirm_bg);
                break;
            case 4:
                xhdcx = "04";
                north.setTextColor(getResources().getColor(R.color.white));
                north.setBackgroundResource(R.drawable.confirm_bg);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 123 is the one used in onnClick. The three results are checked in the order the
            // permissions were requested, and the dialog opens only if all are granted.
            case 123:
                //判断返回的请求码和申请时一致，判断权限是否被赋予
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    //打开文件
                    alertDialogImg();
                } else {
                    //没有被赋权
                    Utils.showToast(mContent, "未获取权限无法使用");
                }
                break;
        }
    }

    //bitmap设置最合适的大小
    private Bitmap setBitmapSize(Bitmap bitmap) {
        Bitmap bitmapTitem = null;
        // A null input returns null at once. If BitmapUtil.comp throws, null is returned; if
        // compressImage throws, the result of comp is returned.
        if (bitmap == null) {
            return bitmapTitem;
        }
        try {
            bitmapTitem = BitmapUtil.comp(bitmap);
            bitmapTitem = BitmapUtil.compressImage(bitmapTitem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapTitem;
    }

    private void successUI(){
        // Clears the image so a second report needs a new photo. setSelection(0) also makes the
        // spinner listener set gzxx to "01". The two click calls repaint the highlights to match
        // the reset codes.
        up_picture.setImageResource(R.drawable.up_picture);
        bitmap=null;
        xhdlx = "01";//信号灯类型 01机动车，02非机动车，03行人，04车道指示箭头信号灯
        gzxx = "01";//故障现象，按下拉列表顺序从01开始编号
        xhdcx = "01";//信号灯朝向  01东，02南，03西，04北

        autoText.setText("");
        phenomena.setSelection(0);
        clickLights(1);
        clickDirection(1);

    }


}
