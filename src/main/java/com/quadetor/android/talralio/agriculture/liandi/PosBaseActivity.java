package com.quadetor.android.talralio.agriculture.liandi;

import android.app.Activity;

/**
 * Base of the card-reader screens; plain Activity behaviour.
 */
public class PosBaseActivity extends Activity {
}
