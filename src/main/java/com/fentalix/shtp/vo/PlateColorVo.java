/*
 * Color name with a public isSelect flag that defaults to 0.
 */
package com.fentalix.shtp.vo;

public class PlateColorVo {
    public int isSelect = 0;
    private String colorName;

    public PlateColorVo(String name) {
        this.colorName = name;
    }

    public String getColorName() {
        return colorName;
    }
}
