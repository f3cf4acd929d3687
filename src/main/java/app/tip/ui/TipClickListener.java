/*
 * Opens TipDisplayActivity for one tip when its row is tapped, passing the tip id as the TIP_ID
 * extra and playing the forward slide animation. The adapter's context must be an Activity,
 * because it is cast to one for the transition.
 */
package app.tip.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.activity.TipDisplayActivity;

class TipClickListener implements View.OnClickListener {
    final TipListAdapter adapter;
    final String tipId;

    TipClickListener(TipListAdapter adapter, String tipId) {
        this.adapter = adapter;
        this.tipId = tipId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, TipDisplayActivity.class);
        intent.putExtra("TIP_ID", tipId);
        adapter.context.startActivity(intent);
        ((Activity) adapter.context).overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }
}
