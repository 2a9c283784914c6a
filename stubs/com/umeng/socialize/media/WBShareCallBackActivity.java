// Stand-in for the Umeng share SDK's WBShareCallBackActivity, the activity the Weibo client
// returns to after a share. No share is ever handed to Weibo here (ShareAction reports its outcome
// at once), so there is no answer to pass on and the activity closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微博分享回调界面。
 */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
