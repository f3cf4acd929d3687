/*
 * Shows tips in a RecyclerView. Each row binds a tip's name and summary, loads its logo through
 * ImageLoader and attaches a TipClickListener that opens the tip. The context field is
 * package-visible because TipClickListener uses it to start the activity.
 */
package app.tip.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.loader.ImageLoader;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.response.TipListResponse;

import java.util.ArrayList;

public class TipListAdapter extends RecyclerView.Adapter<TipListAdapter.TipViewHolder> {
    private ArrayList<TipListResponse> tips =    new ArrayList<TipListResponse>();
    Context context;

    private ImageLoader imageLoader;

    public TipListAdapter(Context context, ArrayList<TipListResponse> tipsList) {
        this.context = context;

        // The caller's list is kept by reference, so later changes to that list change what the
        // adapter shows.
        tips = tipsList;
        imageLoader = new ImageLoader(context, R.drawable.default_icon, 10);
    }

    @Override
    public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.notification_list_row_item, parent, false);
        return new TipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TipViewHolder holder, int position) {
        TipListResponse response = tips.get(position);
        String tipHeading = response.getTipName();
        String body = response.getTipSummary();
        holder.headingView.setText(tipHeading);
        holder.bodyView.setText(body);

        String tipId = response.getTipId();
        // The logo URL is the tips_server_url string resource followed by a fixed path and the tip
        // id; for tip id 7 it ends in logo/7_xxhdpi.png.
        String imgSrc = context.getString(R.string.tips_server_url) + "waterapp/tipcontent/resources/images/logo/" + tipId + "_xxhdpi.png";

        imageLoader.showImage(imgSrc, holder.iconView);
        // A new listener is set on every bind, so a recycled row opens the tip it currently shows
        // rather than the one it first held.
        holder.itemView.setOnClickListener(new TipClickListener(this, tipId));
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    class TipViewHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final TextView headingView;
        final TextView bodyView;
        final ImageView iconView;

        TipViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            headingView = ((TextView) itemView.findViewById(R.id.tipHeading));
            bodyView = ((TextView) itemView.findViewById(R.id.body));
            iconView = ((ImageView) itemView.findViewById(R.id.imageTipIcon));
        }
    }
}
