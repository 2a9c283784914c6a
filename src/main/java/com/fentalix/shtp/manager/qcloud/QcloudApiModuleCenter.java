/*
 * Holds one module that is configured once at construction and forwards every call to it, so the
 * module's own call override decides how requests go out.
 */
package com.fentalix.shtp.manager.qcloud;

import com.fentalix.shtp.manager.qcloud.Module.Base;

import java.util.TreeMap;

/**
 * 云 API 的入口：用公共配置初始化一个模块，再按接口名调用
 */
public class QcloudApiModuleCenter {
	private final Base module;

	public QcloudApiModuleCenter(Base module, TreeMap<String, Object> config) {
		this.module = module;
		this.module.setConfig(config);
	}

	public String call(String actionName, TreeMap<String, Object> params) throws Exception {
		return module.call(actionName, params);
	}
}
