/*
 * Start screen of the app: it shows a banner ad, a grid of other apps to try, and buttons for
 * choosing a frame, viewing saved pictures, rating the app and seeing more apps. The app list
 * lives in AppsStore. When online and AdLauncher.getLastUpdate returns 1 or more, LoadNewAppsTask
 * downloads a fresh list in the background, replaces the stored one and then calls showNewApps.
 * Otherwise showNewApps shows what is already stored. The newApps field feeds both the grid and
 * the exit dialog, so until showNewApps runs it is the empty list set in onCreate. Frame selection
 * and saved pictures need write access to storage.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zendarel.allah.ramdan.photoframes.greetings.helpers.AdLauncher;
import zendarel.allah.ramdan.photoframes.greetings.helpers.AppsAdapter;
import zendarel.allah.ramdan.photoframes.greetings.helpers.AppsDownloader;
import zendarel.allah.ramdan.photoframes.greetings.helpers.AppsStore;
import zendarel.allah.ramdan.photoframes.greetings.helpers.ExitAdapter;
import zendarel.allah.ramdan.photoframes.greetings.helpers.NewApp;

public class RamadanAllahPhotoFramesMain extends Activity {

    /**
     * Sent with the permission request; onRequestPermissionsResult here does not look at it.
     */
    private int permissionRequestCode = 101;

    /**
     * Set to the stored list by showNewApps; onBackPressed and both click handlers read it, so it
     * must be non-null from onCreate on.
     */
    ArrayList<NewApp> newApps;
    private AppsAdapter newAppsAdapter;
    private AppsStore newAppsStore;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String prefsName = "sharedprf";
    private String todayDate;
    private long lastUpdate;
    private RecyclerView newAppsRecycler;

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(RamadanAllahPhotoFramesMain.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
    }

    /**
     * Reads the stored apps into the field and shows the card only when there is at least one;
     * with none the card is not made visible.
     */
    private void showNewApps() {
        newApps = newAppsStore.getApps();
        if (newApps.size() != 0) {
            CardView newApps_cardv = (CardView) findViewById(R.id.newapps_card);
            newApps_cardv.setVisibility(View.VISIBLE);
            // Debug print of how many apps were loaded.
            System.out.println("sss :bannerNewApps " + newApps.size());
            newAppsAdapter = new AppsAdapter(RamadanAllahPhotoFramesMain.this, newApps);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
            newAppsRecycler.setLayoutManager(mLayoutManager);
            newAppsRecycler.setItemAnimator(new DefaultItemAnimator());
            newAppsRecycler.setAdapter(newAppsAdapter);
            newAppsRecycler.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), new RecyclerClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    // First tries the market link itself; startActivity throws when no app can
                    // handle it, which leads to the web fallback.
                    try {
                        String apkString = newApps.get(position).getUrl();
                        Uri marketUri = Uri.parse(apkString);
                        Intent mainIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        startActivity(mainIntent);
                    } catch (Exception e) {
                        String webString = newApps.get(position).getUrl();
                        String id = webString.split("details\\?")[1];
                        Uri webUri = Uri
                                .parse("https://play.google.com/store/apps/details?" + id);
                        Intent mainIntent = new Intent(Intent.ACTION_VIEW, webUri);
                        startActivity(mainIntent);
                    }
                }
            }));
        }
    }

    public boolean hasStoragePermission() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // While the list is empty, for example while the download task is still running, back
        // closes the screen with no dialog.
        if (newApps.size() != 0) {
            final Dialog exitDialog = new Dialog(RamadanAllahPhotoFramesMain.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Full-screen dialog with a transparent background, so only the exit_page layout
            // shows.
            exitDialog.setContentView(R.layout.exit_page);
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Button closeDialog = (Button) exitDialog.findViewById(R.id.close);
            Button exitApp = (Button) exitDialog.findViewById(R.id.exit);
            RecyclerView newAppsRecyclerDialogue = (RecyclerView) exitDialog.findViewById(R.id.newAppsRecycle);
            ExitAdapter newAppsAdapterForDialogue = new ExitAdapter(RamadanAllahPhotoFramesMain.this, newApps);
            RecyclerView.LayoutManager mLayoutManagerD = new GridLayoutManager(getApplicationContext(), 2);
            newAppsRecyclerDialogue.setLayoutManager(mLayoutManagerD);
            newAppsRecyclerDialogue.setItemAnimator(new DefaultItemAnimator());
            newAppsRecyclerDialogue.setAdapter(newAppsAdapterForDialogue);
            // Same open-link logic as the main grid: market link first, store web page if that
            // fails.
            newAppsRecyclerDialogue.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), new RecyclerClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        String apkString = newApps.get(position).getUrl();
                        Uri marketUri = Uri.parse(apkString);
                        Intent mainIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        startActivity(mainIntent);
                    } catch (Exception e) {
                        String webString = newApps.get(position).getUrl();
                        String id = webString.split("details\\?")[1];
                        Uri webUri = Uri
                                .parse("https://play.google.com/store/apps/details?" + id);
                        Intent mainIntent = new Intent(Intent.ACTION_VIEW, webUri);
                        startActivity(mainIntent);
                    }
                }
            }));

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
            // Dismisses before finishing so the dialog is not left attached to the finishing
            // activity.
            exitApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    finish();
                }
            });
            exitDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.test_device_id))
                .build();
        mAdView.loadAd(adRequest);
        if (!AdLauncher.isOnline(getApplicationContext())) {
            mAdView.setVisibility(View.GONE);
        }

        // The store and the empty list must exist before either branch below, since showNewApps
        // reads the store and onBackPressed reads the list.
        newAppsStore = new AppsStore(getApplicationContext());
        newAppsRecycler = (RecyclerView) findViewById(R.id.newAppsRecycle);
        newApps = new ArrayList<NewApp>();


        if (AdLauncher.isOnline(getApplicationContext())) {
            // Prefs and the date are set only when online, and LoadNewAppsTask is started only in
            // that branch, so the task can use them.
            prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
            prefsEditor = prefs.edit();

            Calendar c = Calendar.getInstance();
            // Today's date as text; the task saves it under newapps_update once a download is
            // parsed.
            todayDate = new SimpleDateFormat("yyy-MM-dd").format(c.getTime());
            lastUpdate = AdLauncher.getLastUpdate(getApplicationContext(), "newapps_update", todayDate);
            // A value of 1 or more starts the download; anything less shows the stored list
            // without contacting the server.
            if (lastUpdate >= 1) {
                new LoadNewAppsTask().execute();
            } else {
                showNewApps();
            }
        } else {
            showNewApps();
        }


        findViewById(R.id.selphoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked on every tap, so granting it in the system dialog
                // makes the next tap go through.
                if (hasStoragePermission()) {
                    Intent CardAct = new Intent(getApplicationContext(), FramesSelection.class);
                    AdLauncher.launch(RamadanAllahPhotoFramesMain.this, CardAct, false, false);
                } else {
                    requestStoragePermission();
                }


            }
        });

        findViewById(R.id.appcreations).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (hasStoragePermission()) {
                    Intent creations_list = new Intent(getApplicationContext(), AppCreations.class);
                    AdLauncher.launch(RamadanAllahPhotoFramesMain.this, creations_list, false, false);
                } else {
                    requestStoragePermission();
                }

            }
        });

        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app first; with no handler for the market link, the same page
                // opens in a browser instead.
                try {
                    //Google Play Store ID
                    Uri marketUri = Uri.parse("market://details?id=com.example.ramdan.photoframes.greetings");
                    Intent mainIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    startActivity(mainIntent);
                } catch (Exception e) {
                    Uri webUri = Uri
                            .parse("https://play.google.com/store/apps/details?id=com.example.ramdan.photoframes.greetings");
                    Intent mainIntent = new Intent(Intent.ACTION_VIEW);

                    mainIntent.setData(webUri);
                    startActivity(mainIntent);
                }
            }
        });

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fails only when no app can open the web link, and then shows a toast.
                try {
                    String webString = "https://play.google.com/store/apps/developer?id=Sample+Developer";
                    Uri webUri = Uri
                            .parse(webString);
                    Intent mainIntent = new Intent(Intent.ACTION_VIEW);

                    mainIntent.setData(webUri);
                    startActivity(mainIntent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "No PlayStore", Toast.LENGTH_LONG).show();
                }

            }

        });

    }

    /**
     * Downloads the app list, keeps valid entries and saves them in AppsStore; onPostExecute then
     * shows them on the main thread.
     */
    private class LoadNewAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            AppsDownloader downloader = new AppsDownloader();
            // filled off the main thread, so kept apart from the list that the screen shows
            ArrayList<NewApp> newApps = new ArrayList<NewApp>();

            // Making a request to url and getting response
            String jsonStr = downloader.download("http://sample-developer.example/android/newapps.php");

            if (jsonStr != null) {
                try {
                    // A missing name, icon or url in any entry throws JSONException and stops the
                    // whole parse, so nothing is stored and the date is not saved.
                    JSONArray jsonArray = new JSONArray(jsonStr);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        String name = c.getString("name");
                        String icon = c.getString("icon");
                        String url = c.getString("url");
                        // only store links are opened
                        if (!url.startsWith("market://details?id=")) {
                            continue;
                        }

                        NewApp appToAdd = new NewApp();

                        appToAdd.setName(name);
                        // The icon field is a file name joined onto SplashScreen.baseUrl under
                        // /icons/.
                        appToAdd.setIcon(SplashScreen.baseUrl + "/icons/" + icon);
                        appToAdd.setUrl(url);

                        newApps.add(appToAdd);
                    }

                    // store the downloaded apps and remember the update date
                    if (newApps != null) {
                        // An empty result leaves the old stored apps in place, but the date is
                        // still saved below.
                        if (newApps.size() != 0) {
                            newAppsStore.clearApps();
                            for (int i = 0; i < newApps.size(); i++) {
                                newAppsStore.addApp(newApps.get(i));
                            }
                        }
                        prefsEditor.putString("newapps_update", todayDate);
                        // commit writes at once; this already runs off the main thread.
                        prefsEditor.commit();
                    }

                } catch (final JSONException e) {
                    // The toast is posted to the main thread because doInBackground runs on a
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Error",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Error",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after the download, and re-reads the store whether the
            // download worked or not.
            showNewApps();


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only forwards the result; nothing starts here when permission is granted, so the user
        // taps the button again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
