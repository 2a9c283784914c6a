/*
 * Response holder that adds a list of ConfigBean entries to the code, msg and ydsj inherited from
 * BaseVo; each entry pairs a dmlb key with an xfyx value, and both are kept as text.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 功能开关配置（getConfig）
 */
public class AppConfigVo extends BaseVo {

    /**
     * Null until setConfigRes runs; the getter hands back this same list reference, so edits made
     * through it change this object.
     */
    private List<ConfigBean> configRes;

    public List<ConfigBean> getConfigRes() {
        return configRes;
    }

    public void setConfigRes(List<ConfigBean> configRes) {
        this.configRes = configRes;
    }

    /**
     * 一项配置
     */
    public static class ConfigBean {

        private String dmlb;    // 配置项
        private String xfyx;    // 开关值

        public String getDmlb() {
            return dmlb;
        }

        public void setDmlb(String dmlb) {
            this.dmlb = dmlb;
        }

        public String getXfyx() {
            return xfyx;
        }

        public void setXfyx(String xfyx) {
            this.xfyx = xfyx;
        }
    }
}
