/*
 * Editor listener that hides the soft keyboard when a field reports the Done action. It gets the
 * input method service from the owning activity.
 */
package com.zaldalin.waterapp.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EditorActionKeyboardHider implements TextView.OnEditorActionListener {
	final ChangeQuantitySaveActivity activity;

	EditorActionKeyboardHider(ChangeQuantitySaveActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (v != null) {
				InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
		// Returning false marks the action as not consumed, so the TextView's own Done handling
		// still runs.
		return false;
	}
}
