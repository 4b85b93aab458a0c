/*
 * Serializable record of a name and a float weight.
 */
package com.quadetor.android.talralio.agriculture.bean;

import java.io.Serializable;

public class SaleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private float weight;

}
