/*
 * Binds a list of NewApp records to a RecyclerView: each row shows the record's name as text and
 * its icon string loaded by Glide, scoped to the activity. The adapter holds the caller's list
 * itself, so changes to it appear only after the adapter is notified.
 */
package zendarel.allah.ramdan.photoframes.greetings.helpers;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import zendarel.allah.ramdan.photoframes.greetings.R;

/**
 * The main screen's grid of new apps: each item shows the app's icon and name.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppHolder> {
    private Activity activity;
    private ArrayList<NewApp> apps;

    public AppsAdapter(Activity activity, ArrayList<NewApp> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        holder.name.setText(apps.get(position).getName());
        // The icon string goes to Glide as is, so it can be anything Glide loads from a String,
        // such as a URL or a file path.
        Glide.with(activity).load(apps.get(position).getIcon()).into(holder.icon);
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        AppHolder(View itemView) {
            super(itemView);
            // Both views are found once per holder and reused on every bind.
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            name = (TextView) itemView.findViewById(R.id.app_name);
        }
    }
}
