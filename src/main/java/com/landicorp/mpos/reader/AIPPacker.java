/*
 * Wraps the command packets that BasicPacker builds in an outer frame carrying a 4-byte MAC, and
 * chooses how each reply is parsed. Each packet override first sets the static encryptTag. With 1
 * it takes the base packet and hands its bytes to packetAIPPacket, which nests them as the data of
 * an AIPRequestPacket built with the static macKey. With 0 it returns the base packet unchanged.
 * unpacketCmd reads the same tag, so a reply must be unpacked before the next command is built;
 * all three static fields are shared by every instance, and AIPReader.setAIPSessionKey fills
 * macKey.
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

import java.util.ArrayList;
import java.util.List;

public class AIPPacker extends BasicPacker {

    /**
     * Key handed by reference to every AIPRequestPacket and AIPResponPacket this class creates; it
     * stays null until setMacKey runs, and packets built before then are given that null.
     */
    private static byte[] macKey;

    /**
     * Set by each packet override and read by unpacketCmd to pick the reply parser; starting at 0
     * means a reply unpacked before any command is built is parsed as a plain BasicResponsePacket.
     */
    private static byte encryptTag = 0; //0:不需要加密 1:需要加密
    /**
     * Written into P1 of each wrapped command; packetAIPPacket copies the byte at build time, so a
     * change applies only to packets built afterwards.
     */
    private static byte index = 0x01; //默认值0x01

    public static byte[] getMacKey() {
        return macKey;
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later writes into that array change
     * the key used by packets built afterwards and by AIPRequestPacket.toBytes of packets already
     * built.
     */
    public static void setMacKey(byte[] macKey) {
        AIPPacker.macKey = macKey;
    }

    public static byte getEncryptTag() {
        return encryptTag;
    }

    /**
     * Any packet override overwrites this value, so a value set here governs unpacketCmd only
     * until the next command is built.
     */
    public static void setEncryptTag(byte encryptTag) {
        AIPPacker.encryptTag = encryptTag;
    }

    public static byte getIndex() {
        return index;
    }

    /**
     * Takes effect from the next wrapped command; unwrapped commands never carry it.
     */
    public static void setIndex(byte index) {
        AIPPacker.index = index;
    }

    /**
     * 重置 Reset  获取终端状态
     *
     * @return
     * @throws Exception
     */
    @Override
    public AbstractPacket packetResetDeviceCmd() throws Exception {
        // The tag is set before the base packet is built so that the reply to this command goes
        // through AIPResponPacket; the base packet is not returned, only its bytes nested in the
        // outer frame.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetResetDeviceCmd();
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * 请求设备能力
     *
     * @return
     * @throws Exception
     */
    @Override
    public AbstractPacket packetGetDeviceCapabilityCmd() throws Exception {
        // Unlike device info, the capability query is wrapped, so its MAC is computed with
        // whatever macKey holds when its bytes are produced.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetGetDeviceCapabilityCmd();
        return packetAIPPacket(basicRqPacket);
    }


    /**
     * 请求设备时间
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetGetDateTimeCmd() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetGetDateTimeCmd();
        return packetAIPPacket(basicRqPacket);
    }


    /**
     * 设置设备时间
     *
     * @param dateTime
     * @throws Exception
     */
    @Override
    public AbstractPacket packetSetDateTimeCmd(String dateTime) throws Exception {
        // The tag is changed before the base call, so if the base packer throws on the date string
        // the tag is left at 1 with no command built.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetSetDateTimeCmd(dateTime);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * GetDeviceInfo
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetGetDeviceInfo() throws Exception {
        // Device info goes out unwrapped with tag 0, so neither the request nor its reply touches
        // macKey.
        encryptTag = 0;
        return super.packetGetDeviceInfo();
    }


    /**
     * SetTerminalInfo
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetSetTerminalInfo(MPosTerminalInfo terminalInfo) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetSetTerminalInfo(terminalInfo);
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetTestCommLink() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetTestCommLink();
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetCheckICCardOn() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetCheckICCardOn();
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * WaitingCard
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetWaitingCard(BasicReaderDelegate.WaitCardType comCardType, String tradeNumber, int timeout) throws Exception {
        // The wait parameters are serialized by the base packer first; the outer frame only adds
        // header, length, MAC and Le around them, so the timeout and trade number reach the reader
        // exactly as the base packer encoded them.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetWaitingCard(comCardType, tradeNumber, timeout);
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetWaitingCardUnplug(int timeout) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetWaitingCardUnplug(timeout);
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetPowerUpICCard() throws Exception {
        // Powering the card up and down are separate wrapped commands, each with its own MAC.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetPowerUpICCard();
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetPowerDownICCard() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetPowerDownICCard();
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * PacketSendAPDU
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetSendAPDU(byte[] apduData) throws Exception {
        // The APDU ends up two layers deep: inside the base command, which is itself the data of
        // the outer frame, so the MAC covers the whole base command.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetSendAPDU(apduData);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * PacketClearScreenAndBackLightOff
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetClearScreenAndBackLightOff() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetClearScreenAndBackLightOff();
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetSetBackLightLevel(byte level) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetSetBackLightLevel(level);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * BackLightOffCmd
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetBackLightOffCmd() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetBackLightOffCmd();
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * BackLightOn
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetBackLightOnCmd() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetBackLightOnCmd();
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * Cls
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetClsCmd() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetClsCmd();
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * Display
     *
     * @param line
     * @param column
     * @param text
     * @param clear
     * @param timeout
     * @throws Exception
     */
    @Override
    public AbstractPacket packetDisplayCmd(int line, int column, String text, boolean clear, int timeout) throws Exception {
        // Text, position and timeout are encoded by the base packer; wrapping adds a fixed 11
        // bytes around them (4 header, 2 length, 4 MAC, 1 Le).
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetDisplayCmd(line, column, text, clear, timeout);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * PacketDisplayFormattedLines
     *
     * @param mPosScreenLines
     * @param clear
     * @param timeout
     * @throws Exception
     */
    @Override
    public AbstractPacket packetDisplayFormattedLines(ArrayList<MPosScreenLine> mPosScreenLines, boolean clear, int timeout) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetDisplayFormattedLines(mPosScreenLines, clear, timeout);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * Beep
     *
     * @param time
     * @throws Exception
     */
    @Override
    public AbstractPacket packetBeepCmd(int time) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetBeepCmd(time);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * ControlLight
     *
     * @param controlByte
     * @throws Exception
     */
    @Override
    public AbstractPacket packetControlLightCmd(int controlByte) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetControlLightCmd(controlByte);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * GetDeviceElectricity
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetGetDeviceElectricity() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetGetDeviceElectricity();
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * print
     *
     * @param pageCount
     * @param printLines
     * @throws Exception
     */
    @Override
    public AbstractPacket packetPrintCmd(int pageCount, ArrayList<MPosPrintLine> printLines) throws Exception {
        // Print lines are serialized in full before wrapping, so a long print job lengthens the
        // data field; the outer length field can express at most 65535 bytes of data plus MAC.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetPrintCmd(pageCount, printLines);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * readReversal
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetReadReversalCmd() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetReadReversalCmd();
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * writeReversal
     *
     * @param reversalData
     * @throws Exception
     */
    @Override
    public AbstractPacket packetWriteReversalCmd(byte[] reversalData) throws Exception {
        // Reversal data is nested as part of the base command, so it is covered by the outer MAC
        // together with the command header.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetWriteReversalCmd(reversalData);
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetClearReversalCmd() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetClearReversalCmd();
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * AddAID
     *
     * @param mPosAIDs
     * @throws Exception
     */
    @Override
    public AbstractPacket packetAddAIDCmd(MPosAID mPosAIDs) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetAddAIDCmd(mPosAIDs);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * ClearAid
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetClearAidCmd() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetClearAidCmd();
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * DeleteAid
     *
     * @param mPosAIDs
     * @throws Exception
     */
    @Override
    public AbstractPacket packetDeleteAid(MPosAID mPosAIDs) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetDeleteAid(mPosAIDs);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * PacketADDPublicKey 添加公钥
     *
     * @param parameter
     * @throws Exception
     */
    @Override
    public AbstractPacket packetADDPublicKeyCmd(MPosAddPublicKeyParameter parameter) throws Exception {
        // Public key parameters travel wrapped with a MAC, whereas the key-loading commands
        // further down go out unwrapped.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetADDPublicKeyCmd(parameter);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * DeletePubKey 删除公钥
     *
     * @param parameter
     * @throws Exception
     */
    @Override
    public AbstractPacket packetDeletePubKeyCmd(MPosDeletePublicKeyParameter parameter) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetDeletePubKeyCmd(parameter);
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetClearPubKeyCmd(byte caKeyIndex) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetClearPubKeyCmd(caKeyIndex);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * SetTLV
     *
     * @param bertlvList
     * @throws Exception
     */
    @Override
    public AbstractPacket packetSetTLVCmd(List<BERTLV> bertlvList) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetSetTLVCmd(bertlvList);
        return packetAIPPacket(basicRqPacket);
    }


    /**
     * PacketConfigDOL
     *
     * @param dolType config dol packet
     * @param dols    tags.
     * @throws Exception
     */
    @Override
    public AbstractPacket packetConfigDOL(DOLType dolType, List<String> dols) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetConfigDOL(dolType, dols);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * PacketGetDOLPacket
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetGetDOLPacket(DOLType dolType) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetGetDOLPacket(dolType);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * StartEMVTrade
     *
     * @param mPosEMVStartParameter
     * @throws Exception
     */
    @Override
    public AbstractPacket packetStartEMVTradeCmd(MPosEMVStartParameter mPosEMVStartParameter) throws Exception {
        // Every EMV step from here through packetEMVStop is wrapped, so each reply in that flow is
        // parsed through AIPResponPacket.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetStartEMVTradeCmd(mPosEMVStartParameter);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * FinalSelect
     *
     * @param candidateAID
     * @throws Exception
     */
    @Override
    public AbstractPacket packetFinalSelectCmd(MPosCandidateAID candidateAID) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetFinalSelectCmd(candidateAID);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * EMVProcess
     *
     * @param bertlvList 为所上送的数据数组
     * @throws Exception
     */
    @Override
    public AbstractPacket packetEMVProcessCmd(List<BERTLV> bertlvList) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetEMVProcessCmd(bertlvList);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * EMVContinueTrade
     *
     * @param mPosCardHolderValidResult
     * @throws Exception
     */
    @Override
    public AbstractPacket packetEMVContinueTradeCmd(MPosCardHolderValidResult mPosCardHolderValidResult) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetEMVContinueTradeCmd(mPosCardHolderValidResult);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * EMVComplete
     *
     * @param onlineData
     * @throws Exception
     */
    @Override
    public AbstractPacket packetEMVComplete(MPosPBOCOnlineData onlineData) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetEMVComplete(onlineData);
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * StopEMV
     *
     * @throws Exception
     */
    @Override
    public AbstractPacket packetEMVStop() throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetEMVStop();
        return packetAIPPacket(basicRqPacket);
    }

    /**
     * startQPBOC
     *
     * @param qpbocStartTradeParameter
     * @throws Exception
     */
    @Override
    public AbstractPacket packetQpbocStart(MPosQPBOCStartTradeParameter qpbocStartTradeParameter) throws Exception {
        // qPBOC start breaks from the EMV commands above: it returns the base packet as is with
        // tag 0, so its reply is parsed without MAC handling.
        encryptTag = 0;
        return super.packetQpbocStart(qpbocStartTradeParameter);
    }

    /**
     * 离线数据处理
     *
     * @param offlineProcessType
     * @throws Exception
     */
    @Override
    public AbstractPacket packetOfflineFlow(byte offlineProcessType, int offlineTradeNumber) throws Exception {
        // Offline flow is sent unwrapped, like qPBOC start.
        encryptTag = 0;
        return super.packetOfflineFlow(offlineProcessType, offlineTradeNumber);
    }

    @Override
    public AbstractPacket packetLoadTrackKeyCmd(LoadKeyParameter loadKeyParameter) throws Exception {
        // All four key-loading commands (track, session, PIN, MAC) are sent unwrapped with tag 0,
        // so loading keys never reads macKey.
        encryptTag = 0;
        return super.packetLoadTrackKeyCmd(loadKeyParameter);
    }

    @Override
    public AbstractPacket packetLoadSessionKeyCmd(LoadKeyParameter loadKeyParameter) throws Exception {
        encryptTag = 0;
        return super.packetLoadSessionKeyCmd(loadKeyParameter);
    }

    @Override
    public AbstractPacket packetLoadPinKeyCmd(LoadKeyParameter loadKeyParameter) throws Exception {
        encryptTag = 0;
        return super.packetLoadPinKeyCmd(loadKeyParameter);
    }

    @Override
    public AbstractPacket packetLoadMacKeyCmd(LoadKeyParameter loadKeyParameter) throws Exception {
        encryptTag = 0;
        return super.packetLoadMacKeyCmd(loadKeyParameter);
    }

    @Override
    public AbstractPacket packetCalculateMacCmd(MPocCalculateMacDataIn calculateMacParameter) throws Exception {
        // MAC calculation on the reader is itself wrapped, so the outer frame carries its own MAC
        // computed on the host with macKey.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetCalculateMacCmd(calculateMacParameter);
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetInputPinCmd(MPosInputPinDataIn inputPinParameter) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetInputPinCmd(inputPinParameter);
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetTrackDataCipherCmd(MPosTrackParameter trackParameter) throws Exception {
        // Both track-data requests, cipher and plain, are wrapped alike; the choice between them
        // is made only by the base packer.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetTrackDataCipherCmd(trackParameter);
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetTrackDataPlainCmd(MPosTrackParameter trackParameter) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetTrackDataPlainCmd(trackParameter);
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetGetPANPlainCmd(PANParameter panParameter) throws Exception {
        // The plain and cipher PAN requests are wrapped the same way, so the PAN in either form
        // comes back through AIPResponPacket.
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetGetPANPlainCmd(panParameter);
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetGetPANCipherCmd(PANParameter panParameter) throws Exception {
        encryptTag = 1;
        AbstractPacket basicRqPacket = super.packetGetPANCipherCmd(panParameter);
        return packetAIPPacket(basicRqPacket);
    }

    @Override
    public AbstractPacket packetQuerryKeyInfoCMD() throws Exception {
        // The key query and the authentication and master-key commands down to the end of the
        // command list go out unwrapped, so none of them reads macKey.
        encryptTag = 0;
        return super.packetQuerryKeyInfoCMD();
    }

    @Override
    public AbstractPacket packetAcquireTerminalAuthenticationDataCMD() throws Exception {
        encryptTag = 0;
        return super.packetAcquireTerminalAuthenticationDataCMD();
    }

    /**
     * Authentication data from the server is passed through to the base packer untouched and not
     * nested in an outer frame.
     */
    @Override
    public AbstractPacket packetDispatchServerAuthenticationDataCMD(byte[] authenticationData) throws Exception {
        encryptTag = 0;
        return super.packetDispatchServerAuthenticationDataCMD(authenticationData);
    }

    @Override
    public AbstractPacket packetAcquireKeyLoadRequestDataCMD() throws Exception {
        encryptTag = 0;
        return super.packetAcquireKeyLoadRequestDataCMD();
    }

    /**
     * Master key data goes out in the base packet only; no MAC from macKey is added here.
     */
    @Override
    public AbstractPacket packetUpdateMasterKeyCMD(byte[] masterKeyData) throws Exception {
        encryptTag = 0;
        return super.packetUpdateMasterKeyCMD(masterKeyData);
    }


    /**
     * Creates a new parser for every response, so no parsing state carries over between replies.
     */
    @Override
    public BasicResponsePacket unpacketCmd(byte[] response) {
        BasicResponsePacket basicResponPacket = new BasicResponsePacket();
        // The tag still holds the value set by the most recent packet call, so this branch assumes
        // the response belongs to that command.
        if (encryptTag == 0) {
            basicResponPacket = new BasicResponsePacket();
            // Tag 0: the bytes are parsed directly as a plain response without any MAC handling.
            basicResponPacket.fromBytes(response);
        } else {
            // Tag 1: AIPResponPacket gets the current macKey and its fromBytes result is cast back
            // to BasicResponsePacket.
            AIPResponPacket aipResponPacket = new AIPResponPacket(macKey);
            basicResponPacket = (BasicResponsePacket) aipResponPacket.fromBytes(response);
        }


        return basicResponPacket;
    }


    /**
     * Builds the outer frame around an already built base packet; the base packet's bytes are
     * taken now, but the MAC and length are computed later, in AIPRequestPacket.toBytes.
     */
    private AIPRequestPacket packetAIPPacket(AbstractPacket abstractPacket) throws Exception {
        // macKey is read here, so the packet keeps the key reference current at build time even if
        // setMacKey runs later.
        AIPRequestPacket aipRqPacket = new AIPRequestPacket(macKey);
        aipRqPacket.setCla((byte) 0XFD);
        aipRqPacket.setIns((byte) 0X01);
        aipRqPacket.setP1(index);
        aipRqPacket.setP2((byte) 0x00);
        // Example: a 10-byte base packet with index 0x01 serializes to FD 01 01 00, length 00 0E,
        // the 10 data bytes, 4 MAC bytes and 00, 21 bytes in all.
        aipRqPacket.setData(abstractPacket.toBytes());
        // Le is fixed at 0 and P2 at 0 for every wrapped command; only P1 varies, via index.
        aipRqPacket.setLe((byte) 0x00);
        return aipRqPacket;
    }
}
