/*
 * Loads user settings and then user containers into SessionHelper on a background thread.
 * doInBackground stores any exception in the error field instead of throwing it. onPostExecute
 * then runs on the UI thread and calls onFirstAction when both loads succeeded, or onSecondAction
 * otherwise, so the listener passed in must be non-null.
 */
package app.task;

import android.os.AsyncTask;

import app.core.SessionHelper;
import app.listener.DialogActionListener;
import app.service.ContainerFacade;
import app.service.UserSettingsFacade;

public class FetchMasterDataTask extends AsyncTask<Void, Void, Void> {
    private Exception error = null;
    private DialogActionListener callback = null;

    public FetchMasterDataTask(DialogActionListener mlistener) {
        callback = mlistener;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            SessionHelper.setUserSettings(UserSettingsFacade.getUserSettings());
            SessionHelper.setContainers(ContainerFacade.getUserContainers());
        } catch (Exception ex) {
            this.error = ex;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (error == null) {
            callback.onFirstAction();
        } else {
            callback.onSecondAction();
        }
    }
}
