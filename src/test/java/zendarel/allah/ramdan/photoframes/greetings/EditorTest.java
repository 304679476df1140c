/*
 * Drives the frame editor activity under Robolectric. Each test opens RamadanPhotoFrames with a
 * frame position extra, then clicks buttons, feeds activity results and dispatches synthetic touch
 * gestures before reading back the activity's exposed views and fields. Gallery answers
 * media-store queries so that a picked image resolves to a real file on disk. NATIVE graphics mode
 * is used wherever real bitmap decoding, drawing or PNG encoding has to happen. The last two tests
 * call calculateInSampleSize and StickerView.hitTest directly with inputs built by hand.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /** The gallery: every query gives one row whose "_data" is {@link #path}. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; a test sets it before
         * the editor's query runs.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Only the _data column is returned, whatever projection, selection or URI is asked
            // for, so the editor's path lookup always gets path.
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {path});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Opens the editor at the given frame index, then runs pending main-looper work so that any
     * posted setup is done before views are read.
     */
    private static RamadanPhotoFrames open(int position) {
        RamadanPhotoFrames a = Robolectric.buildActivity(RamadanPhotoFrames.class,
                new Intent().putExtra("position", position)).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** Down at (x, y), a move by (dx, dy), up there. */
    private static void gesture(View v, float x, float y, float dx, float dy) {
        // Each step is an action paired with an offset multiplier, and all events share one
        // timestamp. Each event is recycled after dispatch, since obtain takes it from a pool;
        // with dx and dy both 0 the gesture is a tap.
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], x + step[1] * dx, y + step[1] * dy, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void framesShowsTheChosenFrameAndTheStripChangesIt() {
        RamadanPhotoFrames a = open(4);
        // Positions count from zero, so position 4 shows the fifth frame.
        assertEquals(R.drawable.ramdan_frame5, shadowOf(a.frameView.getDrawable()).getCreatedFromResId());
        RecyclerView strip = a.findViewById(R.id.frames_recycler);
        // The frames button toggles the strip: the first click hides it and the second shows it
        // again.
        a.findViewById(R.id.frames).performClick();
        assertEquals(View.INVISIBLE, strip.getVisibility());
        a.findViewById(R.id.frames).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        View item = strip.getChildAt(0);
        // Taps the centre of the strip's first child, then idles one second of main-looper time so
        // delayed work from the tap finishes before the frame is checked.
        gesture(strip, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f, 0, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.ramdan_frame1, shadowOf(a.frameView.getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoIsShownReducedAndDrags() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 1200x1100 PNG in the cache directory, which Gallery hands out as the picked image.
            Bitmap.createBitmap(1200, 1100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = png.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority());
        RamadanPhotoFrames a = open(0);
        a.findViewById(R.id.photo1).performClick();
        // Answering the pick with RESULT_CANCELED and no data makes the editor show a toast and
        // load nothing.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.photo1).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Appends id 1 to the picker's data URI to form an item URI, and Gallery answers a query
        // on it with the PNG's path.
        Uri item = ContentUris.withAppendedId(pick.getData(), 1);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
        // 1200x1100 halves to 600x550, still at least 500x500, so it decodes at half size.
        assertEquals(600, ((BitmapDrawable) a.userPhotoView.getDrawable()).getBitmap().getWidth());
        // The view starts untranslated, so a drag from (10, 10) by (50, 30) leaves a translation
        // of exactly (50, 30).
        gesture(a.userPhotoView, 10, 10, 50, 30);
        assertEquals(50f, a.userPhotoView.getTranslationX(), 0);
        assertEquals(30f, a.userPhotoView.getTranslationY(), 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textBecomesAStickerToSelectMoveRaiseAndDelete() {
        RamadanPhotoFrames a = open(0);
        // Opens the text dialog; picking font grid position 1 must change the input's typeface
        // from the first one.
        a.findViewById(R.id.text).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        Typeface first = a.textInput.getTypeface();
        a.fontGrid.performItemClick(null, 1, 1);
        assertNotSame(first, a.textInput.getTypeface());
        text.findViewById(R.id.color).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        // The colour dialog's layout is the first child of its content view, and that layout's
        // child at index 2 is the red swatch. Clicking it applies the colour and also closes the
        // dialog.
        ViewGroup content = colours.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(2).performClick(); // red
        assertEquals(Color.RED, a.textInput.getCurrentTextColor());
        assertFalse(colours.isShowing());
        a.textInput.setText("Ramadan");
        text.findViewById(R.id.ok).performClick();
        a.findViewById(R.id.text).performClick();
        a.textInput.setText("Eid");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Two stickers now exist, Ramadan and then Eid, each made by confirming the text dialog,
        // and idling lets them lay out so that their sizes are known.
        shadowOf(getMainLooper()).idle();

        ViewGroup canvas = a.findViewById(R.id.ralative);
        // New stickers are appended, so the last two children are Ramadan and then Eid, and only
        // the newest one is in edit mode.
        int n = canvas.getChildCount();
        StickerView ramadan = (StickerView) canvas.getChildAt(n - 2);
        StickerView eid = (StickerView) canvas.getChildAt(n - 1);
        assertTrue(eid.inEdit && !ramadan.inEdit);
        // Gestures go to the canvas, and (cx, cy), the middle of Eid's view, is where both newly
        // placed stickers lie.
        float cx = eid.getWidth() / 2f;
        float cy = eid.getHeight() / 2f;
        float top = eid.top;
        // Dragging the selected Eid down by 100 from the middle moves its top by exactly 100.
        gesture(canvas, cx, cy, 0, 100);
        assertEquals(top + 100, eid.top, 0);
        // Eid has left the centre, so a tap there falls through it onto Ramadan.
        gesture(canvas, cx, cy, 0, 0);
        assertTrue(ramadan.inEdit && !eid.inEdit);
        // Selecting Ramadan also raises it to the end of the canvas's child order, so it is drawn
        // on top.
        assertSame(ramadan, canvas.getChildAt(n - 1));
        // A tap near the corner hits no sticker and clears the selection.
        gesture(canvas, 1, 1, 0, 0);
        assertFalse(ramadan.inEdit);
        // A tap at the centre selects Ramadan again, because Eid has been moved away from there.
        gesture(canvas, cx, cy, 0, 0);
        // Ramadan is still centred, so its right edge mirrors its left one.
        gesture(canvas, ramadan.getWidth() - ramadan.left, ramadan.top, 0, 0);
        // The top-right corner of a selected sticker's bitmap is its delete control, so the tap
        // removed Ramadan and left Eid on the canvas.
        assertNull(ramadan.getParent());
        assertSame(canvas, eid.getParent());
        int left = canvas.getChildCount();
        a.findViewById(R.id.text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // an empty text
        // Confirming an empty text adds no sticker, so the child count stays the same.
        assertEquals(left, canvas.getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheCanvasAsPngAndOpensShare() throws Exception {
        RamadanPhotoFrames a = open(0);
        File folder = new File(Environment.getExternalStorageDirectory(), "RamadanPhotoFrames");
        folder.getParentFile().mkdirs();
        folder.createNewFile(); // a file where the folder should be, so nothing can be written
        a.findViewById(R.id.save).performClick();
        // With the save folder blocked, the editor starts no activity and reports the failure by
        // toast.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // Once the blocking file is gone, saving succeeds and opens Share with the written file's
        // path.
        folder.delete();
        a.findViewById(R.id.save).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Share.class.getName(), share.getComponent().getClassName());
        File png = new File(share.getStringExtra("file_path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "RamadanPhotoFrames"), png.getParentFile());
        // The saved PNG is as wide as the canvas view, so the whole canvas is captured at its
        // on-screen width.
        assertEquals(a.findViewById(R.id.ralative).getWidth(), BitmapFactory.decodeFile(png.getPath()).getWidth());
    }

    /**
     * Builds Options that hold only the source size, as a bounds-only decode would leave them, and
     * asks for the sample size against a 500x500 target.
     */
    private static int sample(int width, int height) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = width;
        o.outHeight = height;
        return RamadanPhotoFrames.calculateInSampleSize(o, 500, 500);
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoKeepingBothHalvesAtTheRequest() {
        // The result s is the largest power of two for which width/s and height/s both stay at
        // least 500. So 4000x3000 gives 4 (1000x750, while 8 would give a height of 375),
        // 1000x1000 gives 2, and 4000x600 gives 1 because 600/2 is 300.
        assertEquals(4, sample(4000, 3000));
        assertEquals(2, sample(1000, 1000));
        assertEquals(1, sample(500, 500));
        assertEquals(1, sample(4000, 600));
    }

    @Test
    public void stickerHitTestFindsTheDeleteControlOnlyInEditMode() {
        StickerView s = new StickerView(RuntimeEnvironment.getApplication());
        s.setBitmap(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));
        s.layout(0, 0, 300, 200); // centres the bitmap on 100..200 x 80..120
        assertEquals(StickerView.BODY, s.hitTest(150, 100));
        // The point (99, 100) is one pixel left of the bitmap, and (205, 75) lies just outside its
        // top-right corner.
        assertEquals(StickerView.NONE, s.hitTest(99, 100));
        assertEquals(StickerView.BODY, s.hitTest(198, 82));
        assertEquals(StickerView.NONE, s.hitTest(205, 75));
        // In edit mode the area around the top-right corner, both inside and outside the bitmap,
        // becomes DELETE, and DELETE wins over BODY at (198, 82).
        s.setInEdit(true);
        assertEquals(StickerView.DELETE, s.hitTest(198, 82));
        assertEquals(StickerView.DELETE, s.hitTest(205, 75));
    }
}
