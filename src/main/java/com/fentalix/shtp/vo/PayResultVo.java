package com.fentalix.shtp.vo;

import java.util.Observable;

/**
 * Observable holding zt and orderNo. Each setter stores its value, marks the object changed and
 * notifies observers with no argument, so observers must read the getters.
 */
public class PayResultVo extends Observable{

    private String zt;

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
        setChanged();
        notifyObservers();
    }

    //    订单号
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        setChanged();
        notifyObservers();
    }
}
