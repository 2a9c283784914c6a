/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, carrying the
 * ciphertext as Base64. Key and IV are turned into bytes with the platform default charset, while
 * the plaintext uses UTF-8.
 */
package com.fentalix.shtp.network.des;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Des3 {
    private static final String encoding = "utf-8";

    /**
     * 加密
     * @param str   需要加密的明文
     * @param key   秘钥
     * @param iv    向量
     * @return Base64编码的密文
     */
    public static String encode(String str, String key, String iv){
        byte[] bytes = null;
        try {
            // DESedeKeySpec uses the first 24 key bytes and throws if fewer are present.
            DESedeKeySpec spec = new DESedeKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede"); //获得密钥
            SecretKey secretKey = keyFactory.generateSecret(spec);
            String algorithm = "desede/CBC/PKCS5Padding";

            Cipher cipher = Cipher.getInstance(algorithm);// 获得加密对象
            // DESede in CBC mode needs an 8-byte IV; any other length makes init throw.
            IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
            //加密
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ips);
            bytes = cipher.doFinal(str.getBytes(encoding));
        } catch (Exception e) {
            // On any failure bytes stays null, and that null is what gets handed to Base64.encode.
            e.printStackTrace();
        }
        return Base64.encode(bytes);
    }

    /**
     * 解密
     * @param str   需要解密的密文
     * @param key   秘钥
     * @param iv    向量
     * @return 明文
     */
    public static String decode(String str, String key, String iv){
        String ret = null;
        try {
            DESedeKeySpec spec = new DESedeKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede"); //获得密钥
            SecretKey secretKey = keyFactory.generateSecret(spec);
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");// 获得解密对象
            IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
            //解密
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ips);
            byte[] bytes = cipher.doFinal(Base64.decode(str));
            ret = new String(bytes, encoding);
        } catch (Exception e) {
            // A wrong key, IV, bad Base64 or bad padding leaves ret null, so null is returned
            // instead of an exception.
            e.printStackTrace();
        }
        return ret;
    }
}
