/*
 * Converts bytes to standard Base64 text and back. encode maps each 3 bytes to 4 characters
 * through ENCODE_TABLE and pads the tail with "=". decode uses DECODE_TABLE, the reverse lookup
 * built once in the static block, collecting 6 bits per character and emitting a byte whenever 8
 * are pending.
 */
package com.fentalix.shtp.network.des;

import java.io.ByteArrayOutputStream;

/**
 * 标准 Base64 编解码（RFC 4648 字母表，带 "=" 补位，不换行），与 Des3 配合使用。
 * 纯 Java 实现，不依赖 android.util.Base64。
 */
public class Base64 {
    private static final char[] ENCODE_TABLE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Indexed by character code below 128; -1 marks characters outside the alphabet, so decode
     * skips them.
     */
    private static final int[] DECODE_TABLE = new int[128];

    static {
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < ENCODE_TABLE.length; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = i;
        }
    }

    /**
     * 编码
     * @param data 原始字节，为 null 时返回 null（Des3 加密失败时即为 null）
     * @return Base64 字符串
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // The capacity is the exact output length: 4 input bytes give (4 + 2) / 3 * 4 = 8
        // characters.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        int i = 0;
        while (i + 3 <= data.length) {
            int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
            sb.append(ENCODE_TABLE[(n >>> 18) & 0x3f]);
            sb.append(ENCODE_TABLE[(n >>> 12) & 0x3f]);
            sb.append(ENCODE_TABLE[(n >>> 6) & 0x3f]);
            sb.append(ENCODE_TABLE[n & 0x3f]);
            i += 3;
        }
        // One leftover byte fills two characters (6 bits, then 2 bits padded with zeros) plus
        // "=="; two leftover bytes fill three characters plus "=".
        int rest = data.length - i;
        if (rest == 1) {
            int n = (data[i] & 0xff) << 16;
            sb.append(ENCODE_TABLE[(n >>> 18) & 0x3f]);
            sb.append(ENCODE_TABLE[(n >>> 12) & 0x3f]);
            sb.append("==");
        } else if (rest == 2) {
            int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
            sb.append(ENCODE_TABLE[(n >>> 18) & 0x3f]);
            sb.append(ENCODE_TABLE[(n >>> 12) & 0x3f]);
            sb.append(ENCODE_TABLE[(n >>> 6) & 0x3f]);
            sb.append('=');
        }
        return sb.toString();
    }

    /**
     * 解码。字母表以外的字符（换行、空格等）被跳过，遇到 "=" 结束。
     * @param str Base64 字符串
     * @return 原始字节
     */
    public static byte[] decode(String str) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length() * 3 / 4);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '=') {
                break;
            }
            if (c >= DECODE_TABLE.length || DECODE_TABLE[c] < 0) {
                continue;
            }
            // Older bits shift off the top of the int, but only the low 12 bits are ever read, so
            // output is unaffected. Example: values 19 then 16 give 12 bits, byte 77 is written
            // and 4 bits stay pending; fewer than 8 bits left at the end are dropped.
            buffer = (buffer << 6) | DECODE_TABLE[c];
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >>> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }
}
