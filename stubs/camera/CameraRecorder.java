// Stand-in for the phone's camera and microphone as a video recorder (there is no camera here).
// While recording it "films" a synthetic street scene: every 100 ms of the main looper's clock it
// draws a 320x240 frame (road, moving lane marks, a car, the time) and stores it as a JPEG sample;
// stop() closes a small real video file: an MP4 with a Motion-JPEG video track (Mp4Writer).
package camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 摄像头录像：start(path) 开始，stop() 结束并写完文件；录制不足一帧时 stop() 抛出 RuntimeException（文件无效）。
 */
public class CameraRecorder {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;
    public static final int FPS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SurfaceHolder preview;
    private Mp4Writer writer;
    private File file;
    private long startTime;
    private int frames;

    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            if (writer == null) return;
            try {
                writer.addFrame(shoot(SystemClock.elapsedRealtime() - startTime));
                frames++;
            } catch (IOException e) {
                throw new IllegalStateException("camera write failed", e);
            }
            handler.postDelayed(this, 1000 / FPS);
        }
    };

    /** 预览画面显示在这里（可为 null） */
    public void setPreviewDisplay(SurfaceHolder holder) {
        this.preview = holder;
    }

    public void start(String path) throws IOException {
        if (writer != null) throw new IllegalStateException("already recording");
        file = new File(path);
        writer = new Mp4Writer(file, WIDTH, HEIGHT, FPS);
        startTime = SystemClock.elapsedRealtime();
        frames = 0;
        handler.postDelayed(capture, 1000 / FPS);
    }

    /** 结束录像，返回录制的帧数 */
    public int stop() {
        if (writer == null) throw new IllegalStateException("not recording");
        handler.removeCallbacks(capture);
        Mp4Writer w = writer;
        writer = null;
        try {
            if (frames == 0) {
                w.abort();
                throw new RuntimeException("stop failed: no frames recorded");
            }
            w.finish();
        } catch (IOException e) {
            throw new RuntimeException("stop failed", e);
        }
        return frames;
    }

    /** 放弃录像（未 stop 时删除未写完的文件） */
    public void release() {
        handler.removeCallbacks(capture);
        if (writer != null) {
            writer.abort();
            writer = null;
        }
    }

    /** 画出录制 ms 毫秒时的画面，返回 JPEG 数据 */
    private byte[] shoot(long ms) {
        Canvas c = new Canvas(frame);
        c.drawColor(Color.rgb(135, 190, 235));
        paint.setColor(Color.rgb(90, 90, 96));
        c.drawRect(0, 110, WIDTH, HEIGHT, paint);
        paint.setColor(Color.WHITE);
        int shift = (int) (ms / 10 % 60);
        for (int x = -60 + shift; x < WIDTH; x += 60) {
            c.drawRect(x, 172, x + 30, 178, paint);
        }
        int carX = (int) (ms / 8 % (WIDTH + 90)) - 90;
        paint.setColor(Color.rgb(200, 40, 40));
        c.drawRect(carX, 130, carX + 90, 165, paint);
        paint.setColor(Color.rgb(20, 60, 160));
        c.drawRect(carX + 30, 152, carX + 60, 162, paint);
        paint.setColor(Color.BLACK);
        c.drawCircle(carX + 20, 167, 9, paint);
        c.drawCircle(carX + 70, 167, 9, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14);
        c.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()), 8, 20, paint);
        if (preview != null && preview.getSurface() != null && preview.getSurface().isValid()) {
            Canvas p = preview.lockCanvas();
            if (p != null) {
                p.drawBitmap(frame, 0, 0, null);
                preview.unlockCanvasAndPost(p);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
