/*
 * Exercises the splash, main and exit screens against a local HTTP feed server that serves files
 * from a folder. Before each test, the JVM's HTTP proxy and SplashScreen.baseUrl are pointed at
 * that server, and the proxy is cleared again afterwards. Tests start RamadanAllahPhotoFramesMain
 * and call Start.settle so the feed download and image loading finish, then check what is shown,
 * which intents were started and which toasts appeared. Some tests stop the feed or serve
 * malformed content to reach the offline, stored-list and error paths, and the downloaded list is
 * kept between launches within a test.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import feed.FeedServer;
import zendarel.allah.ramdan.photoframes.greetings.helpers.AdLauncher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer feed;

    @Before
    public void pointAtFeed() throws Exception {
        feed = FeedServer.start(new File("stubs/feed/sample"), 0);
        // Using the local server as the plain-HTTP proxy means requests to any host are answered
        // by it, not only those to baseUrl, and the real port is read back from getAddress.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(feed.getAddress().getPort()));
        SplashScreen.baseUrl = "http://127.0.0.1:" + feed.getAddress().getPort();
    }

    @After
    public void stopFeed() {
        // stop(0) closes the server without waiting for open exchanges, and clearing the
        // properties keeps later tests off the stopped proxy.
        feed.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private RamadanAllahPhotoFramesMain startMain() throws Exception {
        ActivityController<RamadanAllahPhotoFramesMain> main = Robolectric.buildActivity(RamadanAllahPhotoFramesMain.class).setup();
        // Lets the feed download and the work it posts finish before the screen is inspected.
        Start.settle();
        return main.get();
    }

    private Intent next() {
        // Pops the next started activity from the application's queue, or gives null when none is
        // left, so each call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashShowsProgressThenOpensMainAfter1500ms() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar).getVisibility());
        // No activity has started after 1000 ms; once 1500 ms have passed, the main screen starts
        // and the splash finishes itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(next());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(RamadanAllahPhotoFramesMain.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Back on the splash only shows a toast.
        splash.onBackPressed();
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainOpensScreensOnlyWithStoragePermission() throws Exception {
        RamadanAllahPhotoFramesMain main = startMain();
        main.findViewById(R.id.selphoto).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The first next() drops one queued intent, if there is any, so the null that follows
        // shows the click opened no screen without the permission.
        next();
        assertNull(next());
        // Once the permission is granted, the same click opens frame selection, and the creations
        // button opens AppCreations.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.selphoto).performClick();
        assertEquals(FramesSelection.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.appcreations).performClick();
        assertEquals(AppCreations.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void offlineHidesBannerAndShowsStoredApps() throws Exception {
        // The first start stores the downloaded list. The second runs with the feed stopped and no
        // active network, hides the banner and fills the list from what was stored.
        startMain();
        feed.stop(0);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        RamadanAllahPhotoFramesMain main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.newAppsRecycle)).getAdapter().getItemCount());
    }

    @Test
    public void rateFallsBackToTheWebAndMoreOpensTheDeveloperPage() throws Exception {
        RamadanAllahPhotoFramesMain main = startMain();
        main.findViewById(R.id.rate).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.ramdan.photoframes.greetings"), next().getData());
        main.findViewById(R.id.more).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Developer", next().getDataString());

        // While checkActivities is off, Robolectric accepts any intent, so rate opens the market
        // URI. Once it is on, that URI has no handler and rate falls back to the web details page,
        // which is registered here to resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.ramdan.photoframes.greetings"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        main.findViewById(R.id.rate).performClick();
        assertEquals(web.getData(), next().getData());
    }

    @Test
    public void newAppsAreDownloadedShownKeptAndOpened() throws Exception {
        RamadanAllahPhotoFramesMain main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.newapps_card).getVisibility());
        RecyclerView apps = (RecyclerView) main.findViewById(R.id.newAppsRecycle);
        // Child 1 is the second feed entry, and tapping it opens that entry's store URL.
        assertEquals("Quran Reader", ((TextView) apps.getChildAt(1).findViewById(R.id.app_name)).getText().toString());
        Start.tapItem(apps, 1);
        assertEquals("market://details?id=sample.quran.reader", next().getDataString());

        // the same day, no download: with the feed gone the stored list still shows, with no error
        feed.stop(0);
        ShadowToast.reset();
        main = startMain();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.newAppsRecycle)).getAdapter().getItemCount());
    }

    @Test
    public void failedOrMalformedFeedShowsErrorAndBackFinishes() throws Exception {
        // With the feed down and nothing stored, the download fails, which shows an Error toast
        // and hides the apps card.
        feed.stop(0);
        RamadanAllahPhotoFramesMain main = startMain();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.newapps_card).getVisibility());
        // With no apps loaded, back finishes the activity directly.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Serves a truncated JSON array from a new temporary folder. Only the proxy port needs
        // updating, because requests go through the proxy whatever host baseUrl names.
        File folder = Files.createTempDirectory("feed").toFile();
        new File(folder, "android").mkdirs();
        Files.write(new File(folder, "android/newapps.php").toPath(), "[{\"name\": ".getBytes());
        feed = FeedServer.start(folder, 0);
        System.setProperty("http.proxyPort", String.valueOf(feed.getAddress().getPort()));
        ShadowToast.reset();
        main = startMain();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.newapps_card).getVisibility());

        // a link that is not a store link is left out
        Files.write(new File(folder, "android/newapps.php").toPath(), ("[{\"name\": \"A\", \"icon\": \"a.png\", \"url\": \"market://details?id=a\"},"
                + " {\"name\": \"B\", \"icon\": \"b.png\", \"url\": \"https://example.com/b.apk\"}]").getBytes());
        // Of the two entries only A has a market link, so the list holds one item.
        main = startMain();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.newAppsRecycle)).getAdapter().getItemCount());
    }

    @Test
    public void exitDialogListsAppsClosesAndExits() throws Exception {
        RamadanAllahPhotoFramesMain main = startMain();
        // With apps loaded, back opens the exit dialog listing them, and settling lets its list
        // finish loading.
        main.onBackPressed();
        Start.settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView apps = (RecyclerView) dialog.findViewById(R.id.newAppsRecycle);
        assertEquals(2, apps.getAdapter().getItemCount());
        Start.tapItem(apps, 0);
        assertEquals("market://details?id=sample.prayer.times", next().getDataString());
        // Close dismisses the dialog but keeps the activity, while exit in a second dialog
        // finishes it.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void lastUpdateCountsDaysSinceTheStoredDate() {
        // With no stored date the result is 1. Once a date is stored, the same date gives 0 days
        // and a date 45 days later gives 45.
        assertEquals(1, AdLauncher.getLastUpdate(context, "newapps_update", "2026-12-16"));
        context.getSharedPreferences("sharedprf", 0).edit().putString("newapps_update", "2026-12-16").commit();
        assertEquals(0, AdLauncher.getLastUpdate(context, "newapps_update", "2026-12-16"));
        assertEquals(45, AdLauncher.getLastUpdate(context, "newapps_update", "2027-01-30"));
    }
}
