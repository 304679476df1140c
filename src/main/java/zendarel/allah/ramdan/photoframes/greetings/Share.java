/*
 * Shows the saved image named by the file_path extra and offers two actions on it: setting it as
 * the device wallpaper and sending it with ACTION_SEND. A banner ad is loaded on start and hidden
 * when AdLauncher.isOnline returns false. On API 23 and up, sharing sends a FileProvider content
 * URI and grants read and write access to each app that can take the intent. Below that, it sends
 * a plain file URI.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

import zendarel.allah.ramdan.photoframes.greetings.helpers.AdLauncher;

public class Share extends AppCompatActivity
{
	private String filePath;
	private Bitmap shareBitmap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.shareimg);
		AdView adView = (AdView) findViewById(R.id.adView);
		// The ad always loads. GONE hides the view when AdLauncher says ads should not show.
		adView.loadAd(new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").addTestDevice(getString(R.string.test_device_id)).build());
		if (!AdLauncher.isOnline(getApplicationContext())) {
			adView.setVisibility(View.GONE);
		}
		ImageView imageView = (ImageView) findViewById(R.id.sharebitmap);
		this.filePath = getIntent().getStringExtra("file_path");
		// decodeFile returns null for a missing or unreadable path. The wallpaper button then does
		// nothing, and the ImageView stays empty.
		this.shareBitmap = BitmapFactory.decodeFile(this.filePath);
		imageView.setImageBitmap(this.shareBitmap);
		findViewById(R.id.setwall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WallpaperManager wpm = WallpaperManager.getInstance(Share.this);
				try {
					if (Share.this.shareBitmap != null) {
						wpm.setBitmap(Share.this.shareBitmap);
						Toast.makeText(Share.this.getApplicationContext(), "Wallpaper Is Applied", Toast.LENGTH_LONG).show();
					}
				} catch (IOException e) {
					// On an IOException no toast is shown, so the user gets no feedback.
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.sharebut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The authority string must match that of a FileProvider declared for this
                    // app, or getUriForFile throws.
                    uri = FileProvider.getUriForFile(getApplicationContext(), "zendarel.allah.ramdan.photoframes.greetings.fileprovider", new File(Share.this.filePath));
                    // Clears any earlier read grant on this URI before the loop below grants
                    // access again.
                    Share.this.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else {
                    uri = Uri.fromFile(new File(Share.this.filePath));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Love Photo Frames");
                // Every app that can handle the send intent gets the grant, because it is not
                // known in advance which app will handle it.
                for (ResolveInfo resolveInfo : Share.this.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    Share.this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                Share.this.startActivity(sendIntent);
			}
		});
	}
}
