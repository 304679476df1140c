/*
 * Checks the frame picker, the creations list, the share screen and the live wallpaper under
 * Robolectric, mostly by tapping list items and reading the intent each screen starts. PNGs are
 * written into the RamadanPhotoFrames folder of external storage, which is the folder these
 * screens list and share from. Private fields are read through reflection where no public member
 * exposes the needed state.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private File savePng(String name) throws Exception {
        // mkdirs creates the folder on first use, and each image is 20x30, a width the share test
        // checks.
        File dir = new File(Environment.getExternalStorageDirectory(), "RamadanPhotoFrames");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void frameSelectionOpensTheTappedFrameInTheEditor() throws Exception {
        FramesSelection selection = Robolectric.buildActivity(FramesSelection.class).setup().get();
        RecyclerView frames = (RecyclerView) selection.findViewById(R.id.select_frame_recycle);
        // Ten frames are laid out in two columns. Tapping item 2 opens the editor with position 2,
        // which shows frame 3 because positions count from zero.
        assertEquals(10, frames.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) frames.getLayoutManager()).getSpanCount());
        Start.tapItem(frames, 2);
        Intent editor = next();
        assertEquals(2, editor.getIntExtra("position", -1));
        RamadanPhotoFrames frames3 = Robolectric.buildActivity(RamadanPhotoFrames.class, editor).setup().get();
        ImageView frame = (ImageView) frames3.findViewById(R.id.christmasframe);
        assertEquals(R.drawable.ramdan_frame3, shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void myCreationsListsSavedImagesAndOpensShare() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "RamadanPhotoFrames");
        folder.getParentFile().mkdirs();
        folder.createNewFile(); // a file where the folder should be, so it can't be listed
        AppCreations unreadable = Robolectric.buildActivity(AppCreations.class).setup().get();
        // A folder that can't be listed is shown the same way as an empty one, with the no-images
        // text.
        assertEquals(View.VISIBLE, unreadable.findViewById(R.id.no_images).getVisibility());
        folder.delete();

        AppCreations empty = Robolectric.buildActivity(AppCreations.class).setup().get();
        TextView noImages = (TextView) empty.findViewById(R.id.no_images);
        assertEquals(View.VISIBLE, noImages.getVisibility());
        // CustomTextView takes its font from its fontPath attribute
        assertEquals("fonts/font1.otf", shadowOf(noImages.getTypeface()).getFontDescription().getFamilyName());

        savePng("a.png");
        File second = savePng("b.png");
        AppCreations creations = Robolectric.buildActivity(AppCreations.class).setup().get();
        assertEquals(View.GONE, creations.findViewById(R.id.no_images).getVisibility());
        RecyclerView list = (RecyclerView) creations.findViewById(R.id.creations_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // creationFiles holds the order the list shows, so the test can tell which file item 1 is
        // without assuming any sort.
        File[] shown = (File[]) field(creations, "creationFiles");
        Start.tapItem(list, 1);
        Intent share = next();
        assertEquals(Share.class.getName(), share.getComponent().getClassName());
        assertEquals(shown[1].getAbsolutePath(), share.getStringExtra("file_path"));
        // The listing order isn't fixed, so the test only checks that b.png is one of the two
        // files.
        assertTrue(shown[0].equals(second) || shown[1].equals(second));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareShowsSetsWallpaperAndSendsThroughTheFileProvider() throws Exception {
        File image = savePng("c.png");
        Share share = Robolectric.buildActivity(Share.class, new Intent().putExtra("file_path", image.getPath())).setup().get();
        // The drawable's intrinsic width matches the 20-pixel PNG, so the file was shown at full
        // size.
        assertEquals(20, ((ImageView) share.findViewById(R.id.sharebitmap)).getDrawable().getIntrinsicWidth());
        share.findViewById(R.id.setwall).performClick();
        assertEquals("Wallpaper Is Applied", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(WallpaperManager.getInstance(share)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        share.findViewById(R.id.sharebut).performClick();
        Intent send = next();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI built from the file provider's authority and its creations
        // path, not a file URI.
        assertEquals("content://zendarel.allah.ramdan.photoframes.greetings.fileprovider/creations/c.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void liveWallpaperDrawsFrameScaledToTheSurfaceUntilItGoes() throws Exception {
        WallpaperService.Engine engine = Robolectric.setupService(RamadanGreetingsLiveWallpaper.class).onCreateEngine();
        // Every lockCanvas returns a canvas over a new 300x500 bitmap, which sets the size the
        // engine scales the frame to on creation.
        ShadowSurfaceView.FakeSurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888));
            }
        };
        engine.onSurfaceCreated(surface);
        // The engine builds its bitmap at the surface size. A later onSurfaceChanged with width
        // 500 and height 300 replaces that field with a bitmap 500 wide, while the first bitmap
        // keeps its drawn pixels.
        Bitmap wallpaper = (Bitmap) field(engine, "wallpaperBitmap");
        assertEquals(300, wallpaper.getWidth());
        assertEquals(500, wallpaper.getHeight());
        engine.onSurfaceChanged(surface, 0, 500, 300);
        assertEquals(500, ((Bitmap) field(engine, "wallpaperBitmap")).getWidth());
        assertEquals(Color.rgb(200, 30, 30), wallpaper.getPixel(2, 2));
        // A pending message 0 on drawHandler means a redraw is scheduled, and onSurfaceDestroyed
        // must remove it so drawing stops.
        Handler redraw = (Handler) field(engine, "drawHandler");
        assertTrue(redraw.hasMessages(0));
        engine.onSurfaceDestroyed(surface);
        assertFalse(redraw.hasMessages(0));
    }

    /**
     * Reads a field declared on the object's own class, not an inherited one, after turning off
     * access checks.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
