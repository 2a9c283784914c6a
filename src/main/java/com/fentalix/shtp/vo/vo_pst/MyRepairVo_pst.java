package com.fentalix.shtp.vo.vo_pst;

/**
 * 我的报修查询参数（旧版 ui/ 使用）
 */
public class MyRepairVo_pst {

    private String sjhm;    // 手机号码
    private String xm;      // 姓名
    private String pageNo;  // 页码
    private String sjlx;    // 数据类型：0 全部，1 未修复，2 已修复
    private String qqsj;    // 请求时间

    public MyRepairVo_pst(String sjhm, String xm, String pageNo, String sjlx, String qqsj) {
        this.sjhm = sjhm;
        this.xm = xm;
        this.pageNo = pageNo;
        this.sjlx = sjlx;
        this.qqsj = qqsj;
    }
}
