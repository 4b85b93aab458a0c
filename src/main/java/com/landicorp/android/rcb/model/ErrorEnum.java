package com.landicorp.android.rcb.model;

/**
 * Error codes of the failure texts a trade reports.
 */
public enum ErrorEnum {
    CONNECT_DEVICE_FAILED("E01", "连接设备失败"),
    CONNECT_SERVER_FAILED("E02", "连接服务器失败"),
    SEND_FAILED("E03", "发送数据失败"),
    RECEIVE_FAILED("E04", "接收数据失败"),
    SERVER_MAC_ERROR("E05", "校验服务器数据错"),
    DATA_ERROR("E06", "数据出错"),
    SEND_FORMAT_ERROR("E07", "待发送的数据格式错误"),
    TERMINAL_FAILED("E08", "终端处理失败"),
    OFFLINE_UNSUPPORTED("E09", "暂不支持OFFLINE"),
    MANUAL_AID_UNSUPPORTED("E10", "暂不支持手动选择AID"),
    BALANCE_FORMAT_ERROR("E11", "余额格式不正确"),
    /**
     * Begins with a comma because getCode also matches it as the tail of a longer reader text.
     */
    SIGN_IN_AGAIN("E12", ",请重新签到"),
    UNKNOWN("E99", "未知错误");

    private final String code;
    private final String description;

    ErrorEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * The code of a failure text; a reader error that asks to sign in again gives E12, any other
     * text E99.
     */
    public static String getCode(String errorDescription) {
        // An exact text match comes first, so a full SIGN_IN_AGAIN text gives E12 here.
        for (ErrorEnum e : values()) {
            if (e.description.equals(errorDescription)) {
                return e.code;
            }
        }
        // Any text ending in ",请重新签到" also gives E12; a null text skips this and gives E99.
        if (errorDescription != null && errorDescription.endsWith(SIGN_IN_AGAIN.description)) {
            return SIGN_IN_AGAIN.code;
        }
        return UNKNOWN.code;
    }
}
