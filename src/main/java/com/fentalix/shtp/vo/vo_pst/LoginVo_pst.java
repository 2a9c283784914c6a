/*
 * Holds five strings fixed by the constructor, and no method here reads or changes them afterward.
 */
package com.fentalix.shtp.vo.vo_pst;

public class LoginVo_pst {

    private String username;
    private String password;
    private String qqsj;
    private String bbh;
    private String phoneType;

    public LoginVo_pst(String username, String password, String qqsj, String bbh, String phoneType) {
        this.username = username;
        this.password = password;
        this.qqsj = qqsj;
        this.bbh = bbh;
        this.phoneType = phoneType;
    }
}
