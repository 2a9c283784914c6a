/*
 * Targets the video host. For MultipartUploadVodFile with a "file" path, call reads one block and
 * sends it as multipart; every other call goes to Base unchanged.
 */
package com.fentalix.shtp.manager.qcloud.Module;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.TreeMap;

/**
 * 点播模块入口。MultipartUploadVodFile 的参数 file 为本地文件路径：
 * 从 offset 起读出 dataSize 字节（不超过文件末尾）作为分块随请求上传。
 */
public class Vod extends Base {

	public Vod() {
		this.serverHost = "vod.api.qcloud.com";
	}

	@Override
	public String call(String actionName, TreeMap<String, Object> params) throws Exception {
		if (!"MultipartUploadVodFile".equals(actionName) || params == null || !params.containsKey("file")) {
			return super.call(actionName, params);
		}
		// Works on a copy, so the caller's map keeps "file" for the next block.
		TreeMap<String, Object> rest = new TreeMap<String, Object>(params);
		File file = new File(String.valueOf(rest.remove("file")));
		long offset = Long.parseLong(String.valueOf(rest.get("offset")));
		long dataSize = Long.parseLong(String.valueOf(rest.get("dataSize")));
		byte[] block;
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			// Example: a 1,200,000-byte file at offset 524,288 with dataSize 1,048,576 reads
			// 675,712 bytes, and dataSize is rewritten to that number. An offset past the end
			// gives an empty block.
			long size = Math.max(0, Math.min(dataSize, in.length() - offset));
			block = new byte[(int) size];
			in.seek(offset);
			in.readFully(block);
		} finally {
			in.close();
		}
		rest.put("dataSize", block.length);
		return send(actionName, rest, block);
	}
}
