package com.landicorp.mpos.reader.model;

/**
 * Reader identity: serial number and the versions (big-endian) of its EMV parameters and CA keys.
 */
public class MPosDeviceInfo {
	public String hardwareSN;
	/**
	 * Public mutable fields, all null until filled in.
	 */
	public byte[] emvParamVersion;
	public byte[] publicKeyVersion;
}
