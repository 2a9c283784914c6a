// Stand-in for the JPush SDK's JCommonService: the service the app subclasses (PushService) so the
// push SDK can keep a process of the app alive. With no push connection here it does no work and
// allows no binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送公共服务的基类。
 */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
