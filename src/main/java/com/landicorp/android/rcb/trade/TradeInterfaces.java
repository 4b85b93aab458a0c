/*
 * Groups the callback contracts between trade classes and the app. These are result listeners for
 * each kind of trade, progress and start notifications, and handler interfaces through which a
 * trade asks the app to do something (enter the transfer step, capture a signature, produce a
 * receipt) and is called back with the outcome. Most finish listeners extend OnTradeFailed, so one
 * failure method serves all of them.
 */
package com.landicorp.android.rcb.trade;

import com.landicorp.android.rcb.model.BalanceResult;
import com.landicorp.android.rcb.model.CashReceiptsResult;
import com.landicorp.android.rcb.model.LoginResult;
import com.landicorp.android.rcb.model.PaymentResult;
import com.landicorp.android.rcb.model.RechargeResult;
import com.landicorp.android.rcb.model.TradeResult;
import com.landicorp.android.rcb.model.VerifyAccountResult;
import com.landicorp.android.rcb.model.WithdrawalResult;

public class TradeInterfaces {
    /**
     * The shared failure callback: an error code and its description.
     */
    public interface OnTradeFailed {
        void onTradeFailed(String errCode, String errDesc);
    }

    public interface OnVerifyAccountFinishListener extends OnTradeFailed {
        void onVerifyAccountResult(VerifyAccountResult result);
    }

    public interface OnPaymentFinishListener extends OnTradeFailed {
        void onPaymentResult(PaymentResult result);
    }

    public interface OnCashReceiptsFinishListener extends OnTradeFailed {
        void onCashReceiptsResult(CashReceiptsResult result);
    }

    public interface GetCardNoListener {
        void onGetCardNoListener(String cardNo);
    }

    public interface OnWithdrawalFinishListener extends OnTradeFailed {
        void onWithdrawalResult(WithdrawalResult result);
    }

    public interface OnSignatureListener {
        void onSignatureComplete(byte[] signature);
    }

    /**
     * Declares onTradeFailed itself instead of extending OnTradeFailed, so a balance listener
     * cannot be passed where an OnTradeFailed is expected, even though the method matches.
     */
    public interface OnBalanceFinishListener {
        void onBalanceResult(BalanceResult result);

        void onTradeFailed(String errCode, String errDesc);
    }

    public interface OnReceiptListener {
        void onReceiptComplete(String receipt);
    }

    public interface OnRechargeFinishListener extends OnTradeFailed {
        void onRechargeResult(RechargeResult result);
    }

    public interface OnTradeProgressListener {
        void onTradeProgress(String message);
    }

    public interface OnTradeStartListener {
        void onTradeStart();
    }

    /**
     * RechargeTrade uses this to learn how its automatic reversal ended.
     */
    public interface OnTradeFinishListener extends OnTradeFailed {
        void onTradeResult(TradeResult result);
    }

    public interface OnEnterTransferListener {
        void onEnterTransfer();
    }

    public interface OnGetPanFinishListener {
        void onGetPan(String pan);
    }

    public interface OnLoginFinishListener extends OnTradeFailed {
        void onLoginResult(LoginResult result);
    }

    /**
     * TransferTrade passes itself as the listener, so the app's call to onEnterTransfer lets the
     * trade continue to PIN entry or track data.
     */
    public interface TransferHandler {
        void requestTransfer(OnEnterTransferListener listener);
    }

    public interface SignatureHandler {
        void requestSignature(OnSignatureListener listener);
    }

    public interface ReceiptHandler {
        void requestReceipt(OnReceiptListener listener);
    }
}
