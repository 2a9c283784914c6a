/*
 * Uploads one local video to the cloud video service on a background thread and reports back
 * through VideoPublishListener. beginUpload checks the file, then upload() sends it in blocks
 * through MultipartUploadVodFile, looping on the server's reply. Progress and the final result are
 * posted to the main looper through mHandler. A missing or empty file is reported at once on the
 * calling thread. Any exception thrown during the upload, including one from a reply that lacks an
 * expected field, ends in onPublishFail.
 */
package com.fentalix.shtp.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.fentalix.shtp.manager.qcloud.Module.Vod;
import com.fentalix.shtp.manager.qcloud.QcloudApiModuleCenter;
import com.fentalix.shtp.manager.qcloud.Utilities.SHA1;
import com.fentalix.shtp.manager.videoupload.TXUGCPublishTypeDef;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频文件上传腾讯云
 * 与 VideoUploadManager 相同：点播模块 Vod 的分块上传（MultipartUploadVodFile），用同一账号密钥签名；
 * 每上传一块回调一次进度，完成时云端的 fileId 作为 videoId 回调，云端的错误码作为 retCode 回调，
 * 网络异常回调 onPublishFail。所有回调都在主线程执行。
 */
public class VideoUpTXManager {

    private static final String TAG = "VideoUpTXManager";

    private Handler mHandler;
    private VideoUpVo_pst videoUpVo_pst;
    private VideoPublishListener listener;

    public VideoUpTXManager(Context context, VideoUpVo_pst videoUpVo_pst, VideoPublishListener listener) {
        // The handler is bound to the main looper, so every posted callback runs on the UI thread.
        this.mHandler = new Handler(context.getMainLooper());
        this.videoUpVo_pst = videoUpVo_pst;
        this.listener = listener;
    }

    /**
     * 开始上传
     */
    public void beginUpload() {
        String path = videoUpVo_pst.getPathVideoFile();
        final File file = TextUtils.isEmpty(path) ? null : new File(path);
        // Fails fast for a blank path, a path that is not a regular file, or a zero-length file,
        // before any thread starts.
        if (file == null || !file.isFile() || file.length() <= 0) {
            listener.onPublishFail("视频文件不存在");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final TXUGCPublishTypeDef.TXPublishResult result = upload(file);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPublishComplete(result);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "upload failure:" + e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPublishFail("上传失败，请检查网络");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 分块上传：首块 512K，之后按云端返回的 offset 续传，每块最大 1M
     */
    private TXUGCPublishTypeDef.TXPublishResult upload(File file) throws Exception {
        TreeMap<String, Object> config = new TreeMap<String, Object>();
        config.put("SecretId", VideoUploadManager.SecretId);
        config.put("SecretKey", VideoUploadManager.SecretKey);
        config.put("RequestMethod", "POST");
        config.put("DefaultRegion", "sh");
        // The center copies SecretId, SecretKey, RequestMethod and DefaultRegion into a Vod
        // module, which then signs each request.
        QcloudApiModuleCenter module = new QcloudApiModuleCenter(new Vod(), config);

        final long fileSize = file.length();
        String name = file.getName();
        int pos = name.lastIndexOf(".");
        TreeMap<String, Object> queryArr = new TreeMap<String, Object>();
        queryArr.put("fileSha", SHA1.fileNameToSHA(file.getPath()));
        // A name like VID_1.mp4 gives fileType mp4 and fileName VID_1; a name with no dot, or only
        // a leading one, keeps the whole name and an empty type.
        queryArr.put("fileType", pos > 0 ? name.substring(pos + 1) : "");
        queryArr.put("fileName", pos > 0 ? name.substring(0, pos) : name);
        queryArr.put("fileSize", fileSize);
        // "file" holds the path; Vod reads the block from it and leaves it out of the signed
        // parameters.
        queryArr.put("file", file.getPath());
        queryArr.put("isTranscode", 1);
        queryArr.put("isScreenshot", 1);
        queryArr.put("isWatermark", 0);

        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        long offset = 0;
        boolean restarted = false;
        while (true) {
            queryArr.put("offset", offset);
            // The first request asks for 512 KiB and later ones for up to 1 MiB. For a
            // 3,000,000-byte file the first block is 524,288 bytes, and each later one starts at
            // the offset the server reports and takes min(1,048,576, remaining). Vod trims a
            // request that runs past the end, so a 100,000-byte file sends 100,000 bytes in its
            // first request.
            queryArr.put("dataSize", offset == 0 ? 512 * 1024 : Math.min(1024 * 1024, fileSize - offset));
            String reply = module.call("MultipartUploadVodFile", queryArr);
            Log.i(TAG, "result:" + reply);
            JSONObject jsonObject;
            try {
                // A reply that is not JSON ends the upload with
                // PUBLISH_RESULT_UPLOAD_RESPONSE_ERROR and the raw text in descMsg.
                jsonObject = new JSONObject(reply);
            } catch (JSONException e) {
                result.retCode = TXUGCPublishTypeDef.PUBLISH_RESULT_UPLOAD_RESPONSE_ERROR;
                result.descMsg = reply;
                return result;
            }
            int code = jsonObject.getInt("code");
            // 返回这两个错误码时从头重新上传一次
            if ((code == -3002 || code == -3000) && !restarted) {
                restarted = true;
                offset = 0;
                continue;
            }
            if (code != 0) {
                result.retCode = code;
                result.descMsg = jsonObject.optString("message");
                return result;
            }
            final boolean done = jsonObject.getInt("flag") == 1;
            // On the final block the reply's offset is not read; progress reports fileSize, so the
            // listener sees 100 percent.
            final long uploaded = done ? fileSize : Long.parseLong(jsonObject.getString("offset"));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPublishProgress(uploaded, fileSize);
                }
            });
            if (done) {
                result.retCode = TXUGCPublishTypeDef.PUBLISH_RESULT_OK;
                result.videoId = jsonObject.getString("fileId");
                result.videoURL = jsonObject.optString("url");
                return result;
            }
            offset = uploaded;
        }
    }

    /**
     * 上传回调
     */
    public interface VideoPublishListener {
        /**
         * 上传进度
         */
        void onPublishProgress(long uploadBytes, long totalBytes);

        /**
         * 上传完成，retCode为0表示成功
         */
        void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result);

        /**
         * 上传失败
         */
        void onPublishFail(String errMsg);
    }
}
