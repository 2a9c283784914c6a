/*
 * Plain holder for one menu item with four String fields and no BaseVo parent, so it carries no
 * code or msg status.
 */
package com.fentalix.shtp.vo;

/**
 * 首页功能项（assets 中的 homeFuncMenus）
 */
public class HomeFunction {

    private String funcId;    // 功能编号
    private String funcName;    // 名称
    private String funcImg;    // 图标名称
    /**
     * status is free text; nothing here restricts it to particular values, so callers decide what
     * counts as switched on.
     */
    private String status;    // 开关状态

    public String getFuncId() {
        return funcId;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncImg() {
        return funcImg;
    }

    public void setFuncImg(String funcImg) {
        this.funcImg = funcImg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
