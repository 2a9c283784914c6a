// Stand-in for the ICBC pay SDK's Constants: the pay page addresses the merchant server hands over
// for each order.
package com.icbc.paysdk.constants;

/**
 * 工行支付SDK地址配置。
 */
public class Constants {
    /** Address of the B2C pay entry. */
    public static String Start_B2C_IP;
    /** Address of the pay method list. */
    public static String PAY_LIST_IP;
}
