/*
 * Holds the upload result codes and the result record: a code of 0 means success and videoId
 * carries the server's file ID, while 1002 means the reply could not be parsed.
 */
package com.fentalix.shtp.manager.videoupload;

/**
 * 视频上传结果定义
 */
public class TXUGCPublishTypeDef {

    public static final int PUBLISH_RESULT_OK = 0;                      //上传成功
    public static final int PUBLISH_RESULT_UPLOAD_RESPONSE_ERROR = 1002; //服务器返回无法解析

    /**
     * 上传结果：retCode为0时videoId是服务器返回的视频ID(fileId)
     */
    public static final class TXPublishResult {
        public int retCode;         //错误码，0表示成功
        public String descMsg;      //错误描述
        public String videoId;      //视频ID
        public String videoURL;     //视频地址
    }
}
