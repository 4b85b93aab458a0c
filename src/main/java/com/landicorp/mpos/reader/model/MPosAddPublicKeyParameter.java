package com.landicorp.mpos.reader.model;

/**
 * One CA public key record as the host sends it, under its 4-byte index.
 */
public class MPosAddPublicKeyParameter {
	/**
	 * Both arrays are kept by reference, not copied.
	 */
	public final byte[] index;
	public final byte[] data;

	public MPosAddPublicKeyParameter(byte[] index, byte[] data) {
		this.index = index;
		this.data = data;
	}
}
