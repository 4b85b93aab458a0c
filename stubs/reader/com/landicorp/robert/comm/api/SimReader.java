package com.landicorp.robert.comm.api;

import com.landicorp.mpos.reader.BasicPacker;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.DESedeCoder;
import com.landicorp.mpos.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the card reader (a Bluetooth mPOS, not available here): a simulated device that
 * answers the frames of the project's BasicPacker/AIPPacker.
 *
 * Frames: a plain command CMD(2) || LEN(2) || TLV is answered with TLV || SW1 SW2; an AIP envelope
 * FD 01 P1 P2 || LL LL || INNER || MAC4 || Le is checked with the session key (C2 01 without one,
 * C2 02 on a wrong MAC) and answered with INNER_RESP || MAC4(INNER_RESP) || 90 00.
 *
 * Keys: it starts without a terminal master key (TMK); the KMS steps of the crypto agreement give
 * it one (TMK = 3DES(derivation, serial number)); sign-in then loads the track, PIN, MAC and
 * session keys under the TMK. Key material comes from stubs/keys/keys.properties, cards from
 * stubs/keys/cards.txt (directory: system property stubs.dir, default "stubs").
 *
 * The card presented is the first magnetic card of the file unless a test calls presentCard with
 * another PAN (an "ic" card of the file is presented as an IC card with EMV data).
 */
public class SimReader {

	static final DeviceInfo DEVICE = new DeviceInfo("M35-SIM", "00:11:22:33:44:55",
			DeviceInfo.CommunicationChannel.BLUETOOTH);

	private static final Charset ASCII = Charset.forName("US-ASCII");
	private static final SecureRandom RANDOM = new SecureRandom();

	private static final int SW_OK = 0x9000;
	private static final int SW_NO_KEY = 0x6A88;
	private static final int SW_AUTH_FAILED = 0x6988;
	private static final int SW_NOT_ALLOWED = 0x6985;
	private static final int SW_UNKNOWN_CMD = 0x6D00;

	private static SimReader device;

	private final String serialNumber = "SIM0000000000001";
	private String[] card;
	private final byte[] transportKey;
	private final byte[] derivationKey;
	private byte[] tmk;
	private byte[] trackKey;
	private byte[] pinKey;
	private byte[] macKey;
	private byte[] sessionKey;
	private byte[] r1;
	private byte[] r2;
	private final List<String> onlineDol = new ArrayList<String>();
	private final List<String> responseDol = new ArrayList<String>();
	private final Map<String, byte[]> emvData = new LinkedHashMap<String, byte[]>();
	private final List<byte[]> aids = new ArrayList<byte[]>();
	private final List<byte[]> publicKeys = new ArrayList<byte[]>();
	private int atc;

	private SimReader() {
		Properties keys = new Properties();
		try {
			Reader in = new InputStreamReader(new FileInputStream(dir() + "/keys/keys.properties"), "UTF-8");
			keys.load(in);
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("stubs/keys/keys.properties", e);
		}
		transportKey = ByteUtils.hex2byte(keys.getProperty("transport"));
		derivationKey = ByteUtils.hex2byte(keys.getProperty("derivation"));
		card = findCard(null);
	}

	static synchronized SimReader get() {
		if (device == null) {
			device = new SimReader();
		}
		return device;
	}

	/**
	 * Back to the state of a new reader: no keys, the default card.
	 */
	public static synchronized void reset() {
		device = null;
	}

	/**
	 * Presents the card of cards.txt with this PAN at the next card wait (null: the first magnetic
	 * card).
	 */
	public static synchronized void presentCard(String pan) {
		get().card = findCard(pan);
	}

	private static String dir() {
		return System.getProperty("stubs.dir", "stubs");
	}

	/**
	 * pan|track2|track3|pin|balance|holder|kind
	 */
	private static String[] findCard(String pan) {
		try {
			for (String line : Files.readAllLines(Paths.get(dir(), "keys", "cards.txt"), Charset.forName("UTF-8"))) {
				if (line.startsWith("#") || line.trim().isEmpty()) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				if (pan == null ? "magnetic".equals(f[6]) : pan.equals(f[0])) {
					return f;
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("stubs/keys/cards.txt", e);
		}
		throw new IllegalArgumentException("no test card " + pan);
	}

	private boolean isIcCard() {
		return "ic".equals(card[6]);
	}

	/**
	 * 3DES-ECB with a double-length key (K1K2K1).
	 */
	private static byte[] des3(int mode, byte[] key16, byte[] data) {
		try {
			byte[] key = ByteUtils.hex2byte(DESedeCoder.convertTDesKey(ByteUtils.byte2hex(key16)));
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] pad(byte[] data, int size) {
		return Arrays.copyOf(data, size);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	private static byte[] random(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	/**
	 * One frame in, its answer out.
	 */
	synchronized byte[] exchange(byte[] frame) {
		if ((frame[0] & 0xFF) != 0xFD) {
			return handle(frame);
		}
		if (sessionKey == null) {
			return new byte[] { (byte) 0xC2, 0x01 };
		}
		byte[] k = sessionKey;
		int ll = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
		byte[] inner = Arrays.copyOfRange(frame, 6, 6 + ll - 4);
		byte[] mac = Arrays.copyOfRange(frame, 6 + ll - 4, 6 + ll);
		if (!Arrays.equals(mac, mac4(inner, k))) {
			return new byte[] { (byte) 0xC2, 0x02 };
		}
		byte[] resp = handle(inner);
		return concat(concat(resp, mac4(resp, k)), new byte[] { (byte) 0x90, 0x00 });
	}

	private static byte[] mac4(byte[] data, byte[] key) {
		try {
			return Arrays.copyOf(DESedeCoder.calculateMac(data, key), 4);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reply under construction: TLV payload, then the status word.
	 */
	private static class Reply {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int sw = SW_OK;

		Reply put(String tag, byte[] value) {
			if (value != null) {
				byte[] b = new BERTLV(ByteUtils.hex2byte(tag), value).toBytes();
				out.write(b, 0, b.length);
			}
			return this;
		}

		Reply put(String tag, int oneByte) {
			return put(tag, new byte[] { (byte) oneByte });
		}

		Reply fail(int sw) {
			out.reset();
			this.sw = sw;
			return this;
		}

		byte[] toBytes() {
			out.write(sw >> 8);
			out.write(sw);
			return out.toByteArray();
		}
	}

	private byte[] handle(byte[] inner) {
		int cmd = ((inner[0] & 0xFF) << 8) | (inner[1] & 0xFF);
		int len = ((inner[2] & 0xFF) << 8) | (inner[3] & 0xFF);
		Hashtable<String, BERTLV> p = TlvUtils.parseTLV(Arrays.copyOfRange(inner, 4, 4 + len));
		Reply r = new Reply();
		switch (cmd) {
		case BasicPacker.CMD_GET_DEVICE_INFO:
			// the reader keeps no EMV parameter or CA key version: both 0
			r.put("DF01", serialNumber.getBytes(ASCII)).put("DF02", new byte[4]).put("DF03", new byte[4]);
			break;
		case BasicPacker.CMD_GET_DATE_TIME:
			r.put("DF01", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes(ASCII));
			break;
		case BasicPacker.CMD_WAITING_CARD:
			r.put("DF01", isIcCard() ? 1 : 0);
			break;
		case BasicPacker.CMD_QUERRY_KEY_INFO:
			r.put("DF01", tmk != null ? 1 : 0).put("DF02", 1);
			break;
		case BasicPacker.CMD_LOAD_TRACK_KEY:
		case BasicPacker.CMD_LOAD_PIN_KEY:
		case BasicPacker.CMD_LOAD_MAC_KEY:
		case BasicPacker.CMD_LOAD_SESSION_KEY:
			loadKey(cmd, value(p, "DF03"), r);
			break;
		case BasicPacker.CMD_ACQUIRE_TERMINAL_AUTH:
			r1 = random(8);
			r.put("DF01", concat(snBlock(), r1));
			break;
		case BasicPacker.CMD_DISPATCH_SERVER_AUTH:
			byte[] auth = value(p, "DF01");
			if (r1 == null || auth == null || auth.length != 16
					|| !Arrays.equals(Arrays.copyOf(auth, 8), des3(Cipher.ENCRYPT_MODE, transportKey, r1))) {
				r.fail(SW_AUTH_FAILED);
			} else {
				r2 = Arrays.copyOfRange(auth, 8, 16);
			}
			break;
		case BasicPacker.CMD_ACQUIRE_KEY_LOAD_REQUEST:
			if (r2 == null) {
				r.fail(SW_NOT_ALLOWED);
			} else {
				r.put("DF01", concat(snBlock(), des3(Cipher.ENCRYPT_MODE, transportKey, r2)));
			}
			break;
		case BasicPacker.CMD_UPDATE_MASTER_KEY:
			updateMasterKey(value(p, "DF01"), r);
			break;
		case BasicPacker.CMD_GET_PAN_PLAIN:
			r.put("DF01", card[0].getBytes(ASCII));
			break;
		case BasicPacker.CMD_TRACK_DATA_CIPHER:
			if (trackKey == null) {
				r.fail(SW_NO_KEY);
			} else {
				r.put("DF02", trackCipher(card[1])).put("DF03", trackCipher(card[2]));
			}
			break;
		case BasicPacker.CMD_INPUT_PIN:
			if (pinKey == null) {
				r.fail(SW_NO_KEY);
			} else {
				r.put("DF01", pinBlock(card[3], new String(value(p, "DF04"), ASCII)));
			}
			break;
		case BasicPacker.CMD_CALCULATE_MAC:
			if (macKey == null) {
				r.fail(SW_NO_KEY);
			} else {
				r.put("DF01", des3(Cipher.ENCRYPT_MODE, macKey, value(p, "DF03")));
			}
			break;
		case BasicPacker.CMD_CONFIG_DOL:
			List<String> dol = value(p, "DF01")[0] == 0 ? onlineDol : responseDol;
			dol.clear();
			for (BERTLV tag : TlvUtils.parseList(tagsAsTlv(value(p, "DF02")))) {
				dol.add(ByteUtils.byte2hex(tag.getTagBytes()));
			}
			break;
		case BasicPacker.CMD_START_EMV:
			if (!isIcCard()) {
				r.fail(SW_NOT_ALLOWED);
			} else {
				startEmv(p);
				r.put("DF01", 0); // SELECT_COMPLETE
			}
			break;
		case BasicPacker.CMD_EMV_PROCESS:
			r.put("DF01", card[0].getBytes(ASCII)).put("DF02", 0); // ONLINE_PIN_AUTH
			break;
		case BasicPacker.CMD_EMV_CONTINUE:
			r.put("DF01", 0).put("DF02", dolData(onlineDol)); // ONLINE_REQUEST
			break;
		case BasicPacker.CMD_EMV_COMPLETE:
			boolean approved = Arrays.equals(value(p, "8A"), "00".getBytes(ASCII));
			emvData.put("9F27", new byte[] { (byte) (approved ? 0x40 : 0x00) }); // TC or AAC
			emvData.put("9F26", random(8));
			emvData.put("8A", value(p, "8A"));
			r.put("DF01", approved ? 0 : 1).put("DF02", dolData(responseDol));
			break;
		case BasicPacker.CMD_DISPLAY:
		case BasicPacker.CMD_EMV_STOP:
			break;
		case BasicPacker.CMD_CLEAR_AID:
			aids.clear();
			break;
		case BasicPacker.CMD_ADD_AID:
			aids.add(value(p, "DF02"));
			break;
		case BasicPacker.CMD_CLEAR_PUBKEY:
			publicKeys.clear();
			break;
		case BasicPacker.CMD_ADD_PUBKEY:
			publicKeys.add(value(p, "DF02"));
			break;
		default:
			r.fail(SW_UNKNOWN_CMD);
		}
		return r.toBytes();
	}

	private static byte[] value(Hashtable<String, BERTLV> p, String tag) {
		BERTLV t = p.get(tag);
		return t == null ? null : t.getValueBytes();
	}

	private byte[] snBlock() {
		return pad(serialNumber.getBytes(ASCII), 16);
	}

	private void loadKey(int cmd, byte[] cipher, Reply r) {
		if (tmk == null || cipher == null || cipher.length != 16) {
			r.fail(SW_NO_KEY);
			return;
		}
		byte[] key = des3(Cipher.DECRYPT_MODE, tmk, cipher);
		if (cmd == BasicPacker.CMD_LOAD_TRACK_KEY) {
			trackKey = key;
		} else if (cmd == BasicPacker.CMD_LOAD_PIN_KEY) {
			pinKey = key;
		} else if (cmd == BasicPacker.CMD_LOAD_MAC_KEY) {
			macKey = key;
		} else {
			sessionKey = key;
		}
	}

	/**
	 * blob = 3DES(transport, TMK) (16) || KCV (first 4 bytes of 3DES(TMK, 8 zero bytes)).
	 */
	private void updateMasterKey(byte[] blob, Reply r) {
		if (blob == null || blob.length != 20) {
			r.fail(SW_AUTH_FAILED);
			return;
		}
		byte[] key = des3(Cipher.DECRYPT_MODE, transportKey, Arrays.copyOf(blob, 16));
		byte[] kcv = Arrays.copyOf(des3(Cipher.ENCRYPT_MODE, key, new byte[8]), 4);
		if (!Arrays.equals(kcv, Arrays.copyOfRange(blob, 16, 20))) {
			r.fail(SW_AUTH_FAILED);
			return;
		}
		tmk = key;
		r1 = null;
		r2 = null;
	}

	/**
	 * hex(3DES(trackKey, ASCII(track) zero-padded to whole blocks)); null for an empty track.
	 */
	private byte[] trackCipher(String track) {
		if (track.isEmpty()) {
			return null;
		}
		byte[] plain = pad(track.getBytes(ASCII), (track.length() + 7) / 8 * 8);
		return ByteUtils.byte2hex(des3(Cipher.ENCRYPT_MODE, trackKey, plain)).getBytes(ASCII);
	}

	/**
	 * ISO 9564 format 0 with the PAN's 12 rightmost digits before the check digit, under the PIN
	 * key.
	 */
	private byte[] pinBlock(String pin, String pan) {
		StringBuilder pinField = new StringBuilder("0").append(pin.length()).append(pin);
		while (pinField.length() < 16) {
			pinField.append('F');
		}
		byte[] a = ByteUtils.hex2byte(pinField.toString());
		byte[] b = ByteUtils.hex2byte("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) {
			a[i] ^= b[i];
		}
		return des3(Cipher.ENCRYPT_MODE, pinKey, a);
	}

	/**
	 * Tag list to a TLV list with empty values, so the TLV parser splits the tags.
	 */
	private static byte[] tagsAsTlv(byte[] tags) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < tags.length) {
			int start = i;
			if ((tags[i++] & 0x1F) == 0x1F) {
				while (i < tags.length && (tags[i++] & 0x80) != 0) {
				}
			}
			out.write(tags, start, i - start);
			out.write(0);
		}
		return out.toByteArray();
	}

	/**
	 * The card's data for a new EMV trade: terminal values from the start command, card values
	 * from the test card (57: track 2 with D as separator, F-padded).
	 */
	private void startEmv(Hashtable<String, BERTLV> p) {
		atc++;
		String track2 = card[1].replace('=', 'D');
		if (track2.length() % 2 != 0) {
			track2 += "F";
		}
		emvData.clear();
		emvData.put("9F26", random(8));
		emvData.put("9F27", new byte[] { (byte) 0x80 });
		emvData.put("9F10", ByteUtils.hex2byte("07010103A0A000010A010000000000"));
		emvData.put("9F37", random(4));
		emvData.put("9F36", new byte[] { (byte) (atc >> 8), (byte) atc });
		emvData.put("95", new byte[5]);
		emvData.put("9A", value(p, "9A"));
		emvData.put("9C", value(p, "9C"));
		emvData.put("9F02", value(p, "9F02"));
		emvData.put("9F03", value(p, "9F03"));
		emvData.put("5F2A", ByteUtils.hex2byte("0156"));
		emvData.put("82", ByteUtils.hex2byte("7C00"));
		emvData.put("9F1A", ByteUtils.hex2byte("0156"));
		emvData.put("9F33", ByteUtils.hex2byte("E0E1C8"));
		emvData.put("9F34", ByteUtils.hex2byte("420300"));
		emvData.put("9F35", new byte[] { 0x22 });
		emvData.put("9F1E", Arrays.copyOfRange(serialNumber.getBytes(ASCII), serialNumber.length() - 8, serialNumber.length()));
		emvData.put("84", ByteUtils.hex2byte("A000000333010101"));
		emvData.put("9F09", ByteUtils.hex2byte("0030"));
		emvData.put("9F41", new byte[] { 0, 0, (byte) (atc >> 8), (byte) atc });
		emvData.put("5F34", new byte[] { 0x01 });
		emvData.put("57", ByteUtils.hex2byte(track2));
	}

	private byte[] dolData(List<String> dol) {
		List<BERTLV> tlvs = new ArrayList<BERTLV>();
		for (String tag : dol) {
			byte[] v = emvData.get(tag);
			if (v != null) {
				tlvs.add(new BERTLV(ByteUtils.hex2byte(tag), v));
			}
		}
		return TlvUtils.makeTlv(tlvs);
	}
}
