/*
 * Callbacks for a click and a long click, each given the view and its position.
 */
package app.listener;

import android.view.View;

public interface ViewClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
