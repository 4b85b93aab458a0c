/*
 * Implements every callback of BasicReaderDelegate as a no-op, so a subclass need override only
 * the callbacks it uses. EMPTY_DELEGATE provides a shared do-nothing delegate. onError is the only
 * callback with a body: it logs an unhandled reader error, but only when it runs on EMPTY_DELEGATE
 * itself. Any other instance, including a subclass instance that does not override onError, drops
 * the error silently. The class keeps no state besides that constant.
 */
package com.landicorp.android.rcb.trade;

import android.util.Log;

import com.landicorp.mpos.reader.BasicReaderDelegate;
import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;

public class StubBasicReaderDelegate implements BasicReaderDelegate {
    /**
     * The class keeps no state, so one instance serves every place that wants a do-nothing
     * delegate; onError compares against it by reference.
     */
    public final static BasicReaderDelegate EMPTY_DELEGATE = new StubBasicReaderDelegate();


    @Override
    public void onOpenSucc() {

    }

    @Override
    public void onOpenFail() {

    }

    @Override
    public void onLoadPinKeySucc() {

    }

    @Override
    public void onLoadMacKeySucc() {

    }

    @Override
    public void onLoadTrackKeySucc() {

    }

    @Override
    public void onLoadSessionKeySucc() {

    }

    /**
     * PIN data from the reader is discarded here; a delegate that needs the PIN must override this
     * method.
     */
    @Override
    public void onInputPin(byte[] bytes) {

    }

    /**
     * The computed MAC bytes are discarded; a trade that asks the reader for a MAC must override
     * this method to receive them.
     */
    @Override
    public void onCalcMac(byte[] bytes) {

    }

    @Override
    public void onAddAid() {

    }

    @Override
    public void onClearAids() {

    }

    @Override
    public void onConfigDol() {

    }

    @Override
    public void onGetDolData(byte[] bytes) {

    }

    @Override
    public void onAddPubKey() {

    }

    @Override
    public void onDeletePubKey() {

    }

    @Override
    public void onClearPubKeys() {

    }

    @Override
    public void onSetTLV() {

    }

    @Override
    public void onFinalSelect(MPosSelectApplicationResult mPosSelectApplicationResult) {

    }

    @Override
    public void onEMVProcess(MPosEMVProcessResult mPosEMVProcessResult) {

    }

    @Override
    public void onResetDevice() {

    }

    @Override
    public void onSetDateTime() {

    }

    @Override
    public void onGetDateTime(String date) {

    }

    @Override
    public void onGetTrackDataCipher(String track1, String track2, String track3) {

    }

    @Override
    public void onQuerryKeyInfo(QuerryMasterKeyResult querryMasterKeyResult, Byte masterIndex) {

    }

    @Override
    public void onAcquireTerminalAuthenticationData(byte[] bytes) {

    }

    @Override
    public void onDispatchServerAuthenticationData() {

    }

    @Override
    public void onAcquireKeyLoadRequestData(byte[] bytes) {

    }

    @Override
    public void onUpdateMasterKey() {

    }

    @Override
    public void onEnterFirmwareUpdateMode() {

    }

    @Override
    public void onDisplayLines() {

    }

    @Override
    public void onClearScreen() {

    }

    @Override
    public void onError(int errorCode, String message) {
        // Uses reference equality, so neither new StubBasicReaderDelegate() nor a subclass
        // instance logs. For example, an error with code 5 that reaches a subclass without its own
        // onError disappears without a trace.
        if (this == EMPTY_DELEGATE) {
            Log.e("StubBasicReaderDelegate", "未处理的读卡器错误 code: " + errorCode + " message: " + message);
        }
    }

    @Override
    public void onGetDeviceInfo(MPosDeviceInfo mPosDeviceInfo) {

    }

    @Override
    public void onStartEmvTrade(MPosSelectApplicationResult mPosSelectApplicationResult) {

    }

    @Override
    public void onBackLightOff() {

    }

    @Override
    public void onBackLightOn() {

    }

    @Override
    public void onBeep() {

    }

    @Override
    public void onCheckICCardOn(boolean cardOn) {

    }

    @Override
    public void onClearReversal() {

    }

    @Override
    public void onClearScreenAndBackLightOff() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onDeleteAid() {

    }

    @Override
    public void onDisplayFormattedLines() {

    }

    /**
     * The EMV completion result is ignored; a trade that calls EMVComplete on the reader must
     * override this method to learn the outcome.
     */
    @Override
    public void onEMVComplete(MPosEMVCompleteResult mPosEMVCompleteResult) {

    }

    @Override
    public void onEMVStop() {

    }

    @Override
    public void onGetDeviceCapability(MPosCapability mPosCapability) {

    }

    @Override
    public void onGetDeviceElectricity(DeviceElectricity deviceElectricity) {

    }

    @Override
    public void onGetPAN(String pan) {

    }

    @Override
    public void onGetPANCipher(String panCipher) {

    }

    @Override
    public void onGetTrackDataPlain(String track1, String track2, String track3) {

    }

    @Override
    public void onLightOff() {

    }

    @Override
    public void onLightOn() {

    }

    @Override
    public void onPowerDownICCard() {

    }

    @Override
    public void onPowerUpICCard() {

    }

    @Override
    public void onPrint() {

    }

    /**
     * Reversal data read from the reader is dropped unless this method is overridden.
     */
    @Override
    public void onReadReversal(byte[] bytes) {

    }

    @Override
    public void onSendAPDU(byte[] bytes) {

    }

    @Override
    public void onSetBackLightLevel() {

    }

    @Override
    public void onSetTerminalInfo() {

    }

    @Override
    public void onTestCommunicationLink() {

    }

    /**
     * CardType is the member type of BasicReaderDelegate, as the reference
     * BasicReaderDelegate.CardType.IC_CARD in TransferTrade shows.
     */
    @Override
    public void onWaitingCard(CardType cardType) {

    }

    @Override
    public void onWaitingCardUnplug() {

    }

    @Override
    public void onWriteReversal() {

    }

    @Override
    public void onEMVContinueTrade(MPosEMVContinueTradeResult mPosEMVContinueTradeResult) {

    }

    @Override
    public void onLoadX509CrtSucc() {

    }

    @Override
    public void onRequestRSAPin(byte[] bytes) {

    }

    @Override
    public void onPrintBmp() {

    }

    @Override
    public void onPbocStartTrade(QpbocStartTrade qpbocStartTrade) {

    }

    @Override
    public void onReadOfflineFlow(MPosQpbocReadFlowResult mPosQpbocReadFlowResult) {

    }

    @Override
    public void onDeleteOfflineFlow() {

    }

    @Override
    public void onGetOfflineFlowNum(int count) {

    }

    @Override
    public void onDeleteAllOfflineFlow() {

    }
}
