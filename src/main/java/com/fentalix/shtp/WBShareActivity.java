/*
 * Receives Weibo share callbacks, taking all behaviour from the social library base activity.
 */
package com.fentalix.shtp;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
    //微博分享回调需要继承WBShareCallBackActivity
}
