/*
 * Stores the application context in SessionHelper when the process starts, before any activity is
 * created.
 */
package com.zaldalin.waterapp.application;

import android.app.Application;

import app.core.SessionHelper;

public class GlobalApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		initializeComponents();
	}
	
	private void initializeComponents() {
		setUpSessionHelper();
	}

	private void setUpSessionHelper() {
		SessionHelper.setContext(getApplicationContext());
	}
	
}
