/*
 * Callback with no arguments, run when a dialog is dismissed.
 */
package se.dw.amning.frags;

public interface OnDismissListener {

	void onDismissed();
	
}
