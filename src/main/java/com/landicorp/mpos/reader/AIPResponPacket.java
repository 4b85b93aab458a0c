/*
 * Parses a reader response whose last two bytes are the status words and, on success, checks a
 * four-byte MAC over the payload using the key given at construction. fromBytes reads the status
 * bytes first. On 0x90 0x00 it splits the input into payload, MAC and status, computes the MAC
 * with DESedeCoder and, on a match, stores the MAC and payload and returns a BasicResponsePacket
 * parsed from the payload. On C2 01 to C2 03 it returns a packet holding only the status words;
 * every other case yields null.
 */
package com.landicorp.mpos.reader;

import android.util.Log;

import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.util.DESedeCoder;

import java.util.Arrays;

/**
 * 带MAC的IC卡交易响应包
 */
public class AIPResponPacket extends  AbstractPacket{

	private static String DEBUG_TAG = AIPResponPacket.class.getSimpleName();
	
	private byte[] data;

	private byte[] mac;

	private byte sw1;

	private byte sw2;
	
	/**
	 * Only the constructor sets this key, and each MAC check in fromBytes uses it.
	 */
	private byte[] key = null;
	
	public AIPResponPacket(byte[] key){
		this.key = key;
	}
	

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getMac() {
		return mac;
	}

	public void setMac(byte[] mac) {
		this.mac = mac;
	}

	public byte getSw1() {
		return sw1;
	}

	public void setSw1(byte sw1) {
		this.sw1 = sw1;
	}

	public byte getSw2() {
		return sw2;
	}

	public void setSw2(byte sw2) {
		this.sw2 = sw2;
	}

	@Override
	public byte[] toBytes() throws Exception {
		return null;
	}

	@Override
	public AbstractPacket fromBytes(byte[] bytes) {
		BasicResponsePacket basicResponPacket = null;
		
		if(bytes == null || bytes.length < 2) {
			Log.e(DEBUG_TAG, "返回数据长度错误");
			return basicResponPacket;
		}
		
		// The status word is the final two bytes, with sw1 before sw2; these fields stay set even
		// when parsing later returns null.
		setSw2(bytes[bytes.length-1]);
		setSw1(bytes[bytes.length-2]);
		
		if(getSw1() == (byte)0x90 && getSw2() == 0x00) {
			
			// Six bytes is the minimum for success: four MAC bytes plus two status bytes, so
			// exactly six leaves an empty payload.
			if(bytes.length < 6) {
				Log.e(DEBUG_TAG, "返回数据长度错误");
				return basicResponPacket;
			}
			
			byte[] mac = new byte[4];
			// For a 10-byte input, the MAC comes from offset 10-2-4=4 (bytes 4 to 7) and the
			// payload is bytes 0 to 3, since 10-6=4.
			System.arraycopy(bytes, bytes.length-2-mac.length, mac, 0, mac.length);
			
			byte[] data = new byte[bytes.length - 6];
			System.arraycopy(bytes, 0, data, 0, data.length);
			
			Log.e(DEBUG_TAG, "原始返回值:"+data.length);
			
			try {
				// If this throws, the catch below leaves the result null and the data and mac
				// fields unset.
				byte[] calculatemac = DESedeCoder.calculateMac(data, key);
				
				byte[] calculatemac4 = new byte[4];
				System.arraycopy(calculatemac, 0, calculatemac4, 0, 4);
				// Only the first four bytes of the computed MAC are compared with the received
				// ones.
				if(Arrays.equals(calculatemac4, mac)) {
					Log.e(DEBUG_TAG, "MAC验证正确");
					setMac(calculatemac4);
					setData(data);
					basicResponPacket = new BasicResponsePacket();
					basicResponPacket.fromBytes(data);
				} else {
					Log.e(DEBUG_TAG, "MAC验证错误");
				}
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} else if((getSw1() == (byte)0xC2 && getSw2() == 0x01) ||
				(getSw1() == (byte)0xC2 && getSw2() == 0x02) ||
				(getSw1() == (byte)0xC2 && getSw2() == 0x03)) {
			// These status codes carry no MAC or payload, so no check is made and the data and mac
			// fields are not touched.
			basicResponPacket = new BasicResponsePacket();
			basicResponPacket.setSw1(getSw1());
			basicResponPacket.setSw2(getSw2());
		}

		return basicResponPacket;
	}

}
