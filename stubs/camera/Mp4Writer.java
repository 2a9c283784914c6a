// Part of the camera stand-in (CameraRecorder): writes an ISO base media (MP4) file with one video
// track whose samples are JPEG images ("jpeg" sample entry, Motion JPEG), all in one chunk.
package camera;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes frames into an MP4 file in one pass. The constructor truncates the file and writes the
 * ftyp box plus an mdat header whose size is left at zero. addFrame appends each JPEG and records
 * its length. finish then patches the mdat size and appends a moov box built from those lengths,
 * with every sample in a single chunk starting just after the 8-byte mdat header. Each sample
 * lasts 1000 / fps units of a 1000-per-second timescale, so 10 fps gives 100 units per frame.
 * abort closes and deletes the file instead.
 */
final class Mp4Writer {
    private static final int TIMESCALE = 1000;

    private final File file;
    private final int width;
    private final int height;
    private final int fps;
    private final RandomAccessFile out;
    private final List<Integer> sizes = new ArrayList<>();
    private final long mdatStart;

    Mp4Writer(File file, int width, int height, int fps) throws IOException {
        this.file = file;
        this.width = width;
        this.height = height;
        this.fps = fps;
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        ByteArrayOutputStream ftyp = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ftyp);
        d.writeBytes("isom");
        d.writeInt(0x200);
        d.writeBytes("isom");
        d.writeBytes("mp41");
        out.write(box("ftyp", ftyp.toByteArray()));
        mdatStart = out.getFilePointer();
        out.writeInt(0);
        out.writeBytes("mdat");
    }

    void addFrame(byte[] jpeg) throws IOException {
        out.write(jpeg);
        sizes.add(jpeg.length);
    }

    void finish() throws IOException {
        long end = out.getFilePointer();
        out.seek(mdatStart);
        out.writeInt((int) (end - mdatStart));
        out.seek(end);
        out.write(moov(mdatStart + 8));
        out.close();
    }

    void abort() {
        try {
            out.close();
        } catch (IOException ignored) {
        }
        file.delete();
    }

    private byte[] moov(long chunkOffset) throws IOException {
        int delta = TIMESCALE / fps;
        int duration = delta * sizes.size();
        byte[] matrix = matrix();

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(0); // version, flags
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(TIMESCALE);
        d.writeInt(duration);
        d.writeInt(0x00010000); // rate 1.0
        d.writeShort(0x0100); // volume 1.0
        d.write(new byte[10]);
        d.write(matrix);
        d.write(new byte[24]);
        d.writeInt(2); // next track id
        byte[] mvhd = box("mvhd", b.toByteArray());

        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        d.writeInt(0x00000003); // enabled, in movie
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1); // track id
        d.writeInt(0);
        d.writeInt(duration);
        d.write(new byte[8]);
        d.writeShort(0); // layer
        d.writeShort(0); // alternate group
        d.writeShort(0); // volume
        d.writeShort(0);
        d.write(matrix);
        d.writeInt(width << 16);
        d.writeInt(height << 16);
        byte[] tkhd = box("tkhd", b.toByteArray());

        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(TIMESCALE);
        d.writeInt(duration);
        d.writeShort(0x55C4); // "und"
        d.writeShort(0);
        byte[] mdhd = box("mdhd", b.toByteArray());

        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeInt(0);
        d.writeBytes("vide");
        d.write(new byte[12]);
        d.write("VideoHandler".getBytes(StandardCharsets.US_ASCII));
        d.writeByte(0);
        byte[] hdlr = box("hdlr", b.toByteArray());

        byte[] vmhd = box("vmhd", new byte[]{0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        byte[] url = box("url ", new byte[]{0, 0, 0, 1});
        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeInt(1);
        d.write(url);
        byte[] dinf = box("dinf", box("dref", b.toByteArray()));

        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        d.write(new byte[6]);
        d.writeShort(1); // data reference index
        d.write(new byte[16]);
        d.writeShort(width);
        d.writeShort(height);
        d.writeInt(0x00480000); // 72 dpi
        d.writeInt(0x00480000);
        d.writeInt(0);
        d.writeShort(1); // frame count
        byte[] name = new byte[32];
        byte[] text = "Photo - JPEG".getBytes(StandardCharsets.US_ASCII);
        name[0] = (byte) text.length;
        System.arraycopy(text, 0, name, 1, text.length);
        d.write(name);
        d.writeShort(0x0018); // depth
        d.writeShort(-1);
        byte[] jpeg = box("jpeg", b.toByteArray());
        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeInt(1);
        d.write(jpeg);
        byte[] stsd = box("stsd", b.toByteArray());

        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeInt(1);
        d.writeInt(sizes.size());
        d.writeInt(delta);
        byte[] stts = box("stts", b.toByteArray());

        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeInt(1);
        d.writeInt(1);
        d.writeInt(sizes.size());
        d.writeInt(1);
        byte[] stsc = box("stsc", b.toByteArray());

        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(sizes.size());
        for (int size : sizes) d.writeInt(size);
        byte[] stsz = box("stsz", b.toByteArray());

        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeInt(1);
        d.writeInt((int) chunkOffset);
        byte[] stco = box("stco", b.toByteArray());

        byte[] stbl = box("stbl", stsd, stts, stsc, stsz, stco);
        byte[] minf = box("minf", vmhd, dinf, stbl);
        byte[] mdia = box("mdia", mdhd, hdlr, minf);
        byte[] trak = box("trak", tkhd, mdia);
        return box("moov", mvhd, trak);
    }

    private static byte[] matrix() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        int[] m = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : m) d.writeInt(v);
        return b.toByteArray();
    }

    private static byte[] box(String type, byte[]... contents) throws IOException {
        int size = 8;
        for (byte[] c : contents) size += c.length;
        ByteArrayOutputStream b = new ByteArrayOutputStream(size);
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(size);
        d.writeBytes(type);
        for (byte[] c : contents) d.write(c);
        return b.toByteArray();
    }
}
