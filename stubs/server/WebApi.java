/*
 * Parses the form-encoded request body and answers with JSON. Empty filedata, empty filetype, or
 * data that is not Base64 or not a readable image gives restate "0" with a reason, checked in that
 * order. Otherwise the image bytes are kept in memory under the next KC-numbered id, and restate
 * "1" is returned with that id, the byte count and the width and height.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 网页界面用到的其他主机：快处易赔的图片上传（insurance.example）。
 * 请求为表单 filedata（Base64 图片）、filetype、filepass；返回明文 JSON {restate, redes, data}，
 * restate "1" 成功，data 为 JSON 文本（文件编号、类型、通道、字节数、宽高）。
 */
public class WebApi {
    /** 快处易赔主机 */
    static final String KCYP_HOST = "insurance.example";
    static final String KCYP_UPLOAD = "/restservices/kckpshwebrest/kcypUploadFile/query";

    /** 收到的图片：编号 → 内容 */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int nextId = 1;

    /** 快处易赔上传图片 */
    void kcypUploadFile(HttpExchange ex, String rest) throws IOException {
        Map<String, String> form = form(ex);
        String filedata = form.getOrDefault("filedata", "");
        String filetype = form.getOrDefault("filetype", "");
        String filepass = form.getOrDefault("filepass", "");
        JsonObject reply = new JsonObject();
        byte[] image = null;
        BufferedImage picture = null;
        try {
            image = Base64.getMimeDecoder().decode(filedata);
            picture = image.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(image));
        } catch (IllegalArgumentException e) {
            // 不是 Base64：按图片格式错误处理
        }
        if (filedata.isEmpty()) {
            reply.addProperty("restate", "0");
            reply.addProperty("redes", "图片数据不能为空");
        } else if (filetype.isEmpty()) {
            reply.addProperty("restate", "0");
            reply.addProperty("redes", "文件类型不能为空");
        } else if (picture == null) {
            reply.addProperty("restate", "0");
            reply.addProperty("redes", "图片格式错误");
        } else {
            String fileid;
            synchronized (files) {
                fileid = String.format("KC%06d", nextId++);
                files.put(fileid, image);
            }
            JsonObject data = new JsonObject();
            data.addProperty("fileid", fileid);
            data.addProperty("filetype", filetype);
            data.addProperty("filepass", filepass);
            data.addProperty("filesize", image.length);
            data.addProperty("width", picture.getWidth());
            data.addProperty("height", picture.getHeight());
            reply.addProperty("restate", "1");
            reply.addProperty("redes", "上传成功");
            reply.addProperty("data", data.toString());
        }
        Server.log("POST " + KCYP_HOST + KCYP_UPLOAD + " filetype=" + filetype + " filepass=" + filepass
                + " filedata=<" + filedata.length() + " chars>");
        Server.log("reply kcypUploadFile " + reply);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out);
        }
    }

    /** application/x-www-form-urlencoded 的请求体 */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.put(name, value.trim());
        }
        return fields;
    }
}
