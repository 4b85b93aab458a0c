/*
 * Converts a generic TradeResult into one of four typed results by creating a fresh object and
 * copying the same nine values. These are the transaction type from trans_type, the server return
 * code from return_code, the merchant and terminal IDs, the retrieval reference number, the date,
 * the time and the PSAM number. Each factory then sets a fixed trace number rather than reading
 * one from the input. Fields that are not copied, such as the descriptions, the void flag and the
 * result type, keep whatever the new object's constructor gave them.
 */
package com.landicorp.android.rcb.model;

public class GetTradeResult {
    /**
     * A null tradeResult fails with a NullPointerException on the first getter call, after the new
     * PaymentResult has been built.
     */
    public static PaymentResult getPaymentTradeResult(TradeResult tradeResult) {
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setTransactionType(tradeResult.getTrans_type());
        paymentResult.setServerReturnCode(tradeResult.getReturn_code());
        paymentResult.setMerchant_id(tradeResult.getMerchant_id());
        paymentResult.setTerminal_id(tradeResult.getTerminal_id());
        paymentResult.setRetriRefNum(tradeResult.getRetriRefNum());
        paymentResult.setTransDate(tradeResult.getTransDate());
        paymentResult.setTransTime(tradeResult.getTransTime());
        // The retrieval reference number is written twice, into both RetriRefNum and RefferNO, so
        // the two hold the same value.
        paymentResult.setRefferNO(tradeResult.getRetriRefNum());
        paymentResult.setPsam_no(tradeResult.getPsam_no());
        // Payment results always get trace number 916, while the other three factories use 904.
        paymentResult.setTraceNumber(916);
        return paymentResult;
    }

    public static RechargeResult getRechargeTradeResult(TradeResult tradeResult) {
        RechargeResult rechargeResult = new RechargeResult();
        rechargeResult.setTransactionType(tradeResult.getTrans_type());
        rechargeResult.setServerReturnCode(tradeResult.getReturn_code());
        rechargeResult.setMerchant_id(tradeResult.getMerchant_id());
        rechargeResult.setTerminal_id(tradeResult.getTerminal_id());
        rechargeResult.setRetriRefNum(tradeResult.getRetriRefNum());
        rechargeResult.setTransDate(tradeResult.getTransDate());
        rechargeResult.setTransTime(tradeResult.getTransTime());
        rechargeResult.setRefferNO(tradeResult.getRetriRefNum());
        rechargeResult.setPsam_no(tradeResult.getPsam_no());
        rechargeResult.setTraceNumber(904);
        return rechargeResult;
    }

    public static WithdrawalResult getWithdrawalTradeResult(TradeResult tradeResult) {
        WithdrawalResult withdrawalResult = new WithdrawalResult();
        withdrawalResult.setTransactionType(tradeResult.getTrans_type());
        withdrawalResult.setServerReturnCode(tradeResult.getReturn_code());
        withdrawalResult.setMerchant_id(tradeResult.getMerchant_id());
        withdrawalResult.setTerminal_id(tradeResult.getTerminal_id());
        withdrawalResult.setRetriRefNum(tradeResult.getRetriRefNum());
        withdrawalResult.setTransDate(tradeResult.getTransDate());
        withdrawalResult.setTransTime(tradeResult.getTransTime());
        withdrawalResult.setRefferNO(tradeResult.getRetriRefNum());
        withdrawalResult.setPsam_no(tradeResult.getPsam_no());
        withdrawalResult.setTraceNumber(904);
        return withdrawalResult;
    }

    /**
     * The returned CashReceiptsResult keeps an empty amount, empty card numbers and a null
     * respCode, because this method copies none of them.
     */
    public static CashReceiptsResult getCashReceiptsTradeResult(TradeResult tradeResult) {
        CashReceiptsResult cashReceiptsResult = new CashReceiptsResult();
        cashReceiptsResult.setTransactionType(tradeResult.getTrans_type());
        cashReceiptsResult.setServerReturnCode(tradeResult.getReturn_code());
        cashReceiptsResult.setMerchant_id(tradeResult.getMerchant_id());
        cashReceiptsResult.setTerminal_id(tradeResult.getTerminal_id());
        cashReceiptsResult.setRetriRefNum(tradeResult.getRetriRefNum());
        cashReceiptsResult.setTransDate(tradeResult.getTransDate());
        cashReceiptsResult.setTransTime(tradeResult.getTransTime());
        cashReceiptsResult.setRefferNO(tradeResult.getRetriRefNum());
        cashReceiptsResult.setPsam_no(tradeResult.getPsam_no());
        // For example, an input whose trans_type is 3 yields a result where getTransactionType()
        // returns 3 and getTraceNumber() returns 904.
        cashReceiptsResult.setTraceNumber(904);
        return cashReceiptsResult;
    }
}
