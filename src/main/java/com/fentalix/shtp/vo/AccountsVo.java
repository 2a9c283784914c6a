/*
 * Carries an account-list response on top of BaseVo: a count plus a list of AcctBean entries, each
 * holding the two strings sjhm and zcsj.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 账号信息
 */
public class AccountsVo extends BaseVo{

    /**
     * count is stored on its own; nothing here keeps it equal to accountList's size, and it stays
     * 0 if never set.
     */
    private int count;
    private List<AcctBean> accountList;

    public List<AcctBean> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<AcctBean> accountList) {
        this.accountList = accountList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * AcctBean is a non-static inner class, so every instance is tied to an enclosing AccountsVo
     * and cannot be built without one.
     */
    public class AcctBean {

        private String zcsj;
        private String sjhm;

        public String getSjhm() {
            return sjhm;
        }

        public void setSjhm(String sjhm) {
            this.sjhm = sjhm;
        }

        public String getZcsj() {
            return zcsj;
        }

        public void setZcsj(String zcsj) {
            this.zcsj = zcsj;
        }
    }
}
