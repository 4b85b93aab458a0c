package com.qd.demo.activity;

import com.landicorp.android.rcb.trade.AipGlobalParams;

/**
 * The app's name for the trade parameters: cert, TERMLOGINFLAG, mCurrentTrade, ip and port are
 * AipGlobalParams' own static fields, so check-in and the trades see one value.
 */
public class ParamsSet extends AipGlobalParams {
}
