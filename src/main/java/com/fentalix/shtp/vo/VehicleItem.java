/*
 * One list row made of an int row type and an untyped value. Nothing ties the two together, so a
 * reader must cast value to the type that its own row-type convention expects.
 */
package com.fentalix.shtp.vo;

/**
 * 车辆列表的一行：type 为行类型，value 为标题文字或车辆实体
 */
public class VehicleItem {

    private int type;
    /**
     * Declared as Object, so a wrong cast fails only at run time with a ClassCastException.
     */
    private Object value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
