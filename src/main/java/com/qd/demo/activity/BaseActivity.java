package com.qd.demo.activity;

import android.app.Activity;

/**
 * Plain Activity base of the com.qd.demo screens.
 */
public class BaseActivity extends Activity {
}
