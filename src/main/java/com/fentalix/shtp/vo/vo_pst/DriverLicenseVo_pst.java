package com.fentalix.shtp.vo.vo_pst;

/**
 * 驾驶证违法查询参数
 */
public class DriverLicenseVo_pst {

    private String jszh;    // 驾驶证号
    private String dabh;    // 档案编号

    public DriverLicenseVo_pst(String jszh, String dabh) {
        this.jszh = jszh;
        this.dabh = dabh;
    }

    public String getJszh() {
        return jszh;
    }

    public String getDabh() {
        return dabh;
    }
}
