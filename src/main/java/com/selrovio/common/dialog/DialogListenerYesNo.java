/*
 * Callbacks for the yes and no buttons of DialogWindow.showTitledYesNo.
 */
package com.selrovio.common.dialog;

public interface DialogListenerYesNo
{
	void onYes();

	void onNo();
}
