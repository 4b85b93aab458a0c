/*
 * Supplies request identity values, read from MyApplication on every call rather than from stored
 * fields.
 */
package com.quadetor.android.talralio.agriculture.bean;

import com.quadetor.android.talralio.agriculture.application.MyApplication;

/**
 * 身份信息
 */
public class IdentityInfo {
    private String operNo;

   

    private String traceId;
    public String getTraceId() {
        
        // Joins the IMEI with the current time in milliseconds, so each call yields a new id.
        return MyApplication.IMEI + System.currentTimeMillis() + "";
    }

   

    public String getTermId() {
       return MyApplication.getInstance().getPOSDeviceNO();
    }

    public String getOperNo() {
        return MyApplication.getInstance().getUserName();
    }

    
    public String getPwd(){
        return MyApplication.getInstance().getPwd();
    }
    public void setOperNo(String operNo) {
        this.operNo = operNo;
    }
}
