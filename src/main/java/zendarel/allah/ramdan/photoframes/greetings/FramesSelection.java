/*
 * Shows the built-in frames in a two-column grid, under a banner ad hidden when offline. The frame
 * array is handed to ImageAdapter, and a tap opens RamadanPhotoFrames through AdLauncher with only
 * the tapped position, not the drawable id. The editor has to map that position back to a frame in
 * the same order as frameIds here.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import zendarel.allah.ramdan.photoframes.greetings.helpers.AdLauncher;

public class FramesSelection extends AppCompatActivity {

    /**
     * Order matters: the grid shows frames in this order and the editor receives the index, so
     * frame1 is position 0 and frame10 is position 9.
     */
    int[] frameIds = {R.drawable.ramdan_frame1, R.drawable.ramdan_frame2, R.drawable.ramdan_frame3,
            R.drawable.ramdan_frame4, R.drawable.ramdan_frame5, R.drawable.ramdan_frame6, R.drawable.ramdan_frame7,
            R.drawable.ramdan_frame8, R.drawable.ramdan_frame9, R.drawable.ramdan_frame10};
    RecyclerView framesRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.frame_selection);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.test_device_id))
                .build();
        mAdView.loadAd(adRequest);
        if (!AdLauncher.isOnline(getApplicationContext())) {
            mAdView.setVisibility(View.GONE);
        }

        framesRecycler = (RecyclerView) findViewById(R.id.select_frame_recycle);
        // The false flag marks these as drawable ids; AppCreations passes true with an array of
        // files.
        ImageAdapter frameAdapter = new ImageAdapter(FramesSelection.this, frameIds, false);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        framesRecycler.setLayoutManager(layoutManager);
        framesRecycler.setItemAnimator(new DefaultItemAnimator());
        framesRecycler.setAdapter(frameAdapter);
        framesRecycler.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                Intent mainIntent = new Intent(getApplicationContext(), RamadanPhotoFrames.class);
                // The position is the only extra data, so inserting or reordering frames here
                // shifts which frame each index opens.
                mainIntent.putExtra("position", position);
                AdLauncher.launch(FramesSelection.this, mainIntent, false, false);
            }
        }));

    }
}
