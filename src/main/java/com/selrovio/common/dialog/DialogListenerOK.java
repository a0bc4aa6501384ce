/*
 * Callback for the single OK button of DialogWindow.showOK.
 */
package com.selrovio.common.dialog;

public interface DialogListenerOK
{
	void onOK();
}
