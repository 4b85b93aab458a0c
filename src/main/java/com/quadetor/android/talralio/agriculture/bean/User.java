/*
 * Serializable login user holding a name, a password and the Role whose Function list toString
 * prints.
 */
package com.quadetor.android.talralio.agriculture.bean;

import java.io.Serializable;

/**
 * 用户
 *      
 */
public class User implements Serializable{
    private static final long serialVersionUID = 1L;
    private String mName;
    private String mPassword;
    private Role mRole;
    /**
     * Separate from isGestureEnable. Each flag has its own setter, and both start false.
     */
    private boolean isGestureAvaiable;
    private boolean isGestureEnable;
    
    
    public String getmName() {
        return mName;
    }
    public void setmName(String name) {
        this.mName = name;
    }
    public String getmPassword() {
        return mPassword;
    }
    public void setmPassword(String password) {
        this.mPassword = password;
    }
    public Role getmRole() {
        return mRole;
    }
    public void setmRole(Role role) {
        this.mRole = role;
    }
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("户名：【"+mName+"】密码：【"+mName+"】 ");
        sb.append("功能模块：{");
        // Appends each function's display name in the order of the role's list.
        for(int i=0;i<this.getmRole().getmFunctions().size();i++){
        	sb.append("模块名：【"+this.getmRole().getmFunctions().get(i).getmFuctionName()+"】  ");
        }
        sb.append("}");
        return sb.toString();
    }
    public boolean isGestureAvaiable() {
        return isGestureAvaiable;
    }
    public void setGestureAvaiable(boolean isGestureAvaiable) {
        this.isGestureAvaiable = isGestureAvaiable;
    }
    public boolean isGestureEnable() {
        return isGestureEnable;
    }
    public void setGestureEnable(boolean isGestureEnable) {
        this.isGestureEnable = isGestureEnable;
    }
}
