/*
 * Bundles phoneType, version, qqsj and dqbb into one object, storing the constructor arguments
 * unchanged and in that order.
 */
package com.fentalix.shtp.vo.vo_pst;

public class UpdateVersionAnd {
	public String phoneType;
	public String version;
	public String qqsj;
	public String dqbb;

	public UpdateVersionAnd(String phoneType, String version, String qqsj,String dqbb) {
		this.phoneType = phoneType;
		this.version = version;
		this.qqsj = qqsj;
		this.dqbb = dqbb;
	}
}
