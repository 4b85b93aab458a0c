/*
 * Serializable holder for the list of Function entries a role grants. The list is stored and
 * returned as given and stays null until set.
 */
package com.quadetor.android.talralio.agriculture.bean;

import java.io.Serializable;
import java.util.List;

public class Role implements Serializable{
    private static final long serialVersionUID = 1L;
    private List<Function> mFunctions;

    public List<Function> getmFunctions() {
        return mFunctions;
    }

    public void setmFunctions(List<Function> mFunctions) {
        this.mFunctions = mFunctions;
    }
    
}
