/*
 * Describes one menu function: its display name, the screen it opens and its background. The
 * screen is given either as a live Activity or Fragment instance or as a class to start. Each
 * constructor fills only one of these and leaves the others null. The type string starts as "-1"
 * unless a constructor or setType supplies another, and backgroundSrcId stays 0 unless given.
 */
package com.quadetor.android.talralio.agriculture.bean;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public class Function implements Serializable{

    private static final long serialVersionUID = 1L;
    private String mFunctionFlag;
    /**
     * Kept by every constructor that takes no type argument.
     */
    private String type = "-1";
    private String mFuctionName;
    private Activity mActivity;
    private Class<?> mActivityClass;
    private Fragment mFragment;
    private Class<?> mFragmentClass;
    /**
     * Drawable resource id for the entry's background. It is 0 when no constructor or setter has
     * set it.
     */
    private int backgroundSrcId;

    public Function(String fuctionName, Activity activity) {
        super();
        mFuctionName = fuctionName;
        mActivity = activity;
    }

    public Function(String fuctionName, Fragment fragment) {
        super();
        mFuctionName = fuctionName;
        mFragment = fragment;
    }
    
    /**
     * Stores the class to launch rather than an instance. mFragmentClass is set only through its
     * setter.
     */
    public Function(String fuctionName, Class<?> activity){
        super();
        mFuctionName = fuctionName;
        mActivityClass = activity;
    }
    
    public Function(String fuctionName, Class<?> activity, int backgroundSrcId){
        super();
        mFuctionName = fuctionName;
        mActivityClass = activity;
        this.backgroundSrcId = backgroundSrcId;
    }
    
    public Function(String fuctionName, Class<?> activity, String type){
        super();
        mFuctionName = fuctionName;
        mActivityClass = activity;
        setType(type);
    }
    
    /**
     * Sets type and background through their setters, so both are stored exactly as if they were
     * set later.
     */
    public Function(String fuctionName, Class<?> activity, String type, int backgroundSrcId){
        super();
        mFuctionName = fuctionName;
        mActivityClass = activity;
        setType(type);
        setBackgroundSrcId(backgroundSrcId);
    }
    
    public String getmFunctionFlag() {
        return mFunctionFlag;
    }

    public void setmFunctionFlag(String mFunctionFlag) {
        this.mFunctionFlag = mFunctionFlag;
    }

    public Fragment getmFragment() {
        return mFragment;
    }

    public void setmFragment(Fragment mFragment) {
        this.mFragment = mFragment;
    }

    public String getmFuctionName() {
        return mFuctionName;
    }

    public void setmFuctionName(String mFuctionName) {
        this.mFuctionName = mFuctionName;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    /**
     * The setter's name differs from the getter getmActivity, but both use mActivity.
     */
    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public Class<?> getActivityClass() {
        return mActivityClass;
    }

    public void setActivityClass(Class<?> mActivityClass) {
        this.mActivityClass = mActivityClass;
    }

    public Class<?> getFragmentClass() {
        return mFragmentClass;
    }

    public void setFragmentClass(Class<?> mFragmentClass) {
        this.mFragmentClass = mFragmentClass;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getBackgroundSrcId() {
        return backgroundSrcId;
    }

    public void setBackgroundSrcId(int backgroundSrcId) {
        this.backgroundSrcId = backgroundSrcId;
    }
    
    
    
}
