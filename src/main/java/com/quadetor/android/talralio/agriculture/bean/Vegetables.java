/*
 * Mutable, serializable holder for product, pricing, stock, trade and person details, with plain
 * accessors and no logic of its own. Every getter returns its field unchanged and every setter
 * overwrites it, so nothing is validated or derived: related values such as price, weight and
 * totalMoney stay independent until a caller sets each one. Unset fields keep Java defaults: null
 * for strings and unit, 0 for numbers, false for isChecked.
 */
package com.quadetor.android.talralio.agriculture.bean;

import java.io.Serializable;

/**
 * 短蔬菜信息
 */
public class Vegetables implements Serializable {

	/**
	 * Fixed serialization version. If it changes, streams written under the old value fail to
	 * deserialize with InvalidClassException. If fields are added but it stays the same, old
	 * streams still load, with the new fields at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String productID;
	/**
	 * Prices, weights and money in this group are float, which carries about seven significant
	 * digits. For example, 123456.78f is stored as 123456.78125, so amounts of that size can lose
	 * cents through these accessors.
	 */
	private float price;

	private float weight;
	/**
	 * Not computed from price and weight. setTotalMoney stores whatever it is given, so the total
	 * can disagree with its inputs if only one side is updated.
	 */
	private float totalMoney;
	private String date;



	private float salePrice;
	private float purchasePrice;
	private float stockAmount;

	private String tradProduct;
	private String tradDat;
	private String tradTypNam;
	/**
	 * Unlike the float fields above, txtAmt, productStore and the price fields declared further
	 * down are double. Copying between the two groups widens or narrows precision.
	 */
	private double txtAmt;
	private String ownerName;
	private double productStore;
	private String orderId;
	private String measUnits;
	private String productLev;
	private String productTyp;


	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	private String perName;

	/**
	 * Kept apart from date: neither setter touches the other, so the two strings can hold
	 * different values for the same record.
	 */
	private String dateStr;
	public String getPerName() {
		return perName;
	}

	public void setPerName(String perName) {
		this.perName = perName;
	}

	private double sumMoney;

	public double getSumMoney() {
		return sumMoney;
	}

	public void setSumMoney(double sumMoney) {
		this.sumMoney = sumMoney;
	}

	public String getNumWeight() {
		return numWeight;
	}

	public void setNumWeight(String numWeight) {
		this.numWeight = numWeight;
	}

	public double getOneMoney() {
		return oneMoney;
	}

	public void setOneMoney(double oneMoney) {
		this.oneMoney = oneMoney;
	}

	/**
	 * Text form of a weight, independent of the float weight field; nothing parses one into the
	 * other or keeps them in step.
	 */
	private String numWeight;
	private double oneMoney;
	public String getNorm() {
		return norm;
	}

	public void setNorm(String norm) {
		this.norm = norm;
	}
	private String norm;



	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}
	private float money;

	public double getYuiHuiJia() {
		return yuiHuiJia;
	}

	public void setYuiHuiJia(double yuiHuiJia) {
		this.yuiHuiJia = yuiHuiJia;
	}

	private double yuiHuiJia;

	public double getSureMony() {
		return sureMony;
	}

	public void setSureMony(double sureMony) {
		this.sureMony = sureMony;
	}

	private double sureMony;


	public double getLimitPric() {
		return limitPric;
	}

	public void setLimitPric(double limitPric) {
		this.limitPric = limitPric;
	}

	private double limitPric;


	public double getAverPric() {
		return averPric;
	}

	public void setAverPric(double averPric) {
		this.averPric = averPric;
	}

	private double averPric;


	public double getStoreUnit() {
		return storeUnit;
	}

	public void setStoreUnit(double storeUnit) {
		this.storeUnit = storeUnit;
	}

	private double storeUnit;


	/**
	 * @Fields productID : 商品ID
	 */
	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}


	public String getProductJP() {
		return productJP;
	}

	public void setProductJP(String productJP) {
		this.productJP = productJP;
	}

	public double getBuyMaxPric() {
		return buyMaxPric;
	}

	public void setBuyMaxPric(double buyMaxPric) {
		this.buyMaxPric = buyMaxPric;
	}
	private String productJP;
    private double buyMaxPric;
	private double buyAverPric;
	/**
	 * @Fields buyAverPric : 平均进价
	 */
	public double getBuyAverPric() {
		return buyAverPric;
	}

	public void setBuyAverPric(double buyAverPric) {
		this.buyAverPric = buyAverPric;
	}
	private double salMinPric;
	public double getSalMinPric() {
		return salMinPric;
	}

	public void setSalMinPric(double salMinPric) {
		this.salMinPric = salMinPric;
	}
	private double salAverPric;

	public double getSalAverPric() {
		return salAverPric;
	}

	public void setSalAverPric(double salAverPric) {
		this.salAverPric = salAverPric;
	}


	public String getTradDat() {
		return tradDat;
	}

	public void setTradDat(String tradDat) {
		this.tradDat = tradDat;
	}

	public String getTradTypNam() {
		return tradTypNam;
	}

	public void setTradTypNam(String tradTypNam) {
		this.tradTypNam = tradTypNam;
	}

	public double getTxtAmt() {
		return txtAmt;
	}

	public void setTxtAmt(double txtAmt) {
		this.txtAmt = txtAmt;
	}

	public String getTradProduct() {
		return tradProduct;
	}

	public void setTradProduct(String tradProduct) {
		this.tradProduct = tradProduct;
	}

	private String personName;
	public float getStockAmount() {
		return stockAmount;
	}

	public void setStockAmount(float stockAmount) {
		this.stockAmount = stockAmount;
	}

	public float getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(float salePrice) {
		this.salePrice = salePrice;
	}

	public float getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(float purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(float totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public float getTotalMoneyInDay() {
		return totalMoneyInDay;
	}

	public void setTotalMoneyInDay(float totalMoneyInDay) {
		this.totalMoneyInDay = totalMoneyInDay;
	}

	/**
	 * Another independent total beside totalMoney (float) and sumMoney (double); no setter updates
	 * more than one of them.
	 */
	private float totalMoneyInDay;

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	private float amount;

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getProductUnit() {
		return productUnit;
	}

	public void setProductUnit(String productUnit) {
		this.productUnit = productUnit;
	}

	public double getProductStore() {
		return productStore;
	}

	public void setProductStore(double productStore) {
		this.productStore = productStore;
	}

	private String productUnit;

	/**
	 * Because the field is named isChecked, the bean accessors are isChecked() and setChecked(),
	 * so JavaBeans-style introspection sees a property called checked.
	 */
	private boolean isChecked;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Held by reference and serialized with the rest of the object. Writing a Vegetables whose
	 * unit is non-null requires Unit to be serializable, otherwise NotSerializableException is
	 * thrown.
	 */
	private Unit unit;

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * measUnits, productUnit and unit are three separate unit-related values; setting one leaves
	 * the others unchanged.
	 */
	public String getMeasUnits() {
		return measUnits;
	}

	public void setMeasUnits(String measUnits) {
		this.measUnits = measUnits;
	}

	public String getProductLev() {
		return productLev;
	}

	public void setProductLev(String productLev) {
		this.productLev = productLev;
	}
	public String getProductTyp() {
		return productTyp;
	}
	public void setProductTyp(String productTyp) {
		this.productTyp = productTyp;
	}



}
