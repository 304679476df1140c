/*
 * Serves a live wallpaper that shows one drawable on a black background, stretched to the surface
 * size. When the surface is created, the engine reads the canvas size, decodes and scales the
 * bitmap, and sends message 0 to drawHandler. Each handled message calls drawFrame, which redraws
 * and queues the next message 30 ms later. The loop runs until onSurfaceDestroyed or onDestroy
 * removes the pending messages. onSurfaceChanged rescales the bitmap to the new width and height,
 * and the next frame draws that bitmap.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class RamadanGreetingsLiveWallpaper  extends WallpaperService {


    /**
     * Holds the latest engine. onCreateEngine replaces it on each call, and onDestroy clears it.
     */
    private WallpaperEngine engine ;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {
        engine = new WallpaperEngine();
        return engine ;
    }

    @Override
    public void onDestroy() {
        engine = null ;
        super.onDestroy();
    }

    private class WallpaperEngine extends Engine{



        /**
         * The Handler is built without an explicit looper, so it binds to the looper of the thread
         * that constructs the engine, and drawFrame runs there.
         */
        private Handler drawHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 0 triggers a frame. Any other message code is ignored.
                switch (msg.what){
                    case 0 :
                        drawFrame();
                        break ;
                }
            }
        };
        private Bitmap wallpaperBitmap ;
        /**
         * Set from the first locked canvas and used only for the scaling in onSurfaceCreated.
         */
        private int screenHeight , screenWidth ;
        private WallpaperEngine() {
        }


        /**
         * Fills the canvas with black, then draws the screen-sized bitmap at 0,0. The next frame
         * is queued only after a successful post, so any exception stops the loop. While the
         * surface can't be locked, frames are skipped and the loop goes on.
         */
        private void drawFrame(){

            try{
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = holder.lockCanvas() ;
                if (canvas == null) {
                    drawHandler.sendEmptyMessageDelayed(0, 30);
                    return;
                }
                canvas.drawRGB(0, 0, 0);
                canvas.drawBitmap(wallpaperBitmap, 0, 0, null);
                holder.unlockCanvasAndPost(canvas);

                // redraw roughly every 30 ms
                drawHandler.sendEmptyMessageDelayed(0, 30);

            }catch(Exception e){

            }

        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true); // If you want to handle touch events of user

        }

        @Override
        public void onDestroy() {
            // Pending frame messages are dropped so that no drawFrame runs after the engine is
            // destroyed.
            drawHandler.removeMessages(0);
            super.onDestroy();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);

        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // scaled again to the new size, as on a rotation
            wallpaperBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ramdan_frame1), width, height, true);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {

            super.onSurfaceCreated(holder);

            System.out.println("Engine: onSurfaceCreate");

            // A null canvas makes the size read throw. The catch then ends the method before
            // message 0 is sent, so this call starts no drawing loop.
            try{
                Canvas c = holder.lockCanvas();
                screenHeight = c.getHeight() ;
                screenWidth = c.getWidth() ;
                holder.unlockCanvasAndPost(c);

                wallpaperBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ramdan_frame1);
                // The bitmap is stretched to exactly the canvas size, so drawFrame can draw it at
                // 0,0 with no scaling.
                wallpaperBitmap = Bitmap.createScaledBitmap(wallpaperBitmap, screenWidth, screenHeight, true);

                // Sends the first message with no delay. Every later frame is queued by drawFrame
                // itself.
                drawHandler.sendEmptyMessage(0);


            }catch(Exception e){
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            System.out.println("Engine: onSurfaceDestroyed");
            // Stops the loop before the surface goes away, so drawFrame does not keep locking a
            // surface that no longer exists.
            drawHandler.removeMessages(0);
            super.onSurfaceDestroyed(holder);
        }
    }


}
