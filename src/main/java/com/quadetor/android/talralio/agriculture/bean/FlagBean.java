package com.quadetor.android.talralio.agriculture.bean;

/**
 * Process-wide flag: set once the card reader has signed in.
 */
public class FlagBean {

	/**
	 * Created with the class, so getInstance never returns null; check starts false.
	 */
	private static final FlagBean instance = new FlagBean();

	private boolean check;

	private FlagBean() {
	}

	public static FlagBean getInstance() {
		return instance;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
