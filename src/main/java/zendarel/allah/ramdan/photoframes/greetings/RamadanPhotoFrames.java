/*
 * Builds a picture inside canvasLayout from a user photo, a chosen frame drawable and text
 * stickers, then saves it and opens the Share screen. onCreate wires the views. A tap on the
 * horizontal frame strip sets frameView's image. The photo button starts a gallery pick, and
 * onActivityResult decodes the result, downsampled, into userPhotoView. The text button opens a
 * dialog whose OK button renders the text to a bitmap and hands it to addSticker. Stickers are
 * kept in stickerViews in stacking order, and the static activeSticker marks the one in edit mode.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import zendarel.allah.ramdan.photoframes.greetings.touch.DragTouchListener;
import zendarel.allah.ramdan.photoframes.greetings.helpers.AdLauncher;

public class RamadanPhotoFrames  extends Activity
{
	/**
	 * Frame drawables in strip order. Strip taps and the "position" extra read in onCreate both
	 * index this array.
	 */
	int[] frameResIds = { R.drawable.ramdan_frame1, R.drawable.ramdan_frame2, R.drawable.ramdan_frame3,
                            R.drawable.ramdan_frame4, R.drawable.ramdan_frame5, R.drawable.ramdan_frame6,
            R.drawable.ramdan_frame7, R.drawable.ramdan_frame8, R.drawable.ramdan_frame9, R.drawable.ramdan_frame10 };
	/**
	 * Font asset paths by font-grid position. The last two entries are the same path, so both of
	 * those cells set the same typeface.
	 */
	String[] fontPaths = new String[] { "fonts/font1.otf", "fonts/font2.otf", "fonts/font3.ttf", "fonts/font4.ttf", "fonts/font5.ttf", "fonts/font6.ttf", "fonts/font7.ttf",
			"fonts/font8.ttf" , "fonts/font8.ttf"};
	/**
	 * Because the field is static, its value outlives this activity and is shared by every
	 * instance. It stays null until the first sticker is added.
	 */
	public static StickerView activeSticker;
	int screenHeight;
	int screenWidth;
	private RecyclerView frameList;
	private RelativeLayout canvasLayout;
	LinearLayout controls;
	String photoPath;
	ImageView userPhotoView;
	ImageView frameView;
	Bitmap userBitmap;
	EditText textInput;
	Typeface textFont;
	GridView fontGrid;
	/**
	 * Color for new text. It starts blue and is updated by the color picker, so the next text
	 * dialog opens with the last chosen color.
	 */
	int textColor = Color.BLUE;
	/**
	 * onActivityResult matches this request code to recognise the gallery pick started by the
	 * photo button.
	 */
	private static int pickRequestCode = 1;
	/**
	 * Stickers in stacking order, with the last one on top. addSticker, onDelete and onTop keep
	 * this list in step with canvasLayout's children.
	 */
	private ArrayList<View> stickerViews = new ArrayList<>();

	/**
	 * Returns the power of two that keeps the decoded image at least the requested size. The loop
	 * doubles the value while both half-dimensions, divided by it, still reach the request.
	 * Example: a 4000 by 3000 image with a 500 by 500 request gives halves of 2000 by 1500. The
	 * loop passes at 1 and 2, then stops at 4 because 1500/4 = 375 < 500. It returns 4, so the
	 * decode is 1000 by 750. An image no larger than the request gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Edit mode is turned off on the previous sticker before the new one is marked, so only one
	 * sticker is in edit mode at a time. newSticker must not be null.
	 */
	private void setActiveSticker(StickerView newSticker) {
		if (activeSticker != null) {
			activeSticker.setInEdit(false);
		}
		activeSticker = newSticker;
		activeSticker.setInEdit(true);
	}

	private void showColorPicker() {
		// The listener applies each chosen color to the text input at once and stores it for later
		// dialogs.
		new ColorPickerDialog(this, this.textColor, new ColorPickerDialog.ColorListener() {
			@Override
			public void onColorChanged(int color) {
				RamadanPhotoFrames.this.textInput.setTextColor(color);
				RamadanPhotoFrames.this.textColor = color;
			}
		}).show();
	}

	private void addSticker(Bitmap bData) {
		final StickerView sticker = new StickerView(this);
		sticker.setBitmap(bData);
		sticker.setOperationListener(new StickerView.StickerListener() {
			@Override
			public void onDelete() {
				RamadanPhotoFrames.this.stickerViews.remove(sticker);
				RamadanPhotoFrames.this.canvasLayout.removeView(sticker);
			}

			@Override
			public void onEdit(StickerView stickerView) {
				// addSticker sets activeSticker before this listener can fire, so activeSticker is
				// non-null here.
				RamadanPhotoFrames.activeSticker.setInEdit(false);
				RamadanPhotoFrames.activeSticker = stickerView;
				RamadanPhotoFrames.activeSticker.setInEdit(true);
			}

			@Override
			public void onTop(StickerView stickerView) {
				// Moves the sticker to the end of stickerViews unless it is already last, and to the
				// front of canvasLayout so it draws and takes touches above the others.
				int p = RamadanPhotoFrames.this.stickerViews.indexOf(stickerView);
				if (p != RamadanPhotoFrames.this.stickerViews.size() - 1) {
					View movedSticker = RamadanPhotoFrames.this.stickerViews.remove(p);
					RamadanPhotoFrames.this.stickerViews.add(RamadanPhotoFrames.this.stickerViews.size(), movedSticker);
				}
				RamadanPhotoFrames.this.canvasLayout.bringChildToFront(stickerView);
			}
		});
		// Every sticker view spans the whole canvas layout.
		this.canvasLayout.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// The new sticker goes on top of the stacking order and becomes the active sticker at
		// once.
		this.stickerViews.add(sticker);
		setActiveSticker(sticker);
	}

	/**
	 * The file name comes from the current time inside a RamadanPhotoFrames folder on external
	 * storage. PNG is lossless, so the quality value 90 has no effect. Returns null when the
	 * file can't be written.
	 */
	public String saveBitmap(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory().toString() + "/RamadanPhotoFrames/");
		dir.mkdirs();
		// The name embeds Date.toString, which has second precision. Two saves in the same second
		// therefore share a name, and the earlier file is deleted first.
		File file = new File(dir, "Ramadan" + Calendar.getInstance().getTime() + ".png");
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			// A false from compress returns null even though the file has been created.
			if (!written) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The DATA column of the picked item gives a file path that
			// decodeFile can read.
			if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				String[] projection = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
				// If the cursor is null, moveToFirst throws and the catch shows the "Something
				// went wrong" toast.
				assert cursor != null;
				cursor.moveToFirst();
				this.photoPath = cursor.getString(cursor.getColumnIndex(projection[0]));
				cursor.close();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass only fills outWidth and outHeight. The second pass decodes with
				// the computed sample size, so a 4000 by 3000 photo arrives as 1000 by 750.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(this.photoPath, options);
				options.inSampleSize = calculateInSampleSize(options, 500, 500);
				options.inJustDecodeBounds = false;
				this.userBitmap = BitmapFactory.decodeFile(this.photoPath, options);
				this.userPhotoView.setImageBitmap(this.userBitmap);
				// The touch listener is attached only once a photo has loaded.
				this.userPhotoView.setOnTouchListener(new DragTouchListener("LoveFrames"));
				return;
			}
 		
			// Shown for a cancelled pick, null data or any other request code.
			Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ramadanphotoframes);
		// The extra picks the starting frame. It indexes frameResIds, so it must be from 0 to 9.
		int framePosition = getIntent().getIntExtra("position", 0);
		this.userPhotoView = (ImageView) findViewById(R.id.userpic1);
		this.frameView = (ImageView) findViewById(R.id.christmasframe);

		this.frameList = (RecyclerView) findViewById(R.id.frames_recycler);
		FrameAdapter frameListAdapter = new FrameAdapter(this, this.frameResIds);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
		this.frameList.setLayoutManager(linearLayoutManager);
		this.frameList.setItemAnimator(new DefaultItemAnimator());
		this.frameList.setAdapter(frameListAdapter);
		this.frameList.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), new RecyclerClickListener.ItemClickCallback() {
			@Override
			public void onItemClick(View view, int p) {
				// p is the tapped adapter position. The adapter was built from the same array, so
				// p indexes frameResIds directly.
				RamadanPhotoFrames.this.frameView.setImageResource(RamadanPhotoFrames.this.frameResIds[p]);
			}
		}));
		this.canvasLayout = (RelativeLayout) findViewById(R.id.ralative);
		this.controls = (LinearLayout) findViewById(R.id.linearLayout1);
		this.frameView.setImageResource(this.frameResIds[framePosition]);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		this.screenHeight = displaymetrics.heightPixels;
		this.screenWidth = displaymetrics.widthPixels;


		// A touch on the canvas clears edit mode on the active sticker. Returning false leaves the
		// event to the layout's own handling.
		this.canvasLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				if (RamadanPhotoFrames.activeSticker != null) {
					RamadanPhotoFrames.activeSticker.setInEdit(false);
				}
				return false;
			}
		});



		findViewById(R.id.photo1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				RamadanPhotoFrames.this.startActivityForResult(pickIntent, RamadanPhotoFrames.pickRequestCode);
			}
		});



		findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Each tap builds a new dialog, and fontGrid and textInput are re-pointed to its
                // views. The color picker then writes to the new textInput.
                final Dialog textDialogue = new Dialog(RamadanPhotoFrames.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				textDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
				textDialogue.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				textDialogue.setContentView(R.layout.textdialog);
				textDialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				RamadanPhotoFrames.this.fontGrid = (GridView) textDialogue.findViewById(R.id.font_grid);
				RamadanPhotoFrames.this.textInput = (EditText) textDialogue.findViewById(R.id.edittext);
				RamadanPhotoFrames.this.textInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				// Every dialog starts with the first font, not the last one picked.
				RamadanPhotoFrames.this.textInput.setTypeface(Typeface.createFromAsset(RamadanPhotoFrames.this.getAssets(), "fonts/font1.otf"));
				RamadanPhotoFrames.this.textInput.setTextColor(RamadanPhotoFrames.this.textColor);
				RamadanPhotoFrames.this.textFont = Typeface.createFromAsset(RamadanPhotoFrames.this.getAssets(), "fonts/font1.otf");
				FontAdapter fontadapter = new FontAdapter(RamadanPhotoFrames.this.getApplicationContext(), RamadanPhotoFrames.this.fontPaths);
				RamadanPhotoFrames.this.fontGrid.setAdapter(fontadapter);
				RamadanPhotoFrames.this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						// position indexes fontPaths, so the grid must not show more cells than
						// the array holds.
						RamadanPhotoFrames.this.textInput.setTypeface(Typeface.createFromAsset(RamadanPhotoFrames.this.getAssets(), RamadanPhotoFrames.this.fontPaths[position]));
					}
				});
				textDialogue.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v2) {
						// Renders the text into a bitmap. Both measure specs are UNSPECIFIED,
						// so the view takes its natural size. The cache is copied before
						// destroyDrawingCache, so the sticker keeps a bitmap of its own.
						TextView textView = new TextView(RamadanPhotoFrames.this.getApplicationContext());
						textView.setTypeface(RamadanPhotoFrames.this.textInput.getTypeface());
						textView.setText(RamadanPhotoFrames.this.textInput.getText());
						// The size is in scaled pixels, so the sticker bitmap's pixel size depends
						// on display density.
						textView.setTextSize(25.0f);
						textView.setTextColor(RamadanPhotoFrames.this.textInput.getTextColors());
						textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
						textView.setDrawingCacheEnabled(true);
						textView.buildDrawingCache();
						// An empty text measures 0 wide and has no cache, so it adds no sticker.
						Bitmap cache = textView.getDrawingCache();
						if (cache != null) {
							Bitmap bData = cache.copy(Bitmap.Config.ARGB_8888, false);
							RamadanPhotoFrames.this.addSticker(bData);
						}
						textView.destroyDrawingCache();
						textDialogue.dismiss();
					}
				});
				textDialogue.findViewById(R.id.color).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v2) {
						RamadanPhotoFrames.this.showColorPicker();
					}
				});
				textDialogue.show();
			}
		});
		findViewById(R.id.frames).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap toggles the frame strip.
				if (RamadanPhotoFrames.this.frameList.getVisibility() == View.INVISIBLE) {
					RamadanPhotoFrames.this.frameList.setVisibility(View.VISIBLE);
				} else {
					RamadanPhotoFrames.this.frameList.setVisibility(View.INVISIBLE);
				}
			}
		});

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The controls are hidden while canvasLayout is snapshotted and shown again after
				// the file is written.
				RamadanPhotoFrames.this.controls.setVisibility(View.INVISIBLE);
				RamadanPhotoFrames.this.canvasLayout.setDrawingCacheEnabled(true);
				Bitmap bitmap = Bitmap.createBitmap(RamadanPhotoFrames.this.canvasLayout.getDrawingCache());
				RamadanPhotoFrames.this.canvasLayout.setDrawingCacheEnabled(false);
				String fileName = RamadanPhotoFrames.this.saveBitmap(bitmap);
				RamadanPhotoFrames.this.controls.setVisibility(View.VISIBLE);
				// On a failed save the user stays on this screen with a toast.
				if (fileName == null) {
					Toast.makeText(RamadanPhotoFrames.this, "Something went wrong", Toast.LENGTH_LONG).show();
					return;
				}
				Intent shareIntent = new Intent(RamadanPhotoFrames.this.getApplicationContext(), Share.class);
				shareIntent.putExtra("file_path", fileName);
				// Share reads the saved path from the file_path extra.
				AdLauncher.launch(RamadanPhotoFrames.this, shareIntent, true, false);
			}
		});


	}
}
