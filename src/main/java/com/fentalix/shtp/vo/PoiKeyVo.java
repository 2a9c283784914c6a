/*
 * A key and a salt held as two plain strings in a mutable bean that extends BaseVo; the class only
 * stores them and never uses them.
 */
package com.fentalix.shtp.vo;

/**
 * 用户加解密的 key 与 salt（getPoiAndroid）
 */
public class PoiKeyVo extends BaseVo {

    private String key;
    private String salt;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }
}
