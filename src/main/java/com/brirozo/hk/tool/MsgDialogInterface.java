/*
 * A callback pair whose implementers react to an OK or a cancel choice.
 */
package com.brirozo.hk.tool;

public interface MsgDialogInterface {
	public void onOk();
	public void onCancel();
}
