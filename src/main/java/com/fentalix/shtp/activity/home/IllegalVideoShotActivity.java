/*
 * Records a violation video from the camera into a preview surface and returns its path to the
 * caller. One button toggles the state: a null mediaRecorder means idle, so a tap starts
 * recording, and otherwise a tap stops it. A successful stop finishes with RESULT_OK and the path.
 * A failed start, a recording that is too short, or leaving the screen releases the recorder and
 * goes back to idle; the last two cases also delete the partial file.
 */
package com.fentalix.shtp.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;

import camera.CameraRecorder;

import java.io.File;

/**
 * 违法视频拍摄（经摄像头录像，此处为 stubs/camera 的 CameraRecorder）
 * 录制完成后以 RESULT_OK 返回，extra "path" 为视频文件路径；未录制直接返回为 RESULT_CANCELED。
 */
public class IllegalVideoShotActivity extends BaseActivity {

    private static final String TAG = "IllegalVideoShotActivity";

    private SurfaceView surfaceView;
    private Chronometer chronometer;
    private Button recordBtn;

    /**
     * Also serves as the recording flag: it is non-null only while a recording is in progress.
     */
    private CameraRecorder mediaRecorder;
    /**
     * Path of the current clip, kept after release so the stop failure branch and onPause can
     * delete the file.
     */
    private String pathVideo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_illegal_video_shot;
    }

    @Override
    public void bindView() {
        surfaceView = findViewById(R.id.shot_surface);
        chronometer = findViewById(R.id.shot_chronometer);
        recordBtn = findViewById(R.id.shot_record_btn);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaRecorder == null) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * 开始录像，视频保存在 FileUtil.getVideoFile() 目录
     */
    private void startRecord() {
        File dir = FileUtil.getVideoFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each recording gets a fresh name built from the current epoch milliseconds, so an
        // earlier file in the directory is not reused.
        pathVideo = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getPath();
        mediaRecorder = new CameraRecorder();
        try {
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder());
            mediaRecorder.start(pathVideo);
        } catch (Exception e) {
            Log.e(TAG, e);
            // Releasing sets mediaRecorder back to null, so the next tap tries to start again
            // instead of calling stop.
            releaseRecorder();
            Utils.showToast(mContent, "无法录像，请检查相机权限");
            return;
        }
        // The base is set to now so the chronometer counts from zero for this clip.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        recordBtn.setText("停止");
    }

    /**
     * 停止录像并返回视频路径
     */
    private void stopRecord() {
        chronometer.stop();
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录制时间过短时stop会抛出异常，此时文件无效
            Log.e(TAG, e);
            releaseRecorder();
            new File(pathVideo).delete();
            recordBtn.setText("录制");
            Utils.showToast(mContent, "录制时间太短");
            return;
        }
        releaseRecorder();
        Intent intent = new Intent();
        intent.putExtra("path", pathVideo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 录制中离开页面则放弃本次录像
        if (mediaRecorder != null) {
            chronometer.stop();
            releaseRecorder();
            new File(pathVideo).delete();
            recordBtn.setText("录制");
        }
    }
}
