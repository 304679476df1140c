/*
 * Shows a white progress spinner, records the display size in static fields and starts loading an
 * interstitial ad held in public static fields. After 1500 ms it hands off to the main screen
 * through AdLauncher. Back presses show a toast instead of leaving.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import zendarel.allah.ramdan.photoframes.greetings.helpers.AdLauncher;

public class SplashScreen extends AppCompatActivity{
	private ProgressBar progressBar;

	public static String baseUrl = "https://storage.googleapis.com/newapps";

	/**
	 * The fields are static, so any class can read them without a reference to this activity. They
	 * are overwritten each time a splash is created.
	 */
	public static int screenWidth, screenHeight;
	public static InterstitialAd interstitialAd;
	public static AdRequest adRequest;




	@Override
	public void onBackPressed() {
		// super is not called, so Back does not finish the splash before the hand-off.
		Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;


		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// SRC_IN replaces the spinner's color with white and keeps its shape.
		progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white),
				PorterDuff.Mode.SRC_IN);

		// interstitial ads
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
		adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build();
		interstitialAd.loadAd(adRequest);

		// The main screen opens through AdLauncher after 1500 ms, whether or not the interstitial
		// load above has finished.
		// The splash finishes, so that leaving the main screen leaves the app.
		new Handler().postDelayed(new Runnable() {

			// The Handler was built in onCreate, so this runs on the main thread after the delay.
			public void run() {
				Intent i = new Intent(SplashScreen.this, RamadanAllahPhotoFramesMain.class);
				AdLauncher.launch(SplashScreen.this, i, true, true);
			}
		}, 1500);

	}

}
