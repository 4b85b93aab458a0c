/*
 * Stand-in for the bank trade host and its KMS (not available here). A plain-Java TLS server
 * (stubs/keys/server.p12) on two ports:
 * - the trade port: frames LEN(2, big-endian) || UTF-8 JSON || MAC(8) (no MAC on a 900 request),
 *   every trans_type the app's trades send (shared/design/reader-and-trade.md 3.2/3.3);
 * - the KMS port: LEN || 00 00 00 00 00 '0' '0' || payload, the master-key download.
 * Card accounts come from stubs/keys/cards.txt; keys follow the crypto agreement that the card
 * reader stand-in (stubs/reader) keeps. Files are read under the system property stubs.dir
 * (default "stubs").
 * Run: TradeHost.main (ports aip.port / aip.kmsPort, defaults 29100 / 29200, on 127.0.0.1);
 * in tests: TradeHost.start() (free ports, sets aip.host / aip.port / aip.kmsPort).
 */
package tradehost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landicorp.mpos.util.ByteUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TradeHost {

	private static TradeHost running;

	private final SecureRandom random = new SecureRandom();
	private final byte[] transportKey;
	private final byte[] derivationKey;
	private final Map<String, String[]> cards = new HashMap<String, String[]>();
	private final Map<String, Long> balances = new HashMap<String, Long>();
	/** Work keys issued at the last 900 of each reader (psam_no): track, PIN, MAC, session. */
	private final Map<String, byte[][]> keys = new HashMap<String, byte[][]>();
	private final Map<String, Integer> traces = new HashMap<String, Integer>();
	/** Applied card trades by psam_no/trace: {trans_type, pan, balance change}. */
	private final Map<String, Object[]> journal = new HashMap<String, Object[]>();
	/** Every 904 and 916 request received, so a test can see it reached the host. */
	public final List<JSONObject> confirms = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** A test's switch: the code (e.g. A0, 96, 68) that answers the next card trade the host applies, or the next 904/916 without applying it, then null. */
	public volatile String nextCode;
	public final int port;
	public final int kmsPort;

	public TradeHost(int port, int kmsPort) throws Exception {
		File dir = new File(System.getProperty("stubs.dir", "stubs"), "keys");
		Properties p = new Properties();
		InputStream in = new FileInputStream(new File(dir, "keys.properties"));
		p.load(in);
		in.close();
		transportKey = ByteUtils.hex2byte(p.getProperty("transport"));
		derivationKey = ByteUtils.hex2byte(p.getProperty("derivation"));
		for (String line : Files.readAllLines(new File(dir, "cards.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1); // pan|track2|track3|pin|balance|holder|kind
			cards.put(f[0], f);
			balances.put(f[0], Long.parseLong(f[4]));
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] password = "CERT_PASSWORD".toCharArray();
		in = new FileInputStream(new File(dir, "server.p12"));
		ks.load(in, password);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress local = InetAddress.getByName("127.0.0.1");
		ServerSocket trade = ssl.getServerSocketFactory().createServerSocket(port, 50, local);
		ServerSocket kms = ssl.getServerSocketFactory().createServerSocket(kmsPort, 50, local);
		this.port = trade.getLocalPort();
		this.kmsPort = kms.getLocalPort();
		accept(trade, false);
		accept(kms, true);
	}

	/** Starts the host once per class loader on free ports and points aip.host/port/kmsPort at it. */
	public static synchronized TradeHost start() throws Exception {
		if (running == null) {
			running = new TradeHost(0, 0);
		}
		System.setProperty("aip.host", "127.0.0.1");
		System.setProperty("aip.port", String.valueOf(running.port));
		System.setProperty("aip.kmsPort", String.valueOf(running.kmsPort));
		return running;
	}

	public static void main(String[] args) throws Exception {
		TradeHost host = new TradeHost(Integer.getInteger("aip.port", 29100), Integer.getInteger("aip.kmsPort", 29200));
		System.out.println("trade host on 127.0.0.1:" + host.port + ", KMS on 127.0.0.1:" + host.kmsPort);
		Thread.currentThread().join();
	}

	public synchronized long balance(String pan) {
		return balances.get(pan);
	}

	private void accept(final ServerSocket server, final boolean kms) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						serve(server.accept(), kms);
					} catch (IOException e) {
						return;
					}
				}
			}
		}, kms ? "kms" : "tradehost");
		t.setDaemon(true);
		t.start();
	}

	/** One thread a connection; frames are answered in order until the client closes. */
	private void serve(final Socket socket, final boolean kms) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[][] session = new byte[2][]; // KMS: serial number and R2 of this connection
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					OutputStream out = socket.getOutputStream();
					while (true) {
						byte[] body = new byte[in.readUnsignedShort()];
						in.readFully(body);
						byte[] reply = kms ? kms(body, session) : trade(body);
						if (reply == null) {
							break;
						}
						byte[] frame = new byte[reply.length + 2];
						frame[0] = (byte) (reply.length >> 8);
						frame[1] = (byte) reply.length;
						System.arraycopy(reply, 0, frame, 2, reply.length);
						out.write(frame); // one write, so the frame travels in one TLS record
						out.flush();
					}
				} catch (Exception e) {
					// the client closed the connection
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
						// closed already
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	// ---------------------------------------------------------------- KMS

	private byte[] kms(byte[] body, byte[][] session) throws Exception {
		byte[] data = Arrays.copyOfRange(body, 7, body.length);
		byte[] head = { 0, 0, 0, 0, 0, '0', '0' };
		if (session[0] == null) { // authData = SN(16) || R1(8)
			session[0] = Arrays.copyOfRange(data, 0, 16);
			session[1] = new byte[8];
			random.nextBytes(session[1]);
			return concat(head, des(transportKey, Arrays.copyOfRange(data, 16, 24), true), session[1]);
		}
		// keyLoadRequest = SN(16) || 3DES(transport, R2)
		if (!Arrays.equals(Arrays.copyOfRange(data, 0, 16), session[0])
				|| !Arrays.equals(Arrays.copyOfRange(data, 16, 24), des(transportKey, session[1], true))) {
			return null;
		}
		byte[] tmk = des(derivationKey, session[0], true);
		byte[] kcv = Arrays.copyOf(des(tmk, new byte[8], true), 4);
		return concat(head, des(transportKey, tmk, true), kcv);
	}

	// ---------------------------------------------------------------- trade port

	private byte[] trade(byte[] body) throws Exception {
		byte[] json = body;
		byte[] mac = null;
		JSONObject req;
		try {
			req = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
		} catch (Exception e) {
			json = Arrays.copyOf(body, body.length - 8);
			mac = Arrays.copyOfRange(body, body.length - 8, body.length);
			req = JSON.parseObject(new String(json, StandardCharsets.UTF_8));
		}
		String sn = req.getString("psam_no");
		int type = req.getIntValue("trans_type");
		JSONObject rep = new JSONObject();
		rep.put("psam_no", sn);
		rep.put("merchant_id", "898000000000001");
		rep.put("terminal_id", "00000001");
		rep.put("merchant_name", "农产品市场");
		rep.put("RetriRefNum", String.format("%012d", random.nextInt(1000000000)));
		rep.put("trace", req.getIntValue("trace"));
		byte[][] k;
		synchronized (this) {
			if (type == 900) {
				k = signIn(sn, rep);
			} else {
				k = keys.get(sn);
				if (k == null || mac == null || !Arrays.equals(mac, mac(k[2], json))) {
					code(rep, "A0", "MAC校验错");
				} else {
					if (req.getIntValue("trace") > 0) {
						traces.put(sn, req.getIntValue("trace"));
					}
					answer(type, req, k, rep);
				}
			}
		}
		byte[] out = rep.toJSONString().getBytes(StandardCharsets.UTF_8);
		return concat(out, k == null || type == 900 ? new byte[8] : mac(k[2], out));
	}

	private byte[][] signIn(String sn, JSONObject rep) throws Exception {
		byte[] tmk = des(derivationKey, Arrays.copyOf(sn.getBytes(StandardCharsets.US_ASCII), 16), true);
		byte[][] k = new byte[4][16]; // track, PIN, MAC, session
		for (byte[] key : k) {
			random.nextBytes(key);
		}
		keys.put(sn, k);
		code(rep, "00", "签到成功");
		rep.put("trace", traces.containsKey(sn) ? traces.get(sn) : 0);
		rep.put("lBatchNo", 1);
		rep.put("MagKey", ByteUtils.byte2hex(des(tmk, k[0], true)));
		rep.put("PinKey", ByteUtils.byte2hex(des(tmk, k[1], true)));
		rep.put("MacKey", ByteUtils.byte2hex(des(tmk, k[2], true)));
		rep.put("SesKeyC", ByteUtils.byte2hex(des(tmk, k[3], true)));
		rep.put("SesKeyP", ByteUtils.byte2hex(k[3]));
		rep.put("EMVParaVer", "1");
		rep.put("EMVKeyVer", "1");
		return k;
	}

	private void answer(int type, JSONObject req, byte[][] k, JSONObject rep) throws Exception {
		String sn = req.getString("psam_no");
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		rep.put("host_date", now.substring(4, 8));
		rep.put("host_time", now.substring(8));
		rep.put("pos_date", req.getString("pos_date"));
		if (type == 906) {
			code(rep, "00", "参数下载成功");
			// one AID and one CA public key, each a TLV whose tag is a BCD record number
			rep.put("EMVPara", tlv("01", tlv("9F06", "A000000333010101") + tlv("DF01", "00") + tlv("9F08", "0020")
					+ tlv("DF11", "D84000A800") + tlv("DF12", "D84004F800") + tlv("DF13", "0010000000")
					+ tlv("9F1B", "00000000") + tlv("DF15", "00000000") + tlv("DF16", "99") + tlv("DF17", "99")
					+ tlv("DF14", "9F3704") + tlv("DF18", "01")));
			rep.put("EMVKey", tlv("01", tlv("9F06", "A000000333") + tlv("9F22", "08") + tlv("DF05", "3230323931323331")
					+ tlv("DF06", "01") + tlv("DF07", "01") + tlv("DF02", "B61645EDFD5498FB3DE2FA1A62F1B2C3")
					+ tlv("DF04", "03")));
			return;
		}
		if (type == 907) {
			code(rep, "00", "上送成功");
			return;
		}
		if (type == 904 || type == 916) {
			confirms.add(req);
			if (nextCode != null) {
				code(rep, nextCode, "交易未完成");
				nextCode = null;
				return;
			}
			Object[] original = journal.remove(sn + "/" + req.getIntValue("old_trace"));
			if (original == null || ((Integer) original[0]) != req.getIntValue("old_trans_type")) {
				code(rep, "25", "找不到原始交易");
				return;
			}
			if (type == 904) {
				balances.put((String) original[1], balances.get(original[1]) - (Long) original[2]);
			}
			code(rep, "00", "交易成功");
			return;
		}
		// card trades: 905 balance, 909 payment, 910 receipt, 913 withdrawal, 914 verify, 915 recharge
		boolean ic = "1000".equals(req.getString("entryMode"));
		String track2 = req.getString("track2");
		String pan = req.getString("pan");
		if (track2 != null) {
			if (!ic) {
				track2 = new String(des(k[0], ByteUtils.hex2byte(track2), false), StandardCharsets.US_ASCII).trim();
			}
			pan = track2.split("=")[0];
		}
		String[] card = cards.get(pan);
		long amount = req.getString("amount") == null ? 0 : Long.parseLong(req.getString("amount"));
		long change = type == 909 || type == 913 ? amount : type == 910 || type == 915 ? -amount : 0;
		if (card == null) {
			code(rep, "14", "无效卡号");
		} else if ((type == 905 || type == 910 || type == 914 || type == 915)
				&& !ByteUtils.byte2hex(des(k[1], pinBlock(card[3], pan), true)).equalsIgnoreCase(String.valueOf(req.getString("passwd")))) {
			code(rep, "55", "密码错");
		} else if (balances.get(pan) + change < 0) {
			code(rep, "51", "余额不足");
		} else {
			balances.put(pan, balances.get(pan) + change);
			if (change != 0) {
				journal.put(sn + "/" + req.getIntValue("trace"), new Object[] { type, pan, change });
			}
			code(rep, nextCode == null ? "00" : nextCode, nextCode == null ? "交易成功" : "交易未完成");
			nextCode = null;
			rep.put("auth_code", String.format("%06d", random.nextInt(1000000)));
			rep.put("addi_amount", String.format("C%012d", balances.get(pan)));
			rep.put("fund_type", "0");
			rep.put("lTransMsgtype", type);
		}
		if (!"00".equals(rep.getString("return_code"))) {
			rep.put("pan", pan);
		}
		rep.put("entryMode", req.getString("entryMode"));
		if (ic) { // tag 91: 8 bytes of issuer authentication data, then the return code in ASCII
			byte[] arpc = new byte[8];
			random.nextBytes(arpc);
			rep.put("EMVData", "910A" + ByteUtils.byte2hex(arpc) + ByteUtils.byte2hex(rep.getString("return_code").getBytes(StandardCharsets.US_ASCII)));
		}
	}

	/** Tag || BER length || value, all hex. */
	private static String tlv(String tag, String value) {
		int n = value.length() / 2;
		return tag + (n > 127 ? "81" : "") + String.format("%02X", n) + value;
	}

	private static void code(JSONObject rep, String code, String describe) {
		rep.put("return_code", code);
		rep.put("return_describe", describe);
	}

	// ---------------------------------------------------------------- crypto

	/** ISO 9564 format 0: (0, length, PIN digits, F padding) XOR (0000, 12 PAN digits before the check digit). */
	static byte[] pinBlock(String pin, String pan) {
		String p = ("0" + pin.length() + pin + "FFFFFFFFFFFFFF").substring(0, 16);
		String a = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
		byte[] block = ByteUtils.hex2byte(p);
		byte[] account = ByteUtils.hex2byte(a);
		for (int i = 0; i < 8; i++) {
			block[i] ^= account[i];
		}
		return block;
	}

	/** MD5 of the JSON folded to 8 bytes, then 3DES under the MAC key. */
	static byte[] mac(byte[] macKey, byte[] json) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(json);
		byte[] m = new byte[8];
		for (int i = 0; i < 8; i++) {
			m[i] = (byte) (md5[i] ^ md5[i + 8]);
		}
		return des(macKey, m, true);
	}

	/** DESede/ECB/NoPadding with a 16-byte key (K1K2K1); data is zero-padded to a multiple of 8. */
	static byte[] des(byte[] key16, byte[] data, boolean encrypt) throws Exception {
		byte[] key = concat(key16, Arrays.copyOf(key16, 8));
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
		return c.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
	}

	static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts) {
			n += p.length;
		}
		byte[] out = new byte[n];
		n = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, out, n, p.length);
			n += p.length;
		}
		return out;
	}
}
