/*
 * Drives the app under Robolectric by starting the splash activity and then replaying a
 * comma-separated list of taps, after each one draining background work and following whatever the
 * app opened. follow() is the hub. settle() drains the serial AsyncTask executor and the main
 * looper. Each started activity is built and becomes the current screen, with the previous one
 * kept on backStack. New dialogs and toasts are reported once, and a finishing screen gives way to
 * the one beneath it. Screenshots are numbered from shots, so the files sort in the order the
 * screens appeared.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: opens the launcher activity and follows every
 * screen that opens, printing each one and saving a PNG of it under target/screens/.
 * mvn test -Dtest=Start [-Dfeed=127.0.0.1:8089] [-Dtaps=selphoto,select_frame_recycle:2,back]
 * feed points the app at the new-apps feed stand-in; taps are views tapped in turn by id name
 * (name:N taps item N of a list, back presses Back).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The activity that taps are aimed at; it is replaced when an activity is started and restored
     * from backStack when it finishes.
     */
    private Activity screen;
    /**
     * Covered activities, newest on top.
     */
    private final Deque<Activity> backStack = new ArrayDeque<>();
    /**
     * Last dialog and toast already reported, compared by identity so each one is saved or printed
     * once.
     */
    private Object shownDialog, shownToast;
    private int shots;

    @Test
    public void start() throws Exception {
        String feed = System.getProperty("feed");
        if (feed != null) {
            System.setProperty("http.proxyHost", feed.split(":")[0]);
            System.setProperty("http.proxyPort", feed.split(":")[1]);
            SplashScreen.baseUrl = "http://" + feed;
        }
        screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        save(screen.getWindow().getDecorView(), "Screen");
        // Advances the main looper's clock by 1.5 s so that posts the splash screen delayed by up
        // to that long run before follow() looks for started activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        follow();
        for (String tap : System.getProperty("taps", "").split(",")) {
            // An unset or empty property splits to a single empty string, which is skipped here.
            if (tap.isEmpty()) {
                continue;
            }
            // Kept so that a permission request made by this tap can be told apart by identity.
            Object asked = shadowOf(screen).getLastRequestedPermission();
            if (tap.equals("back")) {
                screen.onBackPressed();
            } else if (tap.contains(":")) {
                // "select_frame_recycle:2" taps position 2 of that RecyclerView.
                tapItem((RecyclerView) find(tap.split(":")[0]), Integer.parseInt(tap.split(":")[1]));
            } else {
                find(tap).performClick();
            }
            System.out.println("Tapped " + tap);
            if (shadowOf(screen).getLastRequestedPermission() != asked) {
                String[] permissions = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
                System.out.println("Asks for " + String.join(", ", permissions) + ": granted");
                // Only grants the permissions; this code delivers no permission result to the
                // activity.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            }
            follow();
        }
    }

    /** Waits for the app's AsyncTasks and image loads and runs what they post to the main thread. */
    public static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one task at a time in order, so this task runs only after every
        // AsyncTask queued before it. The 20 s wait ends silently on timeout.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
        // About 300 ms of repeated idling lets work posted from other threads reach the main
        // looper, along with the posts that work makes in turn.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** A finger's tap on the list item at position, scrolled into view first. */
    public static void tapItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The item must be laid out after this idle, otherwise findViewByPosition gives null.
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.getLayoutManager().findViewByPosition(position);
        // Centre in the list's coordinates, e.g. an item at x 0 with width 200 is tapped at x 100.
        float x = item.getX() + item.getWidth() / 2f;
        float y = item.getY() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after the DOWN at the same point reads as a tap rather than a long press or
        // a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private View find(String name) {
        // An unknown name gives id 0, and a null view comes back.
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first because it sits above the activity.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : screen.findViewById(id);
    }

    private void follow() throws Exception {
        settle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents with no component, such as implicit share or view intents, are only printed
            // and never opened.
            if (next.getComponent() == null) {
                System.out.println("Starts " + next.getAction() + " " + next.getData());
                continue;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // A finishing screen is not pushed, so going back never returns to it.
            if (!screen.isFinishing()) {
                backStack.push(screen);
            }
            screen = Robolectric.buildActivity(type, next).setup().get();
            settle();
            save(screen.getWindow().getDecorView(), "Screen");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            save(dialog.getWindow().getDecorView(), "Dialog");
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Runs after the start loop, so a screen that finishes while opening another is dropped in
        // favour of the new one.
        if (screen.isFinishing()) {
            System.out.println("Finished " + screen.getClass().getSimpleName());
            if (!backStack.isEmpty()) {
                screen = backStack.pop();
                System.out.println("Back on " + screen.getClass().getSimpleName());
            }
        }
    }

    private void save(View view, String kind) throws Exception {
        // The first shot is 01-SplashScreen, and a dialog adds -dialog, e.g.
        // 03-SplashScreen-dialog.
        String name = String.format("%02d-%s", ++shots, screen.getClass().getSimpleName() + (kind.equals("Dialog") ? "-dialog" : ""));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        // Uses the view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(kind + ": " + screen.getClass().getSimpleName() + " (" + file + ")");
    }
}
