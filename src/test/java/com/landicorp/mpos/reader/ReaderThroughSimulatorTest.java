/*
 * Drives AIPReader through the simulated reader the way the host would. After each call, await
 * spins the main looper until Recorder reports the delegate callback it expects. The single test
 * first runs the master-key download: the key query, the authentication exchange under the
 * transport key, and the load of the derived master key. It then loads working keys encrypted
 * under that master key and runs a magnetic trade and an IC trade. Expected cryptograms are
 * recomputed locally with des3 from the keys in stubs/keys/keys.properties, so every check
 * compares the reader's output with an independent result.
 */
package com.landicorp.mpos.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landicorp.android.rcb.trade.StubBasicReaderDelegate;
import com.landicorp.android.rcb.utils.MposLibUtils;
import com.landicorp.mpos.reader.model.CardHolderValidationStep;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.DESedeCoder;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.api.SimReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AIPReader, its packers and BasicReader driven through the simulated reader for the calls that
 * sign-in (with the master key download) and a balance trade make; the test plays the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderThroughSimulatorTest {

	/**
	 * Holds only the latest callback, so each reader call must be awaited before the next one or
	 * its event is overwritten.
	 */
	private final Recorder rec = new Recorder();
	/**
	 * A shared instance from getAIPInstance; its delegate is set to rec before the first reader
	 * call.
	 */
	private final AIPReader reader = AIPReader.getAIPInstance();

	/**
	 * Every overridden callback goes through got with a short event name. onGetTrackDataCipher
	 * keeps tracks 2 and 3 and drops track 1, and onQuerryKeyInfo puts the key index in value2.
	 */
	private static class Recorder extends StubBasicReaderDelegate implements CommunicationManagerBase.DeviceSearchListener {
		String event;
		Object value;
		Object value2;

		void got(String e, Object v, Object v2) {
			event = e;
			value = v;
			value2 = v2;
		}

		@Override public void discoverOneDevice(DeviceInfo d) { got("found", d, null); }
		@Override public void discoverComplete() { }
		@Override public void onOpenSucc() { got("open", null, null); }
		@Override public void onError(int code, String msg) { got("error", code, msg); }
		@Override public void onQuerryKeyInfo(QuerryMasterKeyResult r, Byte k) { got("keyInfo", r, k); }
		@Override public void onAcquireTerminalAuthenticationData(byte[] d) { got("authData", d, null); }
		@Override public void onDispatchServerAuthenticationData() { got("dispatched", null, null); }
		@Override public void onAcquireKeyLoadRequestData(byte[] d) { got("loadRequest", d, null); }
		@Override public void onUpdateMasterKey() { got("masterKey", null, null); }
		@Override public void onGetDeviceInfo(MPosDeviceInfo i) { got("deviceInfo", i, null); }
		@Override public void onLoadTrackKeySucc() { got("trackKey", null, null); }
		@Override public void onLoadPinKeySucc() { got("pinKey", null, null); }
		@Override public void onLoadMacKeySucc() { got("macKey", null, null); }
		@Override public void onLoadSessionKeySucc() { got("sessionKey", null, null); }
		@Override public void onGetDateTime(String s) { got("dateTime", s, null); }
		@Override public void onWaitingCard(CardType t) { got("card", t, null); }
		@Override public void onGetPAN(String pan) { got("pan", pan, null); }
		@Override public void onGetTrackDataCipher(String t1, String t2, String t3) { got("tracks", t2, t3); }
		@Override public void onInputPin(byte[] b) { got("pin", b, null); }
		@Override public void onCalcMac(byte[] m) { got("mac", m, null); }
		@Override public void onConfigDol() { got("dol", null, null); }
		@Override public void onStartEmvTrade(MPosSelectApplicationResult r) { got("select", r, null); }
		@Override public void onEMVProcess(MPosEMVProcessResult r) { got("emvProcess", r, null); }
		@Override public void onEMVContinueTrade(MPosEMVContinueTradeResult r) { got("online", r, null); }
	}

	/**
	 * Polls for up to 400 rounds of 5 ms, about two seconds, and idles the main looper each round
	 * so callbacks posted there can run. On a wrong or missing event the failure message shows
	 * both values, such as an error code and its text.
	 */
	private Object await(String event) throws InterruptedException {
		for (int i = 0; i < 400 && rec.event == null; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String got = rec.event;
		// Clearing the event makes the next await wait for a fresh callback. value and value2 are
		// kept, which is how the key index is read from rec.value2 after the keyInfo await.
		rec.event = null;
		assertEquals(event + " " + rec.value + " " + rec.value2, event, got);
		return rec.value;
	}

	/**
	 * Triple DES in ECB with no padding, so the data must be a whole number of 8-byte blocks. The
	 * 16-byte key is passed as hex through DESedeCoder.convertTDesKey before the JCE key is built.
	 */
	private static byte[] des3(int mode, byte[] key16, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(ByteUtils.hex2byte(DESedeCoder.convertTDesKey(ByteUtils.byte2hex(key16))), "DESede"));
		return c.doFinal(data);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	@Test
	public void signInAndBalanceCallsGoThroughTheReaderWithCheckedAipMacs() throws Exception {
		Properties keys = new Properties();
		keys.load(new FileInputStream("stubs/keys/keys.properties"));
		byte[] transport = ByteUtils.hex2byte(keys.getProperty("transport"));
		byte[] derivation = ByteUtils.hex2byte(keys.getProperty("derivation"));
		// Resets the simulator to a new device without a master key, which the NO_MASTERKEY check
		// below relies on.
		SimReader.reset();
		reader.init(RuntimeEnvironment.getApplication());
		reader.setReaderDelegate(rec);
		reader.startSearchDev(rec, false, true, 1000);
		reader.openDevice((DeviceInfo) await("found"));
		await("open");

		// a new reader has no master key: KMS download
		reader.querryKeyInfo();
		assertEquals(BasicReaderDelegate.QuerryMasterKeyResult.NO_MASTERKEY, await("keyInfo"));
		reader.acquireTerminalAuthenticationData();
		byte[] auth = (byte[]) await("authData");
		// The authentication data are 24 bytes: the 16-byte serial number, then 8 bytes that the
		// host must return encrypted under the transport key.
		byte[] sn = Arrays.copyOf(auth, 16);
		assertEquals("SIM0000000000001", new String(sn));
		byte[] r2 = ByteUtils.hex2byte("0102030405060708");
		// The host's reply is the terminal's 8 bytes encrypted under the transport key, followed
		// by the host's own 8 bytes r2. The load request must then carry r2 encrypted the same
		// way, after the serial number.
		reader.dispatchServerAuthenticationData(concat(des3(Cipher.ENCRYPT_MODE, transport, Arrays.copyOfRange(auth, 16, 24)), r2));
		await("dispatched");
		reader.acquireKeyLoadRequestData();
		assertArrayEquals(concat(sn, des3(Cipher.ENCRYPT_MODE, transport, r2)), (byte[]) await("loadRequest"));
		// The master key is the serial number encrypted under the derivation key: 16 bytes in, two
		// ECB blocks, 16 bytes out. Its check value is the first 4 bytes of 8 zero bytes encrypted
		// under it, and the key itself travels encrypted under the transport key.
		byte[] tmk = des3(Cipher.ENCRYPT_MODE, derivation, sn);
		byte[] kcv = Arrays.copyOf(des3(Cipher.ENCRYPT_MODE, tmk, new byte[8]), 4);
		reader.updateMasterKey(concat(des3(Cipher.ENCRYPT_MODE, transport, tmk), kcv));
		await("masterKey");
		reader.querryKeyInfo();
		assertEquals(BasicReaderDelegate.QuerryMasterKeyResult.HAS_MATERKEY, await("keyInfo"));
		// The key index comes from value2 of the second keyInfo callback and addresses every key
		// load below.
		Byte index = (Byte) rec.value2;

		reader.getDeviceInfo();
		assertEquals("SIM0000000000001", ((MPosDeviceInfo) await("deviceInfo")).hardwareSN);

		byte[] trackKey = ByteUtils.hex2byte("11111111111111112222222222222222");
		byte[] pinKey = ByteUtils.hex2byte("33333333333333334444444444444444");
		byte[] macKey = ByteUtils.hex2byte("55555555555555556666666666666666");
		byte[] sessionKey = ByteUtils.hex2byte("77777777777777778888888888888888");
		reader.setAIPSessionKey(sessionKey);
		// a wrapped command before the reader holds the session key: it asks for sign-in (C2 01)
		reader.getDateTime();
		assertEquals(0xC201, await("error"));

		// Each working key is sent encrypted under the master key. The session key is loaded with
		// type byte 1, the other three with 0.
		reader.loadTrackKey(MposLibUtils.createLoadKeyParameter(index, (byte) 0, des3(Cipher.ENCRYPT_MODE, tmk, trackKey)));
		await("trackKey");
		reader.loadPinKey(MposLibUtils.createLoadKeyParameter(index, (byte) 0, des3(Cipher.ENCRYPT_MODE, tmk, pinKey)));
		await("pinKey");
		reader.loadMacKey(MposLibUtils.createLoadKeyParameter(index, (byte) 0, des3(Cipher.ENCRYPT_MODE, tmk, macKey)));
		await("macKey");
		reader.loadSessionKey(MposLibUtils.createLoadKeyParameter(index, (byte) 1, des3(Cipher.ENCRYPT_MODE, tmk, sessionKey)));
		await("sessionKey");

		// balance: every reply below is wrapped and passes the MAC check under the session key
		reader.getDateTime();
		assertEquals(14, ((String) await("dateTime")).length());
		reader.waitingCard(BasicReaderDelegate.WaitCardType.MAGNETIC_IC_CARD, "000000000000", 30000);
		assertEquals(BasicReaderDelegate.CardType.MAGNETIC_CARD, await("card"));
		PANParameter panParameter = new PANParameter();
		reader.getPANPlain(panParameter);
		String pan = (String) await("pan");
		assertEquals("6217000010001234567", pan);
		reader.getTrackDataCipher(MposLibUtils.createMPosTrackParameter((byte) 1, (byte) 0));
		// Track 2 comes back as hex ciphertext under the track key. Decrypting gives ASCII, and
		// trim removes the padding bytes at or below space that fill the 37 characters out to 40,
		// a whole number of 8-byte blocks.
		byte[] track2 = des3(Cipher.DECRYPT_MODE, trackKey, ByteUtils.hex2byte((String) await("tracks")));
		assertEquals("6217000010001234567=49121200000000000", new String(track2).trim());
		reader.inputPin(MposLibUtils.createMPosInputPinDataIn((byte) 1, (byte) 0, (byte) 60, new byte[6], pan));
		byte[] block = des3(Cipher.DECRYPT_MODE, pinKey, (byte[]) await("pin"));
		// The PIN block follows ISO 9564 format 0. The decrypted block is XORed with 0000 plus the
		// 12 PAN digits left of the check digit, here substring(6, 18) = 001000123456. The result
		// must read 06 for the length, then the PIN 123456, then F padding.
		byte[] panField = ByteUtils.hex2byte("0000000010001234567".substring(0, 4) + pan.substring(6, 18));
		for (int i = 0; i < 8; i++) {
			block[i] ^= panField[i];
		}
		assertEquals("06123456FFFFFFFF", ByteUtils.byte2hex(block));
		byte[] m = ByteUtils.hex2byte("0011223344556677");
		reader.calculateMac(MposLibUtils.createCalculateMacParam((byte) 1, (byte) 0, m));
		// The MAC is expected to be one triple-DES ECB block of the 8-byte message under the MAC
		// key.
		assertArrayEquals(des3(Cipher.ENCRYPT_MODE, macKey, m), (byte[]) await("mac"));

		// the IC card: the online data carry 5F34 and the track-2 equivalent
		SimReader.presentCard("6217000020002345678");
		reader.waitingCard(BasicReaderDelegate.WaitCardType.MAGNETIC_IC_CARD, "000000000100", 30000);
		assertEquals(BasicReaderDelegate.CardType.IC_CARD, await("card"));
		// Asks for exactly three tags in the online data, which the size check on the returned DOL
		// relies on.
		reader.configDOL(DOLType.ONLINE_DOL, Arrays.asList("9F26", "5F34", "57"));
		await("dol");
		reader.startEMVTrade(MposLibUtils.createMPosEMVStartParameter((byte) 0, (byte) 49, "000000000100", "000000000000", "240102", "030405"));
		assertEquals(MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE, ((MPosSelectApplicationResult) await("select")).getResult());
		reader.EMVProcess(null);
		assertEquals("6217000020002345678", ((MPosEMVProcessResult) await("emvProcess")).getPan());
		MPosCardHolderValidResult valid = new MPosCardHolderValidResult();
		valid.setStep(CardHolderValidationStep.COMPLETE);
		valid.setWay(MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH);
		reader.EMVContinueTrade(valid);
		byte[] dol = ((MPosEMVContinueTradeResult) await("online")).getDol();
		assertEquals(3, TlvUtils.parseTLV(dol).size());
		// Tag 57 holds the track as nibbles: D stands where the magnetic track has '=', and the 37
		// digits are padded with F to 38 nibbles, 19 bytes.
		assertEquals("6217000020002345678D49121200000000000F", ByteUtils.byte2hex(TlvUtils.parseTLV(dol).get("57").getValueBytes()));

		// a request MAC under another key is refused (C2 02)
		reader.setAIPSessionKey(trackKey);
		reader.getDateTime();
		assertEquals(0xC202, await("error"));
		// value2 carries the error text, which must not be empty.
		assertTrue(((String) rec.value2).length() > 0);
		reader.closeDevice();
	}
}
