/*
 * Pins the byte-level rules of the reader code: BER-TLV parsing and building, the EMV parameter
 * TLV parser with its BCD tags, hex letter case, BCD and big-endian integers, the 3DES CBC MAC,
 * and AIPPacker's framing. AIPPacker.setMacKey is static, so the key set in the last test applies
 * to every packer created after it.
 */
package com.landicorp.mpos.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.landicorp.android.rcb.utils.ByteArrayUtils;
import com.landicorp.android.rcb.utils.TlvParser;
import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.DESedeCoder;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Hashtable;

/** The byte rules the reader frames and the EMV data rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PackingRulesTest {

	private static byte[] hex(String s) {
		return ByteUtils.hex2byte(s);
	}

	@Test
	public void tlvParsesTwoByteTagsAndLongLengthsAndBuildsBack() {
		// 5F34 with length 01, 9F02 with length 06, 5F20 with the long-form length 81 82 meaning
		// 130 bytes, then a lone tag 57 with no length.
		byte[] longValue = new byte[130];
		byte[] data = hex("5F3401019F02060000000012345F20" + "8182" + ByteUtils.byte2hex(longValue) + "57");
		Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(data);
		assertEquals(3, tlvs.size()); // the trailing half object is dropped
		assertArrayEquals(hex("01"), tlvs.get("5F34").getValueBytes());
		assertArrayEquals(hex("000000001234"), tlvs.get("9F02").getValueBytes());
		assertEquals(130, tlvs.get("5F20").getValueBytes().length);
		tlvs.remove("5F34");
		// Rebuilding and parsing again keeps the remaining objects and values.
		Hashtable<String, BERTLV> again = TlvUtils.parseTLV(TlvUtils.makeTlvHex(tlvs));
		assertEquals(2, again.size());
		assertArrayEquals(hex("000000001234"), again.get("9F02").getValueBytes());

		// the EMV parameter list: one record a TLV, its tag a BCD index
		TlvParser parser = new TlvParser(hex("0102AABB1201CC"));
		assertArrayEquals(hex("AABB"), parser.parseOneTlv());
		assertArrayEquals(hex("CC"), parser.parseOneTlv());
		// The last tag read, 12 as BCD, is the integer 12, which is 0000000C as four big-endian
		// bytes.
		assertArrayEquals(hex("0000000C"), ByteArrayUtils.toFourByteArray(ByteArrayUtils.toIntFromBcd(parser.getTag())));
		// Past the end the parser returns null.
		assertNull(parser.parseOneTlv());
	}

	@Test
	public void hexIsLowerCaseForStringUtilAndBcdAndIntsAreBigEndian() {
		byte[] track2 = hex("6217000020002345678D49121200000000000F");
		// StringUtil gives lower-case hex, so the track-2 separator d is replaced with = and the
		// trailing pad f dropped.
		assertEquals("6217000020002345678=49121200000000000",
				StringUtil.bytesToHexString(track2, track2.length).replaceAll("d", "=").replaceAll("f", ""));
		// ByteUtils gives upper case for the same bytes.
		assertEquals("00AB", ByteUtils.byteArray2HexString(StringUtil.hexStringToBytes("00ab")));
		assertEquals(1234, ByteArrayUtils.toIntFromBcd(hex("1234")));
		assertEquals(0x01020304, ByteArrayUtils.toInt(ByteArrayUtils.toFourByteArray(0x01020304)));
	}

	@Test
	public void macIsTripleDesCbcOverZeroPaddedBlocksAndNeedsAKey() throws Exception {
		// K1 = K2 makes 3DES single DES: FIPS 81 "Now is t" under 0123456789ABCDEF
		String key = DESedeCoder.convertTDesKey("0123456789ABCDEF0123456789ABCDEF");
		// A 16-byte key becomes a 24-byte 3DES key, written as 48 hex digits.
		assertEquals(48, key.length());
		assertArrayEquals(hex("3FA40E8A984D4815"), DESedeCoder.calculateMac(hex("4E6F772069732074"), hex(key)));
		byte[] k = hex("00112233445566778899AABBCCDDEEFF");
		// Zero padding to whole 8-byte blocks makes nine bytes and the same nine followed by 00
		// give the same MAC: both pad to 16 bytes.
		assertArrayEquals(DESedeCoder.calculateMac(hex("01020304050607080900"), k),
				DESedeCoder.calculateMac(hex("010203040506070809"), k));
		try {
			// With no key the MAC throws IllegalStateException instead of returning a value.
			DESedeCoder.calculateMac(hex("00"), null);
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void aipEnvelopeWrapsWithMacAndRepliesAreCheckedAgainstIt() throws Exception {
		byte[] key = hex(DESedeCoder.convertTDesKey("00112233445566778899AABBCCDDEEFF"));
		AIPPacker.setMacKey(key);
		AIPPacker packer = new AIPPacker();

		byte[] plain = packer.packetGetDeviceInfo().toBytes();
		// Device-info commands are sent bare, with no envelope or MAC, and a bare reply ending
		// 9000 is accepted.
		assertArrayEquals(hex("01010000"), plain);
		assertEquals(0x9000, packer.unpacketCmd(hex("DF0103534E319000")).getSw());

		byte[] frame = packer.packetGetDateTimeCmd().toBytes();
		byte[] inner = hex("01020000");
		byte[] mac4 = Arrays.copyOf(DESedeCoder.calculateMac(inner, key), 4);
		// The envelope: FD 01 01 00 00, length 08 (four bytes of command and four of MAC), the
		// command, the first four MAC bytes, then 00.
		assertArrayEquals(hex("FD01010000080102 0000".replace(" ", "") + ByteUtils.byte2hex(mac4) + "00"), frame);
		// a command without data: length 4 (the MAC alone), the MAC over no data
		byte[] none = Arrays.copyOf(DESedeCoder.calculateMac(new byte[0], key), 4);
		assertArrayEquals(hex("000000000004" + ByteUtils.byte2hex(none) + "00"), new AIPRequestPacket(key).toBytes());

		byte[] resp = hex("DF010E" + ByteUtils.byte2hex("20240102030405".getBytes()) + "9000");
		// A protected reply is the response, the first four bytes of its MAC, then 9000.
		byte[] reply = hex(ByteUtils.byte2hex(resp) + ByteUtils.byte2hex(Arrays.copyOf(DESedeCoder.calculateMac(resp, key), 4)) + "9000");
		BasicResponsePacket packet = packer.unpacketCmd(reply);
		assertEquals(0x9000, packet.getSw());
		assertEquals("20240102030405", new String(packet.getValue("DF01")));

		// Flipping one bit of the last MAC byte makes the reply be refused with null.
		reply[reply.length - 3] ^= 1;
		assertNull(packer.unpacketCmd(reply));
		// A bare C201 status is still returned, while a bare 6A88 gives null.
		assertEquals(0xC201, packer.unpacketCmd(hex("C201")).getSw());
		assertNull(packer.unpacketCmd(hex("6A88")));
	}
}
