/*
 * Holds the code, name and base-unit link of one unit, together with buying and selling price
 * figures and a type flag. Every value, prices included, is a String that is stored and returned
 * unchanged, so this class does no parsing or range checks.
 */
package com.quadetor.android.talralio.agriculture.bean;

import java.io.Serializable;

public class Unit implements Serializable{
    /**
     * 基础单位
     */
    public static final String TYPE_BASE_UNIT = "0";
    /**
     * 其他单位
     */
    public static final String TYPE_OTHER_UNIT = "1";

    private static final long serialVersionUID = 1L;

    private String unitCod;
    private String unitName;
    /**
     * Paired with baseUnitName, which has its own setter; nothing here keeps the two in step.
     */
    private String baseUnitCode; 
    
    private String buyMaxPric;
    private String salMinPric;
    private String buyAverPric;
    private String salAverPric;
    
    private String baseUnitName;
    
    private String unitRat;
    private String limitprice;
    private String averprice;
    
 	/**
 	 * The TYPE_ constants give its two values, "0" and "1", but setUnitTyp accepts any string
 	 * without checking.
 	 */
 	private String unitTyp;
 	
	public String getBuyMaxPric() {
		return buyMaxPric;
	}
	public void setBuyMaxPric(String buyMaxPric) {
		this.buyMaxPric = buyMaxPric;
	}
	public String getBuyAverPric() {
		return buyAverPric;
	}
	public void setBuyAverPric(String buyAverPric) {
		this.buyAverPric = buyAverPric;
	}
	public String getSalMinPric() {
		return salMinPric;
	}
	public void setSalMinPric(String salMinPric) {
		this.salMinPric = salMinPric;
	}
	public String getSalAverPric() {
		return salAverPric;
	}
	public void setSalAverPric(String salAverPric) {
		this.salAverPric = salAverPric;
	}
	public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getLimitprice() {
        return limitprice;
    }

    public void setLimitprice(String limitprice) {
        this.limitprice = limitprice;
    }

    public String getAverprice() {
        return averprice;
    }

    public void setAverprice(String averprice) {
        this.averprice = averprice;
    }

    public String getBaseUnitCode() {
        return baseUnitCode;
    }

    /**
     * The parameter is named baseUnit but holds a code, and the method sets only baseUnitCode.
     */
    public void setBaseUnitCode(String baseUnit) {
        this.baseUnitCode = baseUnit;
    }

    public String getUnitCod() {
        return unitCod;
    }

    public void setUnitCod(String unitCod) {
        this.unitCod = unitCod;
    }

    public String getUnitRat() {
        return unitRat;
    }

    public void setUnitRat(String unitRat) {
        this.unitRat = unitRat;
    }

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }
    
    public String getUnitTyp() {
 			return unitTyp;
 		}

 		public void setUnitTyp(String unitTyp) {
 			this.unitTyp = unitTyp;
 		}

}
