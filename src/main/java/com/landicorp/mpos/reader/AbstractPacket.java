package com.landicorp.mpos.reader;

/**
 * A reader frame that can be written to bytes or filled from them.
 */
public abstract class AbstractPacket {

	public abstract byte[] toBytes() throws Exception;

	/**
	 * Returns the filled packet. Request frames, which are only ever sent, return null.
	 */
	public abstract AbstractPacket fromBytes(byte[] bytes);
}
