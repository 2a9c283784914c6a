/*
 * Converts images between Base64 text, files, content URIs and Bitmaps, and shrinks them for
 * upload or display. Shrinking has two stages. First, calculateSampleSize picks a decoder
 * subsample that brings the long side near 800 and the short side near 480. Then compressImage
 * re-encodes the image as JPEG at falling quality until the bytes fit about 100 KB, and decodes
 * the result back into a Bitmap. getimage follows that path from a file and comp from an existing
 * Bitmap, while sampleOptions only prepares the first stage for a caller that decodes the URI
 * itself. saveImageSendBroadcast writes a Bitmap to disk and asks the media scanner to index it.
 */
package com.fentalix.shtp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具：Base64 与 Bitmap 互转、尺寸压缩、质量压缩、保存到相册目录
 */
public class ImageUtil {
    /** 尺寸压缩的目标大小（长边 × 短边） */
    private static final float MAX_HEIGHT = 800f;
    /**
     * The two limits apply to the long and short sides, not to width and height, so portrait and
     * landscape pictures shrink alike.
     */
    private static final float MAX_WIDTH = 480f;
    /** 质量压缩的目标大小，KB */
    private static final int MAX_SIZE_KB = 100;

    /**
     * Base64 字符串转 Bitmap，为空或无法解码时返回 null
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input, and decodeByteArray
            // returns null for bytes that are not an image, so both failures end in null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64 大图转 Bitmap：按 RGB_565 解码以减少内存，内存不足时缩小一半再试
     */
    public static Bitmap base64ToBitmapOom(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, so a 2000×2000 image needs
        // about 8 MB instead of 16 MB.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (OutOfMemoryError e) {
            // A sample size of 2 halves each side and keeps a quarter of the pixels, so 2000×2000
            // decodes as 1000×1000 (about 2 MB); a second failure gives null.
            options.inSampleSize = 2;
            try {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            } catch (OutOfMemoryError e2) {
                return null;
            }
        }
    }

    /**
     * Bitmap 转 Base64（JPEG，不换行），bitmap 为 null 时返回 null
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Always JPEG at quality 100, so any transparency is lost; NO_WRAP keeps the whole output
        // on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 直接读取图片文件，不压缩
     */
    public static Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 读取图片文件：按 800×480 采样缩小尺寸后再做质量压缩，无法读取时返回 null
     */
    public static Bitmap getimage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. An unreadable path leaves both at -1, which calculateSampleSize turns into 1,
        // and then the real decode returns null.
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight);
        // This must be reset, or the second decode would again fill only the bounds and return
        // null.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        return compressImage(bitmap);
    }

    /**
     * 尺寸压缩：按 800×480 采样缩小后再做质量压缩
     */
    public static Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // 大于 1MB 时先压一次，避免解码时内存溢出
        if (baos.size() / 1024 > 1024) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        byte[] bytes = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Each decode gets its own stream, because the first one is read to the end.
        BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);
        return compressImage(bitmap);
    }

    /**
     * 质量压缩：逐步降低 JPEG 质量直到不大于 100KB（最低 10）
     */
    public static Bitmap compressImage(Bitmap image) {
        // Quality goes 100, 90, … down to 10, so there are at most ten encodings. With integer
        // division, the loop stops once the bytes drop below 101 × 1024; an image still larger at
        // quality 10 is kept at 10.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > MAX_SIZE_KB && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] bytes = baos.toByteArray();
        // The size limit applies only to the JPEG bytes; the decoded Bitmap's memory depends on
        // its pixel count, so this lowers quality but not memory use.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 先只读 uri 图片的尺寸，返回按 800×480 采样的解码参数；整幅解码大图会耗尽内存
     */
    public static BitmapFactory.Options sampleOptions(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // try-with-resources closes this bounds-only stream, so the caller must open a new stream
        // from the same uri to decode with the returned options.
        try (InputStream bounds = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(bounds, null, options);
        }
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return options;
    }

    // 长边不超过 800、短边不超过 480 时的采样率
    private static int calculateSampleSize(int width, int height) {
        // For 3000×4000: 4000/800 = 5 and 3000/480 = 6.25, so sample is 6. BitmapFactory rounds a
        // non-power-of-two down, so the image decodes at 1/4 as 750×1000.
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        int sample = 1;
        if (longSide > MAX_HEIGHT || shortSide > MAX_WIDTH) {
            sample = (int) Math.max(longSide / MAX_HEIGHT, shortSide / MAX_WIDTH);
        }
        // Makes sure the decoder never gets a sample size below 1.
        return Math.max(sample, 1);
    }

    /**
     * 保存图片到图片目录（FileUtil.getImageFile），并通知媒体库扫描以便在相册中看到
     * @param fileName 文件名（不含扩展名）
     * @param isPng true 保存为 PNG（证照、保单等文字图片），false 保存为 JPEG
     * @return 是否保存成功，bitmap 为 null 时返回 false
     */
    public static boolean saveImageSendBroadcast(Context context, Bitmap bitmap, String fileName, boolean isPng) {
        if (bitmap == null) {
            return false;
        }
        // An existing file with the same name is overwritten, because FileOutputStream truncates
        // it.
        File file = new File(FileUtil.getImageFile(), fileName + (isPng ? ".png" : ".jpg"));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless and ignores the quality value.
            boolean ok = bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            if (!ok) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a successful write; the scan broadcast lets the gallery list the new
        // file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
