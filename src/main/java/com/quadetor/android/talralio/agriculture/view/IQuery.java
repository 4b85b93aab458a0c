/*
 * Callback that receives the filled-in Params when a selector dialog runs its query.
 */
package com.quadetor.android.talralio.agriculture.view;

public interface IQuery {
	public void query(Params mParams);
}
