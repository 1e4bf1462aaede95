/*
 * Holds a response code and two string fields, which have no accessors and are visible only
 * through toString.
 */
package com.sellario.lib_base;

public class BaseData {

    @Override
    public String toString() {
        return "BaseData{" +
                "code=" + code +
                ", datas='" + datas + '\'' +
                ", result='" + result + '\'' +
                '}';
    }

    private int code;
    private String datas;
    private String result;
}
