/*
 * Dialog button handler that dismisses the dialog and opens WaterCalculatorActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in the task, it is reused and the
 * activities above it close.
 */
package com.zaldalin.waterapp.activity;

import android.content.DialogInterface;
import android.content.Intent;

class CalculatorLaunchListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	CalculatorLaunchListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent goToCalc = new Intent(activity, WaterCalculatorActivity.class);
		goToCalc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(goToCalc);
	}
}
