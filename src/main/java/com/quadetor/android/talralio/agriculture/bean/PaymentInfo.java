package com.quadetor.android.talralio.agriculture.bean;

/**
 * 支付信息
 */
public class PaymentInfo {
}
