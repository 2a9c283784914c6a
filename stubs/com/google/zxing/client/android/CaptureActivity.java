// Stand-in for zxing's Android CaptureActivity. There is no camera preview here: the activity
// decodes a picture file with zxing core instead of camera frames. The file is named by the
// system property "shtp.scan.image", or else by the "shtp.scan.image" value in the app's default
// SharedPreferences. The decoded text is returned as the "result" extra with RESULT_OK;
// RESULT_CANCELED when there is no picture or no code in it.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码界面：识别图片中的二维码/条码并返回结果。
 */
public class CaptureActivity extends Activity {

    /** Names the picture to decode (system property, or key in the default preferences). */
    private static final String SCAN_IMAGE_KEY = "shtp.scan.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(imagePath());
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String imagePath() {
        String path = System.getProperty(SCAN_IMAGE_KEY);
        if (TextUtils.isEmpty(path)) {
            path = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).getString(SCAN_IMAGE_KEY, null);
        }
        return path;
    }

    /**
     * Text of the first QR code or barcode found in the picture, or null.
     */
    private static String decode(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
