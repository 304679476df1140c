/*
 * Shows the pictures saved in the RamadanPhotoFrames folder on external storage in a two-column
 * grid, under a banner ad that is hidden when there is no connection. onCreate lists the folder
 * once, keeping only names ending in .jpg, .jpeg or .png, and hands the array to ImageAdapter. The
 * click listener indexes that same array, so grid positions and files stay in step. A tap opens
 * Share with the chosen file's absolute path through AdLauncher.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FilenameFilter;

import zendarel.allah.ramdan.photoframes.greetings.helpers.AdLauncher;

public class AppCreations extends AppCompatActivity {

    private TextView noImagesView;
    /**
     * Fixed when the screen opens; pictures saved later appear only when the activity is created
     * again.
     */
    private File[] creationFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.appcreations);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Requests test ads on the listed devices; the ad is always requested, and only its view
        // is hidden when offline.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.test_device_id))
                .build();
        mAdView.loadAd(adRequest);
        if (!AdLauncher.isOnline(getApplicationContext())) {
            mAdView.setVisibility(View.GONE);
        }


        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/RamadanPhotoFrames/");
        // Makes the folder on first use so listing it finds an empty folder rather than a missing
        // one.
        dir.mkdirs();
        creationFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The check is case-sensitive, so a name ending in .JPG is left out.
                return (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
            }
        });

        // null when the folder can't be read
        if (creationFiles == null) {
            creationFiles = new File[0];
        }
        // The notice stays hidden when there are pictures; the grid is still set up with an empty
        // adapter when there are none.
        if (creationFiles.length == 0) {
            noImagesView = (TextView) findViewById(R.id.no_images);
            noImagesView.setVisibility(View.VISIBLE);
        }

        RecyclerView creations = (RecyclerView) findViewById(R.id.creations_recycler);
        ImageAdapter creationAdapter = new ImageAdapter(AppCreations.this, creationFiles, true);
        RecyclerView.LayoutManager photoLayoutManger = new GridLayoutManager(getApplicationContext(), 2);
        creations.setItemAnimator(new DefaultItemAnimator());

        creations.setLayoutManager(photoLayoutManger);
        creations.setAdapter(creationAdapter);
        creations.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                Intent previewIntnet = new Intent(getApplicationContext(), Share.class);
                // Position comes from the grid, whose items come from the same array, so the index
                // matches a listed file.
                previewIntnet.putExtra("file_path", creationFiles[position].getAbsolutePath());
                AdLauncher.launch(AppCreations.this, previewIntnet, true, false);
            }
        }));

    }
}
