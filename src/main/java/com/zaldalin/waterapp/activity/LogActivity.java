/*
 * Lists the stored alarm log entries, each showing an alarm type and time. onCreate binds the
 * ListView and starts LoadLogTask, which reads the entries through WaterLogDao on a background
 * thread. Only in onPostExecute, back on the main thread, is a LogAdapter attached. The adapter
 * reads the shared logs field directly, so it is attached only after that field has been assigned.
 */
package com.zaldalin.waterapp.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.LogModel;

import app.data.store.WaterLogDao;
import app.error.ApiException;

import java.util.ArrayList;

public class LogActivity extends BaseActivity {
	/**
	 * Written once by the background task and read by LogAdapter, which exists only after
	 * onPostExecute, so the adapter never sees it unassigned.
	 */
	private ArrayList<LogModel> logs;
	private ListView logList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_layout);
		logList = (ListView) findViewById(R.id.listView);
		new LoadLogTask().execute();
	}

	@Override
	public void onFirstAction() {

	}

	@Override
	public void onSecondAction() {

	}

	private class LoadLogTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If the DAO throws, the list is left empty, so getCount() still has a list once the
				// adapter is attached.
				logs = WaterLogDao.getAlarmLogs();
			} catch (ApiException e) {
				logs = new ArrayList<LogModel>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			logList.setAdapter(new LogAdapter());
		}
	}

	private class LogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return logs.size();
		}

		/**
		 * getItem returns null and getItemId returns 0 for every position. Rows are built in
		 * getView straight from logs by position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused and inflated only when none is supplied. Both text fields
			// are rewritten on every call, so no stale text from an earlier row remains.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(LogActivity.this);
				view = inflater.inflate(R.layout.log_list_item, parent, false);
			}
			TextView alarmType = (TextView) view
					.findViewById(R.id.textviewAarmType);
			TextView alarmTime = (TextView) view
					.findViewById(R.id.textViewAlarmTime);

			alarmType.setText(logs.get(position).getAlartType());
			alarmTime.setText(logs.get(position).getAlarmTime());

			return view;
		}

	}
}
