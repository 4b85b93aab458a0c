/*
 * Plain holder for one enumeration entry: a value code, its display name and an extra value, each
 * set and read through its own accessor with no checks.
 */
package com.quadetor.android.talralio.agriculture.bean;

/**
 * 枚举类
 *
 */
public class EnumInfo {
    /**枚举值(枚举类型自定义;例如:充值方式枚举-》1)*/
    private String enumVal;
    /**枚举名称(例如:充值方式枚举-》现金)*/
    private String enumNam;
    /**枚举扩展值*/
    private String expandVla;

    public String getEnumVal() {
        return enumVal;
    }
    public void setEnumVal(String enumVal) {
        this.enumVal = enumVal;
    }
    public String getEnumNam() {
        return enumNam;
    }
    public void setEnumNam(String enumNam) {
        this.enumNam = enumNam;
    }
    public String getExpandVla() {
        return expandVla;
    }
    public void setExpandVla(String expandVla) {
        this.expandVla = expandVla;
    }
}
