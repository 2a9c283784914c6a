/*
 * Adds one id string to BaseVo's status fields; it is null until setId runs.
 */
package com.fentalix.shtp.vo;

/**
 * 挪车申请返回（MoveVehicle / MoveVehicleYY）
 */
public class MoveVehicleVo extends BaseVo {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
