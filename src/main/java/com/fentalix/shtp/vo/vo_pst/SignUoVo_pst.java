/*
 * Bundles four strings set by the constructor; the fields are public, so callers may read or
 * overwrite them directly.
 */
package com.fentalix.shtp.vo.vo_pst;

public class SignUoVo_pst {

    public String username;
    public String password;
    public String code;
    public String qqsj;

    public SignUoVo_pst(String username, String password, String code, String qqsj) {
        this.username = username;
        this.password = password;
        this.code = code;
        this.qqsj = qqsj;
    }
}
