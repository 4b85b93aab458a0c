package com.quadetor.android.talralio.agriculture.view;

import com.landicorp.mpos.util.StringUtil;
import com.quadetor.android.talralio.agriculture.application.MyApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Keeps the current user's gesture pattern, as a SHA-1 hash of its cells (row * 3 + column in
 * drawing order), under "lock_pattern" in the user's preferences, and checks drawn patterns
 * against it.
 */
public class LockPatternUtils {

	private static final String KEY_LOCK_PATTERN = "lock_pattern";

	private final MyApplication myApp;

	public LockPatternUtils(MyApplication myApp) {
		this.myApp = myApp;
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		// commit() writes synchronously, so a checkPattern call right after saving already sees
		// the new hash.
		myApp.getUserInfo().edit().putString(KEY_LOCK_PATTERN, patternToHash(pattern)).commit();
	}

	/**
	 * True when a pattern is saved and pattern is the same one.
	 */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = myApp.getUserInfo().getString(KEY_LOCK_PATTERN, "");
		// An empty saved value means no pattern is set, and then every drawn pattern fails,
		// including an empty one.
		return !saved.equals("") && saved.equals(patternToHash(pattern));
	}

	private static String patternToHash(List<LockPatternView.Cell> pattern) {
		byte[] cells = new byte[pattern.size()];
		for (int i = 0; i < cells.length; i++) {
			// Cells number 0..8 row by row, so row 1, column 2 gives 5. The bytes keep drawing
			// order, so the same cells drawn in another order hash differently.
			cells[i] = (byte) (pattern.get(i).getRow() * 3 + pattern.get(i).getColumn());
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(cells);
			return StringUtil.bytesToHexString(hash, hash.length);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has to provide SHA-1, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}
}
