package com.landicorp.mpos.reader.model;

/**
 * Texts of the reader result codes that BasicReader reports itself; a status word of the device
 * is reported with its own text.
 */
public class MPosResultCode {

	/**
	 * Only 0x12 to 0x14 have fixed texts; any other code gets the generic text plus its hex, so
	 * 0x6A82 ends in "6A82".
	 */
	public static String getDescription(int code) {
		switch (code) {
		case 0x12:
			return "读卡器通讯失败";
		case 0x13:
			return "读卡器数据校验错";
		case 0x14:
			return "读卡器响应超时";
		default:
			return "读卡器错误" + Integer.toHexString(code).toUpperCase();
		}
	}
}
