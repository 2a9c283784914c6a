/*
 * Uploads a local video file to a cloud video service in blocks on a background AsyncTask, then
 * reports the stored file id to the app's own server. confirmVideo starts QcloudTask, whose
 * doInBackground runs the block loop in confirmVideoPost. Its onPostExecute either stores the
 * returned fileId and path in the shared VideoUpVo_pst and calls confirmSenMsg, or shows an error.
 * Progress goes out as UpdateProgressEvent posts on the default EventBus. The loading indicator is
 * routed to whichever host activity or fragment was given, and the optional InterUpdate listener
 * hears the final outcome.
 */
package com.fentalix.shtp.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.event.UpdateProgressEvent;
import com.fentalix.shtp.manager.qcloud.Module.Vod;
import com.fentalix.shtp.manager.qcloud.QcloudApiModuleCenter;
import com.fentalix.shtp.manager.qcloud.Utilities.SHA1;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;

import java.io.File;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 腾讯云视频上传管理类
 */
public class VideoUploadManager  {

    private static final String TAG = "VideoUploadManager";
    /**
     * 密钥SecretId，腾讯云账户的密钥
     */
    static final String SecretId = "YOUR_SECRET_ID";
    /**
     * 密钥SecretKey，腾讯云账户的密钥
     */
    static final String SecretKey = "YOUR_SECRET_KEY";
    private BaseActivity baseActivity;
    private BaseFragment baseFragment;
    private Context mContent;
    private VideoUpVo_pst videoUpVo_pst;
    /**
     * Defaults to true, so the two-argument fragment constructor always shows the loading
     * indicator.
     */
    private boolean isShowLoading = true;

    public VideoUploadManager(BaseActivity baseActivity, VideoUpVo_pst videoUpVo_pst, boolean isShowLoading) {
        this.baseActivity = baseActivity;
        this.videoUpVo_pst = videoUpVo_pst;
        this.mContent = baseActivity;
        this.isShowLoading = isShowLoading;
    }
    public VideoUploadManager(BaseFragment baseFragment, VideoUpVo_pst videoUpVo_pst) {
        this.baseFragment = baseFragment;
        this.videoUpVo_pst = videoUpVo_pst;
        this.mContent = baseFragment.getActivity();
    }
    public VideoUploadManager(BaseFragment baseFragment, VideoUpVo_pst videoUpVo_pst, boolean isShowLoading) {
        this.baseFragment = baseFragment;
        this.videoUpVo_pst = videoUpVo_pst;
        this.mContent = baseFragment.getActivity();
        this.isShowLoading = isShowLoading;
    }

    /**
     * 视频上传腾讯云
     * @param pathVideo 文件路径
     */
    public void confirmVideo(String pathVideo) {
        // Each call starts a new task, and every task writes into this manager's single
        // VideoUpVo_pst, so overlapping calls on one manager share that object.
        new QcloudTask(pathVideo).execute();
    }

    /**
     * 视频分块上传腾讯云
     * @param pathVideo 文件路径
     * @return 最后一次上传请求的结果
     */
    private String confirmVideoPost(String pathVideo) {
        // 设置公共参数
        TreeMap<String, Object> config = new TreeMap<String, Object>();
        config.put("SecretId", SecretId);
        config.put("SecretKey", SecretKey);
        config.put("RequestMethod", "POST");
        config.put("DefaultRegion", "sh");

        // 实例化要请求产品
        QcloudApiModuleCenter module = new QcloudApiModuleCenter(new Vod(), config);

        String result = null;
        long fileSize = 0;
        try {
            Log.i(TAG, "starting...");
            fileSize = new File(pathVideo).length();                // 获取文件大小
            String fileSha = SHA1.fileNameToSHA(pathVideo);             // 计算文件的sha
            // A name with no dot makes lastIndexOf return -1 and substring(-1) throw, which the
            // catch below turns into a null result; otherwise the extension is cut, so clip.mp4
            // gives clip.
            int pos = new File(pathVideo).getName().lastIndexOf(".");
            int len = new File(pathVideo).getName().substring(pos).length();
            String fileName = new File(pathVideo).getName().substring(0, new File(pathVideo).getName().length() - len);         // 去掉扩展名的文件名
            // A size of 0 is only logged: the loop below is skipped, 100 percent is posted, and
            // null is returned, which onPostExecute treats as a timeout.
            if (fileSize <= 0) {
                Log.w(TAG, "wrong file path...");
            }

            // The first request always sends 512 KiB; later sizes are derived from the offset the
            // server returns further down.
            int blockSize = 512 * 1024;  // 分块大小
            long offset = 0;
            boolean restarted = false;
            long sizeToUpload;
            sizeToUpload = fileSize;
            while (sizeToUpload > 0) {
                // 上传文件
                TreeMap<String, Object> queryArr = new TreeMap<String, Object>();
                queryArr.put("fileSha", fileSha);
                queryArr.put("fileType", "mp4");
                queryArr.put("fileName", fileName);
                queryArr.put("fileSize", fileSize);
                queryArr.put("dataSize", blockSize);
                queryArr.put("offset", (int) offset);
                queryArr.put("file", pathVideo);                       // 本地文件路径
                queryArr.put("isTranscode", 1);
                queryArr.put("isScreenshot", 1);
                queryArr.put("isWatermark", 0);

                result = module.call("MultipartUploadVodFile", queryArr);

                Log.i(TAG, "result:" + result);

                // Progress comes from the offset before this block is confirmed, so it lags by one
                // block: at offset 524288 of a 2097152-byte file it posts 25.
                int percent = (int)(offset*100/fileSize);
                EventBus.getDefault().post(new UpdateProgressEvent(percent));

                JSONObject jsonObject = new JSONObject(result);
                // 返回这两个错误码时从头重新上传一次
                if ((jsonObject.getInt("code") == -3002 || jsonObject.getInt("code") == -3000) && !restarted) {
                    // Codes -3002 and -3000 restart from offset 0 with a 512 KiB block, but only
                    // once; a second occurrence falls through to the non-zero branch and returns.
                    restarted = true;
                    blockSize = 512 * 1024;
                    offset = 0;
                    continue;
                }
                // 其他错误，直接返回
                else if (jsonObject.getInt("code") != 0) {
                    // Any other non-zero code returns the raw response at once, and onPostExecute
                    // then decides from its flag field.
                    return result;
                }
                // 文件上传完成
                else if (jsonObject.getInt("flag") == 1) {
                    // flag 1 marks the upload as complete; this response is the one whose fileId
                    // onPostExecute expects to read.
                    return result;
                }
                // The next request starts at the offset the server returns, not at the old offset
                // plus blockSize.
                offset = Integer.parseInt(jsonObject.getString("offset"));
                sizeToUpload = fileSize - offset;
                // 后续分块最大1M
                if (1024 * 1024 < sizeToUpload) {
                    // Later blocks are capped at 1 MiB, otherwise they take the remainder: for a
                    // 1500000-byte file with offset 524288 returned, 975712 bytes remain and
                    // become the block size.
                    blockSize = 1024 * 1024;
                } else {
                    blockSize = (int) sizeToUpload;
                }
            }
            // Reached only when the server's offset reaches fileSize without flag 1, or when
            // fileSize is 0; the last response, possibly null, is returned.
            EventBus.getDefault().post(new UpdateProgressEvent(100));
            Log.i(TAG, "end...");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After any exception, result holds the last response received, or null if none came back.
        return result;
    }

    private class QcloudTask extends AsyncTask<String,Void,String> {
        private String pathVideo;

        private QcloudTask(String pathVideo) {
            this.pathVideo = pathVideo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isShowLoading){
                showLoading();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread; pathVideo comes from the constructor, and the arguments
            // passed to execute are ignored.
            return confirmVideoPost(pathVideo);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null or empty result, from an exception before any response or from a
                // zero-size file, shows a timeout toast without telling interUpdate.
                if (TextUtils.isEmpty(result)) {
                    closeLoading();
                    Utils.showToast(mContent,"连接超时，请重新上传");
                } else {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the loading indicator stays up, and confirmSenMsg closes it in
                    // its callbacks.
                    if (jsonObject.optInt("flag") == 1) {
                        String spdz = jsonObject.getString("fileId");
                        videoUpVo_pst.setSpdz(spdz);
                        videoUpVo_pst.setPathVideoFile(pathVideo);
                        confirmSenMsg();
                    } else {
                        closeLoading();
                        EventBus.getDefault().post(new UpdateProgressEvent(0));
                        Utils.showToast(mContent,"上传视频异常");
                        if(interUpdate!=null){
                            interUpdate.failure();
                        }
                    }
                }
            } catch (Exception e) {
                // Parse failures, such as a response without fileId, close loading and show a
                // toast but do not notify interUpdate.
                closeLoading();
                e.printStackTrace();
                Utils.showToast(mContent,"上传视频异常");
            }
        }
    }

    /**
     * 发送上传消息
     */
    public void confirmSenMsg() {
        // Requires spdz and the video path to be set on videoUpVo_pst first, as onPostExecute does
        // before calling it.
        NetworkClient.getAPI().videoUp(NetworkClient.getBodyStringVideo(videoUpVo_pst))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String t) {
                closeLoading();
                // Success posts 100 percent and the failure callback below resets progress to 0,
                // so listeners see the final state after the server call.
                EventBus.getDefault().post(new UpdateProgressEvent(100));
                Log.i(TAG, "videoUp success:" + t);
                if(interUpdate!=null){
                    interUpdate.success();
                }
            }

            @Override
            public void failure(String t) {
                closeLoading();
                EventBus.getDefault().post(new UpdateProgressEvent(0));
                Log.w(TAG, "videoUp failure:" + t);
                if(interUpdate!=null){
                    interUpdate.failure();
                }
            }
        }).callCallback);

    }

    /**
     * An activity host takes precedence; with neither host set, showing and closing do nothing.
     */
    public void showLoading(){
        if(baseActivity!=null){
            baseActivity.showLoading();
        }else if(baseFragment!=null){
            baseFragment.showLoading(baseFragment.getActivity());
        }
    }

    public void closeLoading(){
        if(baseActivity!=null){
            baseActivity.closeLoading();
        }else if(baseFragment!=null){
            baseFragment.closeLoading();
        }
    }

    /**
     * Optional listener; every call site checks it for null, so leaving it unset is allowed.
     */
    InterUpdate interUpdate;

    public void setInterUpdate(InterUpdate interUpdate) {
        this.interUpdate = interUpdate;
    }

    public interface InterUpdate{
        void success();
        void failure();
    }
}
