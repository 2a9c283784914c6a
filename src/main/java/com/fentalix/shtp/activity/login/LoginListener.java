/*
 * Receives a checked LoginAccount and login type from the login fragments.
 */
package com.fentalix.shtp.activity.login;

import com.fentalix.shtp.vo.req.LoginAccount;

public interface LoginListener {

    void getPoi(int loginType, LoginAccount loginAccount);

    void login(int loginType, LoginAccount loginAccount);
}
