/*
 * Serves one of two image sources to a RecyclerView, chosen by showFiles: an array of drawable
 * resource ids or an array of files. Each constructor fills only its own array, and getItemCount
 * and onBindViewHolder pick the array by the same flag. Glide loads each image into the row's
 * ImageView, scoped to the activity.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Image grid, either of frame drawables (frame selection) or of saved files (My creations).
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private Activity activity;
    private int[] frameIds;
    private File[] files;
    private boolean showFiles;

    public ImageAdapter(Activity activity, int[] frameIds, boolean showFiles) {
        this.activity = activity;
        this.frameIds = frameIds;
        this.showFiles = showFiles;
    }

    public ImageAdapter(Activity activity, File[] files, boolean showFiles) {
        this.activity = activity;
        this.files = files;
        this.showFiles = showFiles;
    }

    @Override
    public int getItemCount() {
        // showFiles must match the constructor used, since the other array is left null.
        return showFiles ? files.length : frameIds.length;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        if (showFiles) {
            Glide.with(activity).load(files[position]).into(holder.image);
        } else {
            // Boxed as an Integer so that Glide treats it as a resource id.
            Glide.with(activity).load(Integer.valueOf(frameIds[position])).into(holder.image);
        }
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            // The view is looked up once per holder, not on every bind.
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
