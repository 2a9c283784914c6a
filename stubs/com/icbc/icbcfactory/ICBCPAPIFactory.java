// Stand-in for the ICBC pay SDK's ICBCPAPIFactory: creates and frees the ICBCAPI of an activity.
package com.icbc.icbcfactory;

import android.content.Context;

import com.icbc.paysdk.ICBCAPI;

/**
 * 工行支付接口工厂。
 */
public class ICBCPAPIFactory {

    public ICBCAPI createICBCAPI(Context context) {
        return new ICBCAPI();
    }

    /**
     * The stand-in API holds nothing, so there is nothing to free.
     */
    public void releaseICBCAPI(Context context) {
    }
}
