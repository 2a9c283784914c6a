/*
 * Declares a subclass of JPush's JCommonService that adds no behavior of its own.
 */
package com.fentalix.shtp.receiver;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
