package com.fentalix.shtp.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.fentalix.shtp.manager.videoupload.TXUGCPublishTypeDef;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.vo.vo_pst.VideoUpVo_pst;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

/**
 * 视频文件上传
 * 以multipart表单把 VideoUpVo_pst.pathVideoFile 上传到服务器 service/vodUpload，
 * 表单字段 file(视频文件)、fileName(去掉扩展名的文件名)、fileType(扩展名)；
 * 返回JSON {code, msg, fileId, videoURL}，code为0时fileId作为videoId回调。
 * 所有回调都在主线程执行。
 */
public class VideoUpTXManager {

    private static final String TAG = "VideoUpTXManager";
    private static final String UPLOAD_PATH = "service/vodUpload";
    private static final long SEGMENT_SIZE = 8 * 1024;

    private static OkHttpClient client;

    private Handler mHandler;
    private VideoUpVo_pst videoUpVo_pst;
    private VideoPublishListener listener;

    public VideoUpTXManager(Context context, VideoUpVo_pst videoUpVo_pst, VideoPublishListener listener) {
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
        if (file == null || !file.isFile() || file.length() <= 0) {
            listener.onPublishFail("视频文件不存在");
            return;
        }

        String name = file.getName();
        int pos = name.lastIndexOf(".");
        String fileName = pos > 0 ? name.substring(0, pos) : name;
        String fileType = pos > 0 ? name.substring(pos + 1) : "";

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileName", fileName)
                .addFormDataPart("fileType", fileType)
                .addFormDataPart("file", name, new ProgressRequestBody(file))
                .build();
        Request request = new Request.Builder()
                .url(NetworkClient.getURL() + UPLOAD_PATH)
                .post(body)
                .build();

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "upload failure:" + e.getMessage());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPublishFail("上传失败，请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
                String str = response.body() == null ? "" : response.body().string();
                Log.i(TAG, "upload result:" + str);
                if (!response.isSuccessful()) {
                    result.retCode = response.code();
                    result.descMsg = response.message();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        result.retCode = jsonObject.getInt("code");
                        result.descMsg = jsonObject.optString("msg");
                        result.videoId = jsonObject.optString("fileId");
                        result.videoURL = jsonObject.optString("videoURL");
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.retCode = TXUGCPublishTypeDef.PUBLISH_RESULT_UPLOAD_RESPONSE_ERROR;
                        result.descMsg = str;
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPublishComplete(result);
                    }
                });
            }
        });
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .build();
        }
        return client;
    }

    /**
     * 写出文件时回调上传进度，进度百分比变化时才回调
     */
    private class ProgressRequestBody extends RequestBody {
        private File file;

        private ProgressRequestBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long totalBytes = contentLength();
            long uploadBytes = 0;
            int lastPercent = -1;
            try (Source source = Okio.source(file)) {
                long read;
                while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                    sink.flush();
                    uploadBytes += read;
                    int percent = (int) (uploadBytes * 100 / totalBytes);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long uploaded = uploadBytes;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPublishProgress(uploaded, totalBytes);
                            }
                        });
                    }
                }
            }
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
