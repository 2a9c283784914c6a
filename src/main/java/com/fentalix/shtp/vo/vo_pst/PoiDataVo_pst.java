/*
 * Groups four strings through its constructor; the public fields are its only state, and nothing
 * checks them for null.
 */
package com.fentalix.shtp.vo.vo_pst;

/**
 * 用户登录或者注册的后台传送类
 *
 */
public class PoiDataVo_pst {
	public String phoneNum;
	public String phoneType;
	public String version;
	public String qqsj;

	public PoiDataVo_pst(String phoneNum, String phoneType, String version,
			String qqsj) {
		super();
		this.phoneNum = phoneNum;
		this.phoneType = phoneType;
		this.version = version;
		this.qqsj = qqsj;
	}

}
