package com.landicorp.mpos.reader.model;

/**
 * A key ciphertext under the master key of the given index; type 0x00 work key, 0x01 session key.
 */
public class LoadKeyParameter {
	/**
	 * Boxed, so this index can be null; the other two fields are primitives.
	 */
	public final Byte masterKeyIndex;
	public final byte keyType;
	public final byte[] keyCipher;

	public LoadKeyParameter(Byte masterKeyIndex, byte keyType, byte[] keyCipher) {
		this.masterKeyIndex = masterKeyIndex;
		this.keyType = keyType;
		this.keyCipher = keyCipher;
	}
}
