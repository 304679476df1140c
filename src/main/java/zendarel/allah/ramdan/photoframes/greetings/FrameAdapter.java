/*
 * Feeds a RecyclerView with one thumbnail for each drawable resource id in the given array.
 * onCreateViewHolder inflates bottom_frame_item and keeps its frame_iv ImageView in a FrameHolder.
 * onBindViewHolder casts the holder back to FrameHolder and has Glide load the id at that position
 * into the ImageView.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class FrameAdapter extends RecyclerView.Adapter{
    private Activity activity;
    private int[] frameIds;
    public FrameAdapter(Activity activity, int[] frameIds) {
        this.frameIds = frameIds;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The item count is the array length, so positions 0 to length-1 index frameIds directly.
        return this.frameIds.length;
    }

    /**
     * The id is boxed as an Integer, so Glide resolves it as a resource id. The override fixes the
     * decoded size at 140 by 220 pixels, whatever the size of the view.
     */
    public void bindFrame(FrameHolder holder, int position) {
        Glide.with(this.activity).load(Integer.valueOf(this.frameIds[position])).override(140, 220).into(holder.frameImage);
    }
    class FrameHolder extends RecyclerView.ViewHolder{
        ImageView frameImage;
        FrameHolder(View itemView) {
            super(itemView);
            this.frameImage = (ImageView) itemView.findViewById(R.id.frame_iv);
        }
    }


    public FrameHolder createHolder(ViewGroup parent, int position) {
        return new FrameHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_frame_item, parent, false));
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFrame((FrameHolder) holder, position);
    }
}
