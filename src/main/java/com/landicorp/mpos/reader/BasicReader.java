/*
 * Drives the reader one command at a time. Each public method has BasicPacker build a frame,
 * records the command code in mCommandId and hands the frame to request with a timeout. Replies,
 * timeouts and packing failures come back through the processResultOn overrides and end at
 * mReaderDelegate. They arrive either as the callback that matches the recorded code or as
 * onError. A new command overwrites mCommandId, so a second command must wait for the first reply,
 * or that reply is routed by the wrong code.
 */
package com.landicorp.mpos.reader;

import android.util.Log;

import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.util.BERTLV;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Sends each command through the instruction packer and turns its reply into the matching
 * delegate callback. One command is in flight at a time: mCommandId holds its code until the
 * reply comes (the packer's wrap flag is shared as well). A reply that cannot be read (null from
 * the packer, e.g. a MAC mismatch) is reported as error 0x13, a status word other than 90 00 as
 * an error with that status word (C201..C203 included).
 */
public abstract class BasicReader extends AbstractReader {

	/**
	 * Decodes ASCII reply fields such as the serial number, the date-time and the PAN.
	 */
	private static final Charset ASCII = Charset.forName("US-ASCII");

	private BasicPacker mPacker;

	public BasicReader() throws Exception {
		// Whatever createInstructionPacker returns is set once here and used for every command and
		// reply.
		mPacker = createInstructionPacker();
	}

	private void send(int command, AbstractPacket packet, int timeout) throws Exception {
		// Set before request so that it already holds this code when processRespPacket routes the
		// reply.
		mCommandId = command;
		request(packet, timeout);
	}

	private void send(int command, AbstractPacket packet) throws Exception {
		// The default wait is 20 seconds; only waitingCard and inputPin pass their own timeout.
		send(command, packet, 20 * 1000);
	}

	/**
	 * A frame that cannot be built, e.g. because the display text is null, is reported with the
	 * same 0x13 error as an unreadable reply. The packet is built before send runs, so nothing is
	 * sent and mCommandId keeps its old value.
	 */
	private void packFailed(Exception e) {
		Log.e("BasicReader", "pack failed", e);
		processResultOnError(0x13, MPosResultCode.getDescription(0x13));
	}

	public void getDeviceInfo() {
		try {
			send(BasicPacker.CMD_GET_DEVICE_INFO, mPacker.packetGetDeviceInfo());
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void getDateTime() {
		try {
			send(BasicPacker.CMD_GET_DATE_TIME, mPacker.packetGetDateTimeCmd());
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void displayLines(int line, int column, String text, boolean clear, int timeout) {
		try {
			send(BasicPacker.CMD_DISPLAY, mPacker.packetDisplayCmd(line, column, text, clear, timeout));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void waitingCard(BasicReaderDelegate.WaitCardType type, String amount, int timeout) {
		try {
			// The timeout is in milliseconds. The device gets it in seconds, and the host waits 5
			// seconds longer so the device's own timeout reply can arrive first. E.g. 60000 ms
			// means 60 s on the device and 65 s on the host.
			send(BasicPacker.CMD_WAITING_CARD, mPacker.packetWaitingCard(type, amount, timeout), timeout + 5000);
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void querryKeyInfo() {
		try {
			send(BasicPacker.CMD_QUERRY_KEY_INFO, mPacker.packetQuerryKeyInfoCMD());
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void loadTrackKey(LoadKeyParameter p) {
		try {
			send(BasicPacker.CMD_LOAD_TRACK_KEY, mPacker.packetLoadTrackKeyCmd(p));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void loadPinKey(LoadKeyParameter p) {
		try {
			send(BasicPacker.CMD_LOAD_PIN_KEY, mPacker.packetLoadPinKeyCmd(p));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void loadMacKey(LoadKeyParameter p) {
		try {
			send(BasicPacker.CMD_LOAD_MAC_KEY, mPacker.packetLoadMacKeyCmd(p));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void loadSessionKey(LoadKeyParameter p) {
		try {
			send(BasicPacker.CMD_LOAD_SESSION_KEY, mPacker.packetLoadSessionKeyCmd(p));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void acquireTerminalAuthenticationData() {
		try {
			send(BasicPacker.CMD_ACQUIRE_TERMINAL_AUTH, mPacker.packetAcquireTerminalAuthenticationDataCMD());
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void dispatchServerAuthenticationData(byte[] data) {
		try {
			send(BasicPacker.CMD_DISPATCH_SERVER_AUTH, mPacker.packetDispatchServerAuthenticationDataCMD(data));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void acquireKeyLoadRequestData() {
		try {
			send(BasicPacker.CMD_ACQUIRE_KEY_LOAD_REQUEST, mPacker.packetAcquireKeyLoadRequestDataCMD());
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void updateMasterKey(byte[] data) {
		try {
			send(BasicPacker.CMD_UPDATE_MASTER_KEY, mPacker.packetUpdateMasterKeyCMD(data));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void getPANPlain(PANParameter p) {
		try {
			send(BasicPacker.CMD_GET_PAN_PLAIN, mPacker.packetGetPANPlainCmd(p));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void getTrackDataCipher(MPosTrackParameter p) {
		try {
			send(BasicPacker.CMD_TRACK_DATA_CIPHER, mPacker.packetTrackDataCipherCmd(p));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void inputPin(MPosInputPinDataIn p) {
		try {
			// The PIN timeout is a byte of seconds, and & 0xFF reads it unsigned. 0x3C gives 65000
			// ms and 0xC8 gives 205000 ms rather than a negative wait.
			send(BasicPacker.CMD_INPUT_PIN, mPacker.packetInputPinCmd(p), (p.timeout & 0xFF) * 1000 + 5000);
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void calculateMac(MPocCalculateMacDataIn p) {
		try {
			send(BasicPacker.CMD_CALCULATE_MAC, mPacker.packetCalculateMacCmd(p));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void configDOL(DOLType type, List<String> tags) {
		try {
			send(BasicPacker.CMD_CONFIG_DOL, mPacker.packetConfigDOL(type, tags));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void startEMVTrade(MPosEMVStartParameter p) {
		try {
			send(BasicPacker.CMD_START_EMV, mPacker.packetStartEMVTradeCmd(p));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void EMVProcess(List<BERTLV> tlvs) {
		try {
			send(BasicPacker.CMD_EMV_PROCESS, mPacker.packetEMVProcessCmd(tlvs));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void EMVContinueTrade(MPosCardHolderValidResult r) {
		try {
			send(BasicPacker.CMD_EMV_CONTINUE, mPacker.packetEMVContinueTradeCmd(r));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void EMVComplete(MPosPBOCOnlineData d) {
		try {
			send(BasicPacker.CMD_EMV_COMPLETE, mPacker.packetEMVComplete(d));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void EMVStop() {
		try {
			send(BasicPacker.CMD_EMV_STOP, mPacker.packetEMVStop());
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void clearAids() {
		try {
			send(BasicPacker.CMD_CLEAR_AID, mPacker.packetClearAidCmd());
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void AddAid(MPosAID aid) {
		try {
			send(BasicPacker.CMD_ADD_AID, mPacker.packetAddAIDCmd(aid));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void clearPubKey(byte index) {
		try {
			send(BasicPacker.CMD_CLEAR_PUBKEY, mPacker.packetClearPubKeyCmd(index));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	public void addPubKey(MPosAddPublicKeyParameter p) {
		try {
			send(BasicPacker.CMD_ADD_PUBKEY, mPacker.packetADDPublicKeyCmd(p));
		} catch (Exception e) {
			packFailed(e);
		}
	}

	@Override
	protected void processResultOnError(int errorCode, String errorDesc) {
		// With no delegate set, the error is dropped.
		if (mReaderDelegate != null) {
			mReaderDelegate.onError(errorCode, errorDesc);
		}
	}

	@Override
	protected void processResultOnSendOK() {
	}

	@Override
	protected void processResultOnReceive(byte[] data) {
		BasicResponsePacket packet = mPacker.unpacketCmd(data);
		// BasicPacker's own unpacketCmd never returns null, so this path serves packers whose
		// unpacketCmd can.
		if (packet == null) {
			processResultOnError(0x13, MPosResultCode.getDescription(0x13));
			return;
		}
		processRespPacket(packet);
	}

	@Override
	protected void processResultOnTimeout() {
		// 0x14 reports that no reply came within the command's timeout.
		processResultOnError(0x14, MPosResultCode.getDescription(0x14));
	}

	@Override
	protected void processResultOnProgress(byte[] data) {
	}

	private static String text(byte[] b) {
		// Null stays null, so callbacks see a missing tag as null rather than as an empty string.
		return b == null ? null : new String(b, ASCII);
	}

	/**
	 * Delivers the reply of the command in flight; the payload tags are those BasicPacker's
	 * commands document on the device side: DF01, DF02, DF03 in the order of the callback's
	 * arguments.
	 */
	protected void processRespPacket(BasicResponsePacket p) {
		BasicReaderDelegate d = mReaderDelegate;
		if (d == null) {
			return;
		}
		// Only 90 00 reaches the switch. E.g. 6A 82 goes to onError(0x6A82, ...), and no success
		// callback fires.
		if (p.getSw() != 0x9000) {
			d.onError(p.getSw(), MPosResultCode.getDescription(p.getSw()));
			return;
		}
		// DF01 and DF02 are read for every command; a reply that lacks them gives null, and
		// commands that don't need them ignore it.
		byte[] v1 = p.getValue("DF01");
		byte[] v2 = p.getValue("DF02");
		// A code with no case below gives no callback at all.
		switch ((int) mCommandId) {
		case BasicPacker.CMD_GET_DEVICE_INFO:
			MPosDeviceInfo info = new MPosDeviceInfo();
			info.hardwareSN = text(v1);
			info.emvParamVersion = v2;
			info.publicKeyVersion = p.getValue("DF03");
			d.onGetDeviceInfo(info);
			break;
		case BasicPacker.CMD_GET_DATE_TIME:
			d.onGetDateTime(text(v1));
			break;
		case BasicPacker.CMD_DISPLAY:
			d.onDisplayLines();
			break;
		case BasicPacker.CMD_WAITING_CARD:
			// The first value byte is used as a CardType ordinal, so the device's values and the
			// enum order must agree. A missing DF01 or an out-of-range byte throws instead of
			// calling back.
			d.onWaitingCard(BasicReaderDelegate.CardType.values()[v1[0]]);
			break;
		case BasicPacker.CMD_QUERRY_KEY_INFO:
			// A first byte of 1 means a master key is present. DF02, if sent, is passed as its
			// first byte, otherwise as null.
			d.onQuerryKeyInfo(v1[0] == 1 ? BasicReaderDelegate.QuerryMasterKeyResult.HAS_MATERKEY
					: BasicReaderDelegate.QuerryMasterKeyResult.NO_MASTERKEY, v2 == null ? null : v2[0]);
			break;
		case BasicPacker.CMD_LOAD_TRACK_KEY:
			d.onLoadTrackKeySucc();
			break;
		case BasicPacker.CMD_LOAD_PIN_KEY:
			d.onLoadPinKeySucc();
			break;
		case BasicPacker.CMD_LOAD_MAC_KEY:
			d.onLoadMacKeySucc();
			break;
		case BasicPacker.CMD_LOAD_SESSION_KEY:
			d.onLoadSessionKeySucc();
			break;
		case BasicPacker.CMD_ACQUIRE_TERMINAL_AUTH:
			d.onAcquireTerminalAuthenticationData(v1);
			break;
		case BasicPacker.CMD_DISPATCH_SERVER_AUTH:
			d.onDispatchServerAuthenticationData();
			break;
		case BasicPacker.CMD_ACQUIRE_KEY_LOAD_REQUEST:
			d.onAcquireKeyLoadRequestData(v1);
			break;
		case BasicPacker.CMD_UPDATE_MASTER_KEY:
			d.onUpdateMasterKey();
			break;
		case BasicPacker.CMD_GET_PAN_PLAIN:
			d.onGetPAN(text(v1));
			break;
		case BasicPacker.CMD_TRACK_DATA_CIPHER:
			// Three ASCII strings from DF01, DF02 and DF03, any of which may be null.
			d.onGetTrackDataCipher(text(v1), text(v2), text(p.getValue("DF03")));
			break;
		case BasicPacker.CMD_INPUT_PIN:
			d.onInputPin(v1);
			break;
		case BasicPacker.CMD_CALCULATE_MAC:
			d.onCalcMac(v1);
			break;
		case BasicPacker.CMD_CONFIG_DOL:
			d.onConfigDol();
			break;
		case BasicPacker.CMD_START_EMV:
			// The same ordinal rule as for the card type applies.
			d.onStartEmvTrade(new MPosSelectApplicationResult(
					MPosSelectApplicationResult.SelectApplication.values()[v1[0]]));
			break;
		case BasicPacker.CMD_EMV_PROCESS:
			// DF01 is passed as ASCII text, and DF02's first byte as the cardholder authentication
			// ordinal.
			d.onEMVProcess(new MPosEMVProcessResult(text(v1),
					MPosEMVProcessResult.CardHolderAuthentication.values()[v2[0]]));
			break;
		case BasicPacker.CMD_EMV_CONTINUE:
			d.onEMVContinueTrade(new MPosEMVContinueTradeResult(
					MPosEMVContinueTradeResult.EMVContinueTradeOption.values()[v1[0]], v2));
			break;
		case BasicPacker.CMD_EMV_COMPLETE:
			// The AC is taken by ordinal from DF01; DF02 is passed as raw bytes.
			d.onEMVComplete(new MPosEMVCompleteResult(MPosEMVCompleteResult.AC.values()[v1[0]], v2));
			break;
		case BasicPacker.CMD_EMV_STOP:
			d.onEMVStop();
			break;
		case BasicPacker.CMD_CLEAR_AID:
			d.onClearAids();
			break;
		case BasicPacker.CMD_ADD_AID:
			d.onAddAid();
			break;
		case BasicPacker.CMD_CLEAR_PUBKEY:
			d.onClearPubKeys();
			break;
		case BasicPacker.CMD_ADD_PUBKEY:
			d.onAddPubKey();
			break;
		}
	}
}
