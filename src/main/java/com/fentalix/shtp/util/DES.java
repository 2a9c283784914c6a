/*
 * Encrypts and decrypts with single DES and converts between bytes and hex text. encode runs UTF-8
 * bytes through encrypt and then byteToHexString, and decode reverses this through
 * hexStringToBytes and decrypt. The bare "DES" transformation leaves mode and padding to the
 * provider default, so both ends must resolve it the same way.
 */
package com.fentalix.shtp.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/*
 *DES加密和解密
 */
public class DES {

    /*
     *DES加密
     */
    public static byte[] encrypt(byte[] datasource,String sPrivateKey) {
        try{
            SecureRandom random = new SecureRandom();

            // DESKeySpec reads the first 8 bytes of the key in the platform default charset and
            // throws if fewer are present.
            DESKeySpec desKey = new DESKeySpec(sPrivateKey.getBytes());
            //创建一个密匙工厂，然后用它把DESKeySpec转换成
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            //Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            //用密匙初始化Cipher对象
           cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
            //正式执行加密操作
            return cipher.doFinal(datasource);
        }catch(Throwable e){
            // Any error, including a short key, is printed and null is returned. encode then
            // passes that null to byteToHexString, which returns null.
            e.printStackTrace();
        }
        return null;
    }
    /*
     * DES解密
     */
    public static byte[] decrypt(byte[] src,String sPrivateKey) throws Exception {
        // Unlike encrypt, decrypt lets every exception reach the caller.
        SecureRandom random = new SecureRandom();

        // 创建一个DESKeySpec对象
        DESKeySpec desKey = new DESKeySpec(sPrivateKey.getBytes());
        // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // 将DESKeySpec对象转换成SecretKey对象
        SecretKey securekey = keyFactory.generateSecret(desKey);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance("DES");
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, random);
        // 真正开始解密操作
        return cipher.doFinal(src);
    }

    public static String byteToHexString(byte[] srcBytes) throws Exception {
        StringBuilder stringBuilder = new StringBuilder("");
        if (srcBytes == null || srcBytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < srcBytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes 255 and prints
            // "ff" instead of a sign-extended value.
            int v = srcBytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading 0, so 10 gives "0a" and every byte yields two
            // lowercase hex characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    /**
     * charToByte:字符转字节
     */
    private static byte charToByte(char c) {
        // Returns -1 for any character outside 0-9 and A-F.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
    /**
     * hexStringToBytes:16进制字符串转字节数组
     */
    public static byte[] hexStringToBytes(String hexString) throws Exception {
        if (hexString == null || "".equals(hexString)) {
            return null;
        }
        // Upper-casing lets the lowercase output of byteToHexString be read back.
        hexString = hexString.toUpperCase();
        // Integer division means an odd-length string drops its last character.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // High nibble shifted left 4 and OR'd with the low nibble: "0aff" becomes "0AFF", then
            // bytes 0x0A and 0xFF.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * DES加密
     */
    public static String encode(String source,String key) throws Exception {
        return byteToHexString(encrypt(source.getBytes("utf-8"),key));
    }
    /**
     * 解密
     */
    public static String decode(String str,String key) throws Exception {
        return new String(decrypt(hexStringToBytes(str),key),"UTF-8");
    }

}
