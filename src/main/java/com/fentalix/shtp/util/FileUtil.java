/*
 * Collects file helpers for external storage paths, media Uris, assets and the app cache. The path
 * builders join the external storage root with names from Constant and create directories on
 * demand. getPath resolves document, content and file Uris to a filesystem path through
 * getDataColumn. The size and delete helpers recurse over directories and treat a null listFiles
 * result as an empty folder, and FormatFileSize turns byte counts into text.
 */
package com.fentalix.shtp.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具：程序目录（外部存储下的 Constant.File）、图片/视频目录、缓存大小与清理、assets 读取等
 */
public class FileUtil {

    /** 可以作为举报视频的扩展名 */
    private static final String[] VIDEO_SUFFIXES = {"mp4", "3gp", "mov", "avi", "mkv", "wmv", "flv", "rmvb", "m4v", "mpeg", "mpg", "ts"};

    /**
     * 程序根目录，如 /storage/emulated/0/ + Constant.File
     */
    public static String getRootPath() {
        // The returned string ends in a separator, so callers append a file name directly; this
        // method does not create the directory.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constant.File + File.separator;
    }

    /**
     * 图片目录（拍照、保存图片），不存在时创建
     */
    public static File getImageFile() {
        // A failure of mkdirs is not reported, so the returned directory may still not exist.
        File dir = new File(Environment.getExternalStorageDirectory(), Constant.FileImage);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 视频缓存目录，不存在时创建
     */
    public static File getVideoFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), Constant.FileVideo);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 新图片文件名，按时间命名：IMG_20200703_110000123.jpg
     */
    public static String genImageName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /**
     * 链接最后一个 "/" 之后的文件名（去掉 "?" 之后的参数）
     */
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = url;
        // The query is cut first so that a "/" inside it is not taken as the end of the path:
        // "a/b/c.jpg?x=1/y" gives "c.jpg". With no "/", lastIndexOf returns -1 and the whole name
        // is kept.
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * 把 assets 中的文件 assetName 复制到 destDir 目录（同名覆盖），并提示保存结果
     */
    public static void CopyAsset(Context context, String assetName, String destDir) {
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only the last path segment of the asset name is used, so "docs/guide.pdf" is written as
        // guide.pdf directly under destDir.
        File outFile = new File(dir, getFileNameFromUrl(assetName));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            Utils.showToast(context, "文件已保存到" + outFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Utils.showToast(context, "文件保存失败");
        } finally {
            // Both streams are closed in finally whether or not copying succeeded; either one may
            // still be null if opening failed.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 读取 assets 中的文本文件（UTF-8），失败返回 ""
     */
    public static String getFromAssets(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline is appended after every line, including the last, and readLine strips
                // "\r", so Windows line endings come back as "\n".
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return sb.toString();
    }

    /**
     * 文件大小（字节），路径为空或文件不存在时返回 0
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /**
     * 扩展名是否为常见视频格式
     */
    public static boolean isVideoByEnd(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        // Matching is case-insensitive and uses the text after the last dot: "a.MP4" counts as a
        // video, "a.mp4.txt" does not, and a path without a dot is rejected.
        String suffix = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String s : VIDEO_SUFFIXES) {
            if (s.equals(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读取媒体信息判断文件是否含有视频轨道
     */
    public static boolean isVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The check reads the container's metadata rather than the file name, so a renamed
            // video still counts. A source that cannot be opened throws a RuntimeException, which
            // gives false.
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // release runs in finally, so the native retriever is freed after both the normal
                // and the exception return.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 由选择文件返回的 Uri 得到文件路径，无法得到时返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            // Only the primary volume is mapped; documents on other volumes fall through to the
            // null at the end.
            if ("com.android.externalstorage.documents".equals(authority)) {
                // primary:DCIM/xxx.mp4
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + File.separator + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already holds the file path after the prefix. Otherwise the id must
                // be a number for the public downloads table, and a non-numeric id returns null.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // video:123
                String[] split = docId.split(":");
                Uri contentUri = null;
                // The part before ":" picks the media table and the part after it is the row _id:
                // "video:123" queries row 123 of the video table. Other types return null.
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
            return null;
        }
        // A content Uri that is not a document Uri is queried directly for its _data column.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            // Only the _data column of the first matching row is read. No cursor, no row, a
            // missing column or a query exception all give null, and the cursor is closed in
            // finally.
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 目录（或文件）总大小，字节
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as 0 bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * 应用缓存大小：内部缓存目录 + 外部缓存目录
     */
    public static long getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // The external cache is counted only while external storage is mounted, which matches the
        // condition in clearAllCache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return size;
    }

    /**
     * 清除应用缓存：内部缓存目录和外部缓存目录中的内容
     */
    public static void clearAllCache(Context context) {
        deleteDirContent(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDirContent(context.getExternalCacheDir());
        }
    }

    /**
     * 删除目录下（含子目录）的所有文件，保留目录本身
     */
    public static void deleteOnlyFiles(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // Unlike deleteDirContent, this method never deletes directories, so the folder tree stays
        // and only the files are removed.
        if (dir.isFile()) {
            dir.delete();
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteOnlyFiles(f);
            }
        }
    }

    // 删除目录中的文件和子目录，目录本身保留
    private static void deleteDirContent(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
    }

    private static void deleteDir(File file) {
        // Children are deleted before the directory itself because File.delete fails on a
        // directory that is not empty.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteDir(f);
                }
            }
        }
        file.delete();
    }

    /**
     * 字节数转为可读大小：如 0B、512.00KB、1.50MB、2.00GB
     */
    public static String FormatFileSize(long size) {
        // Each unit is tried in turn, and the first value whose next larger unit is below 1 is
        // returned: 512 gives "512B", 1536 gives 1.5 KB and "1.50KB", and 1572864 gives "1.50MB".
        double kb = size / 1024.0;
        if (kb < 1) {
            return size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return scale(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return scale(mb) + "MB";
        }
        double tb = gb / 1024;
        if (tb < 1) {
            return scale(gb) + "GB";
        }
        return scale(tb) + "TB";
    }

    private static String scale(double value) {
        // The BigDecimal is built from the double's decimal string, so rounding follows the
        // printed digits: 1.005 gives "1.01", whereas the exact binary value would round to
        // "1.00".
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
