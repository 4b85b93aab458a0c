/*
 * Names the JSON fields the app uses: terminal and operator identity, paging, customer, card,
 * location, and trade quantities and amounts. Each constant holds the exact field name, so its
 * value, not its Java name, appears in the JSON. Two amount keys differ only by value:
 * KEY_TXT_AMOUNT holds "txnAmt" and KEY_TXN_AMOUNT holds "txnAmount", so they are separate fields.
 */
package com.quadetor.android.talralio.agriculture.bean;

/**
 * Changing a value renames that field for every user of the constant. The value strings keep their
 * own spelling and case, which can differ from the constant names.
 */
public class JsonKeyContants {

    /**
     * 终端id 
     */
    public static final String KEY_TERM_ID = "psam_no";
    
    /**
     * 操作员编号
     */
    public static final String KEY_OPER_NO="operNO";
    
    /**
     * 行政区码
     */
    public static final String KEY_LICTPLAT="lictPlat";
    
    /**
     * 请求时间
     */
    public static final String KEY_TIME="time";
    
    /**
     *  请求流水号
     */
    public static final String KEY_TRACE_ID = "traceID";
    
    /**
     * 操作员密码
     */
    public static final String KEY_PWD="pwd";
    
    /**
     * 业务代码
     */
    public static final String KEY_SERVICE_CODE="serviceCode";
    
    /**
     * 请求结构数组
     */
    public static final String KEY_DATA_SET="dataset";
    
    /**
     * 页码
     */
    public static final String KEY_ABSOLUTE_PAGE="absolutePage";
    
    /**
     * 页大小
     */
    public static final String KEY_PAGE_SIZE="pageSize";
    
    /**
     * 客户名称
     */
    public static final String KEY_CUSTOM_NAME="customNam";
    
    /**
     * 客户ID
     */
    public static final String KEY_CUSTOM_ID="customID";
    
    /**
     * 支付类型
     */
    public static final String KEY_PAY_TYPE="payTyp";
    
    /**
     * 交易类型
     */
    public static final String KEY_TRADE_TYPE="tradTyp";
    
    /**
     * 轨道数据3
     */
    public static final String KEY_TRACK3="track3";
    
    /**
     * 轨道数据2
     */
    public static final String KEY_TRACK2="track2";
    
    /**
     * 经度
     */
    public static final String KEY_LONGITUDE="longitude";
    
    /**
     * 纬度
     */
    public static final String KEY_ALTITUDE = "altitude";
    
    /**
     *经纬度信息结构
     */
    public static final String KEY_LOCATION = "loaction";
    
    /**
     *金农卡
     */
    public static final String KEY_COMM_CARD = "commCard";
    
    /**
     * 卡号
     */
    public static final String KEY_CARD_NO = "cardNo";
    
    /**
     * 卡密码
     */
    public static final String KEY_CARD_PWD="cardpwd";
    
    /**
     * 交易量
     */
    public static final String KEY_TXN_WIGHT="txnWight";
    
    /**
     * 标准量
     */
    public static final String KEY_UNIT_WIGHT="unitWight";
    
    /**
     * 交易金额
     */
    public static final String KEY_TXT_AMOUNT = "txnAmt";
    
    /**
     * 交易单价
     */
    public static final String KEY_UNIT_PRICE="unitPric";
    
    /**
     * Holds the field name "action"; as with the other keys, only the value reaches the JSON.
     */
    public static final String KEY_ACTION = "action";
    /**
     * 交易量单位
     */
    public static final String KEY_TXN_UNIT = "txnUnit";
    
    /**
     * 交易总价
     */
    public static final String KEY_TXN_AMOUNT="txnAmount";
}
