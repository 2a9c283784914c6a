/*
 * Credential holder with no setters, built one of two ways: username with password, or zjlx and
 * zjhm with password.
 */
package com.fentalix.shtp.vo.req;

public class LoginAccount {
    private String username;
    private String password;
    private String zjlx;
    private String zjhm;

    public LoginAccount(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public LoginAccount(String zjlx, String zjhm, String password) {
        this.zjlx = zjlx;
        this.zjhm = zjhm;
        this.password = password;
    }

    /**
     * Returns null when the object was built with the three-argument constructor.
     */
    public String getUsername() {
        return username;
    }

    public String getZjlx() {
        return zjlx;
    }

    public String getZjhm() {
        return zjhm;
    }

    public String getPassword() {
        return password;
    }
}
