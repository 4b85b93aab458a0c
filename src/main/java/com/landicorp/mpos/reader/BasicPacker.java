/*
 * Builds the request frames for each reader command the project uses. Every public packet method
 * starts a BasicRequestPacket with its command code, chains TLV parameters onto it and returns it
 * unsent, and the caller serialises it with toBytes. Replies go the other way, through unpacketCmd
 * into a BasicResponsePacket. Methods for commands that are not packed throw
 * UnsupportedOperationException instead of returning a frame. BasicPacker declares no fields, so
 * one instance can build any number of frames.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCandidateAID;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosTerminalInfo;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs each reader command in the plain format CMD(2) || LEN(2) || TLV parameters (big-endian;
 * LEN counts the TLV bytes). Command codes start with 0x01..0x04, never with 0xFD, so a device
 * tells them from AIP envelopes (CLA FD) by the first byte. A reply is TLV payload || SW1 SW2.
 * Commands that the project never sends are not packed.
 */
public class BasicPacker {

	/**
	 * The high byte groups the commands as their names do: 01 device and display, 02 key
	 * management, 03 card data, PIN and MAC, and 04 EMV. The low byte numbers a command within its
	 * group.
	 */
	public static final int CMD_GET_DEVICE_INFO = 0x0101;
	public static final int CMD_GET_DATE_TIME = 0x0102;
	public static final int CMD_DISPLAY = 0x0103;
	public static final int CMD_WAITING_CARD = 0x0104;
	public static final int CMD_QUERRY_KEY_INFO = 0x0201;
	public static final int CMD_LOAD_TRACK_KEY = 0x0202;
	public static final int CMD_LOAD_PIN_KEY = 0x0203;
	public static final int CMD_LOAD_MAC_KEY = 0x0204;
	public static final int CMD_LOAD_SESSION_KEY = 0x0205;
	public static final int CMD_ACQUIRE_TERMINAL_AUTH = 0x0206;
	public static final int CMD_DISPATCH_SERVER_AUTH = 0x0207;
	public static final int CMD_ACQUIRE_KEY_LOAD_REQUEST = 0x0208;
	public static final int CMD_UPDATE_MASTER_KEY = 0x0209;
	public static final int CMD_GET_PAN_PLAIN = 0x0301;
	public static final int CMD_TRACK_DATA_CIPHER = 0x0302;
	public static final int CMD_INPUT_PIN = 0x0303;
	public static final int CMD_CALCULATE_MAC = 0x0304;
	public static final int CMD_CONFIG_DOL = 0x0401;
	public static final int CMD_START_EMV = 0x0402;
	public static final int CMD_EMV_PROCESS = 0x0403;
	public static final int CMD_EMV_CONTINUE = 0x0404;
	public static final int CMD_EMV_COMPLETE = 0x0405;
	public static final int CMD_EMV_STOP = 0x0406;
	public static final int CMD_CLEAR_AID = 0x0407;
	public static final int CMD_ADD_AID = 0x0408;
	public static final int CMD_CLEAR_PUBKEY = 0x0409;
	public static final int CMD_ADD_PUBKEY = 0x040A;

	/**
	 * A plain command frame.
	 */
	private static class BasicRequestPacket extends AbstractPacket {
		/**
		 * Written big-endian as the first two bytes of the frame.
		 */
		private final int cmd;
		/**
		 * Kept in the order in which callers chain add.
		 */
		private final List<BERTLV> params = new ArrayList<BERTLV>();

		BasicRequestPacket(int cmd) {
			this.cmd = cmd;
		}

		BasicRequestPacket add(String tag, byte[] value) {
			// A null value drops the tag entirely. Optional fields, such as a missing issuer
			// script, are then absent from the frame rather than sent empty.
			if (value != null) {
				params.add(new BERTLV(ByteUtils.hex2byte(tag), value));
			}
			return this;
		}

		BasicRequestPacket add(String tag, int oneByte) {
			// Only the low 8 bits are kept, so 300 becomes 0x2C. Timeouts and indexes passed here
			// must fit in one byte.
			return add(tag, new byte[] { (byte) oneByte });
		}

		@Override
		public byte[] toBytes() throws Exception {
			byte[] tlv = TlvUtils.makeTlv(params);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// ByteArrayOutputStream.write(int) keeps only the low byte, so these four writes give
			// CMD and LEN big-endian. E.g. command 0x0402 with 300 TLV bytes starts 04 02 01 2C.
			out.write(cmd >> 8);
			out.write(cmd);
			// The length field has room for 0 to 65535 TLV bytes.
			out.write(tlv.length >> 8);
			out.write(tlv.length);
			out.write(tlv);
			return out.toByteArray();
		}

		@Override
		public AbstractPacket fromBytes(byte[] bytes) {
			// Request frames are only built, never parsed; replies go through BasicResponsePacket.
			return null;
		}
	}

	private static BasicRequestPacket cmd(int code) {
		return new BasicRequestPacket(code);
	}

	private static byte[] ascii(String s) {
		// Encodes as ASCII. A null string yields null, which add then leaves out.
		return s == null ? null : s.getBytes(Charset.forName("US-ASCII"));
	}

	private static AbstractPacket unsupported() {
		// Always throws; the return type only lets callers write return unsupported().
		throw new UnsupportedOperationException("command not supported");
	}

	public BasicResponsePacket unpacketCmd(byte[] response) {
		// Parsing is left to BasicResponsePacket.fromBytes, and the packet is returned whatever
		// that call does, so this method never returns null.
		BasicResponsePacket packet = new BasicResponsePacket();
		packet.fromBytes(response);
		return packet;
	}

	public AbstractPacket packetGetDeviceInfo() throws Exception {
		return cmd(CMD_GET_DEVICE_INFO);
	}

	public AbstractPacket packetGetDateTimeCmd() throws Exception {
		return cmd(CMD_GET_DATE_TIME);
	}

	/**
	 * DF01 line, DF02 column, DF03 text (GBK), DF04 clear (01/00), DF05 timeout in seconds.
	 */
	public AbstractPacket packetDisplayCmd(int line, int column, String text, boolean clear, int timeout) throws Exception {
		// The text is encoded as GBK before add sees it, so it must not be null. Line, column and
		// timeout go as one byte each, so only timeouts up to 255 seconds survive intact.
		return cmd(CMD_DISPLAY).add("DF01", line).add("DF02", column).add("DF03", text.getBytes("GBK"))
				.add("DF04", clear ? 1 : 0).add("DF05", timeout);
	}

	/**
	 * DF01 card type (WaitCardType ordinal), 9F02 amount (12 digits as BCD), DF02 timeout in
	 * seconds (2 bytes).
	 */
	public AbstractPacket packetWaitingCard(BasicReaderDelegate.WaitCardType comCardType, String tradeNumber, int timeout) throws Exception {
		// The timeout arrives in milliseconds and goes out in whole seconds. 60000 ms gives 60,
		// sent as 00 3C, and anything under 1000 ms becomes 0.
		int seconds = timeout / 1000;
		// tradeNumber is the amount as a hex-digit string, turned into BCD bytes as it is. E.g.
		// "000000001000" gives 00 00 00 00 10 00.
		return cmd(CMD_WAITING_CARD).add("DF01", comCardType.ordinal()).add("9F02", ByteUtils.hex2byte(tradeNumber))
				.add("DF02", new byte[] { (byte) (seconds >> 8), (byte) seconds });
	}

	public AbstractPacket packetQuerryKeyInfoCMD() throws Exception {
		return cmd(CMD_QUERRY_KEY_INFO);
	}

	private AbstractPacket loadKey(int code, LoadKeyParameter p) {
		// A null master key index is sent as 0. Otherwise the Byte is unboxed and goes through the
		// one-byte overload.
		return cmd(code).add("DF01", p.masterKeyIndex == null ? 0 : p.masterKeyIndex).add("DF02", p.keyType)
				.add("DF03", p.keyCipher);
	}

	/**
	 * The four key loads: DF01 master key index, DF02 key type, DF03 key ciphertext under the
	 * master key.
	 */
	public AbstractPacket packetLoadTrackKeyCmd(LoadKeyParameter loadKeyParameter) throws Exception {
		return loadKey(CMD_LOAD_TRACK_KEY, loadKeyParameter);
	}

	public AbstractPacket packetLoadPinKeyCmd(LoadKeyParameter loadKeyParameter) throws Exception {
		return loadKey(CMD_LOAD_PIN_KEY, loadKeyParameter);
	}

	public AbstractPacket packetLoadMacKeyCmd(LoadKeyParameter loadKeyParameter) throws Exception {
		return loadKey(CMD_LOAD_MAC_KEY, loadKeyParameter);
	}

	public AbstractPacket packetLoadSessionKeyCmd(LoadKeyParameter loadKeyParameter) throws Exception {
		return loadKey(CMD_LOAD_SESSION_KEY, loadKeyParameter);
	}

	public AbstractPacket packetAcquireTerminalAuthenticationDataCMD() throws Exception {
		return cmd(CMD_ACQUIRE_TERMINAL_AUTH);
	}

	/**
	 * DF01 the server's authentication data.
	 */
	public AbstractPacket packetDispatchServerAuthenticationDataCMD(byte[] authenticationData) throws Exception {
		return cmd(CMD_DISPATCH_SERVER_AUTH).add("DF01", authenticationData);
	}

	public AbstractPacket packetAcquireKeyLoadRequestDataCMD() throws Exception {
		return cmd(CMD_ACQUIRE_KEY_LOAD_REQUEST);
	}

	/**
	 * DF01 the master key blob from the KMS.
	 */
	public AbstractPacket packetUpdateMasterKeyCMD(byte[] masterKeyData) throws Exception {
		return cmd(CMD_UPDATE_MASTER_KEY).add("DF01", masterKeyData);
	}

	/**
	 * DF01 manufacturer code, DF02 force swipe.
	 */
	public AbstractPacket packetGetPANPlainCmd(PANParameter panParameter) throws Exception {
		return cmd(CMD_GET_PAN_PLAIN).add("DF01", panParameter.getManufacturerCode()).add("DF02", panParameter.getForceSwipe());
	}

	/**
	 * DF01 track key index, DF02 mode.
	 */
	public AbstractPacket packetTrackDataCipherCmd(MPosTrackParameter trackParameter) throws Exception {
		return cmd(CMD_TRACK_DATA_CIPHER).add("DF01", trackParameter.keyIndex).add("DF02", trackParameter.mode);
	}

	/**
	 * DF01 PIN key index, DF02 mode, DF03 timeout in seconds, 9F02 amount (BCD), DF04 PAN (ASCII).
	 */
	public AbstractPacket packetInputPinCmd(MPosInputPinDataIn p) throws Exception {
		// A null PAN or amount leaves out DF04 or 9F02. The PAN's digits travel as ASCII, one byte
		// each.
		return cmd(CMD_INPUT_PIN).add("DF01", p.keyIndex).add("DF02", p.mode).add("DF03", p.timeout)
				.add("9F02", p.amount).add("DF04", ascii(p.pan));
	}

	/**
	 * DF01 MAC key index, DF02 mode, DF03 data.
	 */
	public AbstractPacket packetCalculateMacCmd(MPocCalculateMacDataIn p) throws Exception {
		return cmd(CMD_CALCULATE_MAC).add("DF01", p.keyIndex).add("DF02", p.mode).add("DF03", p.data);
	}

	/**
	 * DF01 DOL type (0 online, 1 response), DF02 the tags one after another.
	 */
	public AbstractPacket packetConfigDOL(DOLType dolType, List<String> dols) throws Exception {
		StringBuilder tags = new StringBuilder();
		for (String tag : dols) {
			tags.append(tag);
		}
		// The tag strings are joined before hex decoding, e.g. ["9F26", "95"] gives "9F2695" and
		// the bytes 9F 26 95. DF01 carries the enum ordinal, so the order of DOLType's constants
		// is part of what the device receives.
		return cmd(CMD_CONFIG_DOL).add("DF01", dolType.ordinal()).add("DF02", ByteUtils.hex2byte(tags.toString()));
	}

	/**
	 * DF01 flow, 9C trade type, 9F02 amount, 9F03 other amount, 9A date yyMMdd, 9F21 time HHmmss
	 * (all BCD).
	 */
	public AbstractPacket packetStartEMVTradeCmd(MPosEMVStartParameter p) throws Exception {
		// flow and tradeType are single bytes. The four strings are hex-digit strings decoded as
		// they are, so they must already be padded BCD, e.g. time "235959" gives 23 59 59.
		return cmd(CMD_START_EMV).add("DF01", p.flow).add("9C", p.tradeType).add("9F02", ByteUtils.hex2byte(p.amount))
				.add("9F03", ByteUtils.hex2byte(p.otherAmount)).add("9A", ByteUtils.hex2byte(p.date))
				.add("9F21", ByteUtils.hex2byte(p.time));
	}

	/**
	 * The given data objects as they are.
	 */
	public AbstractPacket packetEMVProcessCmd(List<BERTLV> bertlvList) throws Exception {
		BasicRequestPacket packet = cmd(CMD_EMV_PROCESS);
		if (bertlvList != null) {
			// params is reached directly because the nested class is private to this one. The
			// caller's objects go in unchanged, and a null list yields a frame with no parameters.
			packet.params.addAll(bertlvList);
		}
		return packet;
	}

	/**
	 * DF01 validation step, DF02 verification way (enum ordinals).
	 */
	public AbstractPacket packetEMVContinueTradeCmd(MPosCardHolderValidResult r) throws Exception {
		// Both enums are sent by ordinal, so reordering their constants changes what the device
		// receives.
		return cmd(CMD_EMV_CONTINUE).add("DF01", r.getStep().ordinal()).add("DF02", r.getWay().ordinal());
	}

	/**
	 * 91 issuer authentication data, 8A authorisation response code, 71 and 72 issuer scripts.
	 */
	public AbstractPacket packetEMVComplete(MPosPBOCOnlineData d) throws Exception {
		// Getters that return null drop their tag, so an online reply without scripts carries only
		// 91 and 8A, or fewer.
		return cmd(CMD_EMV_COMPLETE).add("91", d.getIssuerAuthentication()).add("8A", d.getAuthorizationRespCode())
				.add("71", d.getScript71()).add("72", d.getScript72());
	}

	public AbstractPacket packetEMVStop() throws Exception {
		return cmd(CMD_EMV_STOP);
	}

	public AbstractPacket packetClearAidCmd() throws Exception {
		return cmd(CMD_CLEAR_AID);
	}

	/**
	 * DF01 index (4 bytes), DF02 the AID record.
	 */
	public AbstractPacket packetAddAIDCmd(MPosAID aid) throws Exception {
		return cmd(CMD_ADD_AID).add("DF01", aid.index).add("DF02", aid.data);
	}

	/**
	 * DF01 CA key index.
	 */
	public AbstractPacket packetClearPubKeyCmd(byte caKeyIndex) throws Exception {
		// The byte goes through the int overload and is cut back to the same byte, so a value such
		// as 0xFF arrives unchanged.
		return cmd(CMD_CLEAR_PUBKEY).add("DF01", caKeyIndex);
	}

	/**
	 * DF01 index (4 bytes), DF02 the public key record.
	 */
	public AbstractPacket packetADDPublicKeyCmd(MPosAddPublicKeyParameter parameter) throws Exception {
		return cmd(CMD_ADD_PUBKEY).add("DF01", parameter.index).add("DF02", parameter.data);
	}

	// Commands AIPPacker wraps but the project never sends.

	public AbstractPacket packetResetDeviceCmd() throws Exception {
		// This method and every one below it throw UnsupportedOperationException from
		// unsupported(), so a caller gets the exception instead of a frame.
		return unsupported();
	}

	public AbstractPacket packetGetDeviceCapabilityCmd() throws Exception {
		return unsupported();
	}

	public AbstractPacket packetSetDateTimeCmd(String dateTime) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetSetTerminalInfo(MPosTerminalInfo terminalInfo) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetTestCommLink() throws Exception {
		return unsupported();
	}

	public AbstractPacket packetCheckICCardOn() throws Exception {
		return unsupported();
	}

	public AbstractPacket packetWaitingCardUnplug(int timeout) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetPowerUpICCard() throws Exception {
		return unsupported();
	}

	public AbstractPacket packetPowerDownICCard() throws Exception {
		return unsupported();
	}

	public AbstractPacket packetSendAPDU(byte[] apduData) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetClearScreenAndBackLightOff() throws Exception {
		return unsupported();
	}

	public AbstractPacket packetSetBackLightLevel(byte level) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetBackLightOffCmd() throws Exception {
		return unsupported();
	}

	public AbstractPacket packetBackLightOnCmd() throws Exception {
		return unsupported();
	}

	public AbstractPacket packetClsCmd() throws Exception {
		return unsupported();
	}

	public AbstractPacket packetDisplayFormattedLines(ArrayList<MPosScreenLine> mPosScreenLines, boolean clear, int timeout) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetBeepCmd(int time) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetControlLightCmd(int controlByte) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetGetDeviceElectricity() throws Exception {
		return unsupported();
	}

	public AbstractPacket packetPrintCmd(int pageCount, ArrayList<MPosPrintLine> printLines) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetReadReversalCmd() throws Exception {
		return unsupported();
	}

	public AbstractPacket packetWriteReversalCmd(byte[] reversalData) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetClearReversalCmd() throws Exception {
		return unsupported();
	}

	public AbstractPacket packetDeleteAid(MPosAID mPosAIDs) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetDeletePubKeyCmd(MPosDeletePublicKeyParameter parameter) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetSetTLVCmd(List<BERTLV> bertlvList) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetGetDOLPacket(DOLType dolType) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetFinalSelectCmd(MPosCandidateAID candidateAID) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetQpbocStart(MPosQPBOCStartTradeParameter qpbocStartTradeParameter) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetOfflineFlow(byte offlineProcessType, int offlineTradeNumber) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetTrackDataPlainCmd(MPosTrackParameter trackParameter) throws Exception {
		return unsupported();
	}

	public AbstractPacket packetGetPANCipherCmd(PANParameter panParameter) throws Exception {
		return unsupported();
	}
}
