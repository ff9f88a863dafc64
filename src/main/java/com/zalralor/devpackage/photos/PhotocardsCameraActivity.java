/*
 * Shows a portrait camera preview under a photocard frame, captures a picture, merges it with the
 * frame, and lets the user save it to DCIM, share it and optionally post it to a gallery. After
 * the first layout pass, getFrame sizes the preview area. A pool thread then loads the frame and
 * builds a black mask with a transparent window, and frameReady adds the preview, result and frame
 * views and reveals the buttons. The camera is opened through initCamera from surfaceCreated,
 * onResume or the rotate button, and released in onPause. A capture runs saveCallback, which
 * stores the composite in combined; SaveToDiskTask writes it, the media scanner indexes it, and
 * saveMode turns the save button into a share button.
 */
package com.zalralor.devpackage.photos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.zalralor.browserscanner.CameraManager;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.PhotocardHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.useractions.OnShareClickListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotocardsCameraActivity extends BaseSocialActivity implements SurfaceHolder.Callback,
        MediaScannerConnection.MediaScannerConnectionClient {

	public static final String TAG = PhotocardsCameraActivity.class.getName();

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_POST_PHOTO = 0;
	private static final int DIALOG_SAVING = 1;

	private ViewGroup wrapper;
	private ViewGroup buttonContainer;
	private ImageView frameContainer;
	private ImageView resultContainer;
	/**
	 * rotateBtn is only looked up when the device has both cameras, so it stays null otherwise and
	 * every use is null-checked.
	 */
	private TextView closeBtn, captureBtn, rotateBtn, cancelBtn, saveShareBtn;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	private OnShareClickListener shareClickListener;

	private CameraManager camMan;

	/**
	 * Set in getFrame before the frame loader starts; both are zero until then, and initCamera
	 * uses them for the preview size.
	 */
	private int surfaceWidth;
	private int surfaceHeight;

	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera now and waiting for the callback.
	 */
	private boolean hasSurface;
	/**
	 * True means the save/share button saves to disk. A successful save sets it false so the
	 * button shares; cancelling resets it.
	 */
	private boolean saveMode = true;

	private String frameUrl;
	private RelativeLayout progress;
	private TextView progressText;

	/**
	 * Composite built by saveCallback, then handed to the share listener and written to disk by
	 * SaveToDiskTask.
	 */
	private Bitmap combined;
	/**
	 * Absolute path of the last saved JPEG, used by the media scanner, by share() and by
	 * uploadToGallery; null before the first save.
	 */
	private String savedImageFilePath;

	private MediaScannerConnection mediaScannerConnection;
	
	/**
	 * Runs on a pool thread and reads surfaceWidth and surfaceHeight, so getFrame must set them
	 * before queuing it.
	 */
	private Runnable loadPhotoCardRunnable = new Runnable() {
		@Override
		public void run() {

			final String url = UrlUtils.changeWidthScaledPhotocard(frameUrl, surfaceWidth, surfaceHeight);
			final Point size = UrlUtils.getSize(frameUrl);
			// The frame size comes from the URL, not from the loaded bitmap. A landscape frame is
			// loaded with swapped bounds and turned 90 degrees so it fits the portrait surface.
			final boolean isPortrait = size.x < size.y;

			Bitmap frameBmp = null;
			if(isPortrait) {
				frameBmp = PhotocardHelper.loadPhotocard(url, surfaceWidth, surfaceHeight);
			} else {
				Bitmap rawBmp = PhotocardHelper.loadPhotocard(url, surfaceHeight, surfaceWidth);

				if(rawBmp != null) {
					frameBmp = GraphicsHelper.rotateBitmap(rawBmp, 90);
				}
			}

			// Full-surface mask: opaque black except for a centred transparent window the size of
			// the frame, so the views it backs show the camera only inside that window.
			Bitmap surfaceFrameBmp = null;
			if(frameBmp != null) {
				surfaceFrameBmp = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);

				Canvas surfaceCanvas = new Canvas(surfaceFrameBmp);
				surfaceCanvas.drawColor(getResources().getColor(R.color.black));

				// Example: a 1080-wide surface and a 1000-wide frame give left = 40 + 1 = 41 and
				// right = 41 + 1000 - 1 = 1040; Rect's right edge is exclusive, so columns 41 to
				// 1039 are cleared.
				final int left = (surfaceWidth - frameBmp.getWidth()) / 2 + 1;
				final int width = frameBmp.getWidth();
				final int right = left + width - 1;

				final int top = (surfaceHeight - frameBmp . getHeight()) / 2 + 1;
				final int height = frameBmp.getHeight();
				final int bottom = top + height - 1;

				Rect frameRect = new Rect(left, top, right, bottom);

				Paint clearPaint = new Paint();
				clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				// CLEAR sets the covered ARGB_8888 pixels to fully transparent.
				surfaceCanvas.drawRect(frameRect, clearPaint);
			}

			// Both bitmaps are handed over even when null; frameReady checks them before touching
			// any view.
			Pair<Bitmap, Bitmap> bitmaps = new Pair<>(frameBmp, surfaceFrameBmp);
			frameReady.setData(bitmaps);
			handler.post(frameReady);
		}
	};

	private DataReadyRunnable frameReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			// data is the pair stored by setData just before the runnable was posted.
			Pair<Bitmap, Bitmap> bitmaps = (Pair<Bitmap, Bitmap>)data;
			Bitmap frameBmp = bitmaps.first;
			Bitmap surfaceFrameBmp = bitmaps.second;

			// If loading failed, no preview or overlay views are added, but the spinner is still
			// hidden and the buttons are shown.
			if(frameBmp != null && surfaceFrameBmp != null) {
				L.d(TAG, "--frame-- surfaceHeight: " + surfaceHeight + " surfaceWidth: " + surfaceWidth);

				final FrameLayout.LayoutParams rviewLp = new FrameLayout . LayoutParams(surfaceWidth, surfaceHeight);
				rviewLp.gravity = Gravity.CENTER;
				// Added in this order so the frame draws over the result view, which draws over
				// the live preview; all three share the same centred, surface-sized layout.
				wrapper.addView(surfaceView, rviewLp);

				wrapper.addView(resultContainer, rviewLp);
				wrapper.addView(frameContainer, rviewLp);

				frameContainer.setImageDrawable(new BitmapDrawable(getResources(), frameBmp));

				frameContainer.setBackground(new BitmapDrawable(getResources(), surfaceFrameBmp));
				resultContainer.setBackground(new BitmapDrawable(getResources(), surfaceFrameBmp));
			}

			progress.setVisibility(View.GONE);
			progressText.setText(R.string.saving);
			buttonContainer.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Posted from the upload thread once upload() returns; hides the spinner and goes on to share
	 * the saved file.
	 */
	private Runnable uploadDone = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.image_uploaded_successfully, Toast.LENGTH_SHORT);

			share();
		}
	};

	/**
	 * Decodes the captured JPEG at reduced size, turns it upright and merges it with the frame. It
	 * then swaps the capture controls for the save and cancel controls.
	 */
	private Camera.PictureCallback saveCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data,  Camera camera) {
			try {
				System.gc();
				BitmapFactory.Options opts = new BitmapFactory.Options();

				final Camera.Size pictureSize = camMan.getPictureSize();
				L.d(TAG, "--frame-- pictureSize: height: " + pictureSize.height + " width: " + pictureSize.width);
				// Example: a picture height of 3000 with a 1080-wide surface gives 3000 / 1080 = 2
				// by integer division; a picture no taller than the surface width keeps 1.
				int sample = 1;
				if(pictureSize.height > surfaceWidth) {
					sample = pictureSize.height / surfaceWidth;
				}
				L.d(TAG, "--frame-- sample: " + sample);
				// Pre-Honeycomb devices always decode at a sample size of at least 4.
				opts.inSampleSize = Versions.preHoneycomb() && sample < 4 ? 4 : sample;

				opts.inTempStorage = new byte[16*1024]; //16k
				opts.inPurgeable = true;

				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

				Bitmap rotated = GraphicsHelper.rotateBitmap(bmp, 90);
				bmp.recycle();

				// Reuses the frame bitmap that frameReady put in frameContainer. If none was set,
				// getBitmap throws and the generic catch below shows the error toast.
				Bitmap overlayBmp = ((BitmapDrawable)frameContainer.getDrawable()).getBitmap();

				if(camMan.usingFrontCamera()) {
					Matrix mtx = new Matrix();
					// Negating y flips the rotated picture top to bottom for the front camera
					// before compositing.
					mtx.preScale(1.0f, -1.0f);
					Bitmap flipped = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), mtx, false);
					rotated.recycle();

					combined = GraphicsHelper.compositePhotocardBitmaps(flipped, overlayBmp, surfaceWidth, surfaceHeight);
					flipped.recycle();
				} else {
					combined = GraphicsHelper.compositePhotocardBitmaps(rotated, overlayBmp, surfaceWidth, surfaceHeight);
					rotated.recycle();
				}

				shareClickListener.setShareBitmap(combined);
				resultContainer.setImageDrawable(new BitmapDrawable(getResources(), combined));
				frameContainer.setVisibility(View.GONE);

				if(rotateBtn != null) {
					rotateBtn.setVisibility(View.GONE);
				}
				
				captureBtn.setVisibility(View.GONE);
				closeBtn.setVisibility(View.GONE);

				saveShareBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);

				// The preview stays stopped while the result is shown; cancelClickListener
				// restarts it.
				camMan.stopPreview();

			} catch (OutOfMemoryError e) {
				System.gc();
				L.e(TAG, "OOM", e);
			} catch(Exception e) {
				L.e(TAG, "an error occured while combining photocard images", e);
				MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
			}
		}
    };

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GATrackingHelper.trackPhotocardsCancelTakePhoto();
			onBackPressed();
		}
	};

	/**
	 * Restores the capture screen. After a successful save the cancel button is rewired to
	 * closeClickListener, so this only runs before saving.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GATrackingHelper.trackPhotocardsCancelSave();
			saveMode = true;

			cancelBtn.setText(R.string.cancel);
			saveShareBtn.setText(R.string.save);

			saveShareBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);

			if(rotateBtn != null) {
				rotateBtn.setVisibility(View.VISIBLE);
			}
			closeBtn.setVisibility(View.VISIBLE);
			captureBtn.setVisibility(View.VISIBLE);
			frameContainer.setVisibility(View.VISIBLE);

			camMan.startPreview();

			// Clears the previous composite so the live preview shows through the mask again.
			if(resultContainer != null) {
				resultContainer.setImageDrawable(null);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_photocards_camera);
		init(); // the detail screen's listeners (BaseDetailActivity.onStart counts the likes)
		GATrackingHelper.trackScreen(GAScreen.PHOTOCARDS_CAMERA);

		frameContainer = new ImageView(PhotocardsCameraActivity.this);
		frameContainer.setDrawingCacheEnabled(true);
		frameContainer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		resultContainer = new ImageView(this);
		resultContainer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		surfaceView = new SurfaceView(PhotocardsCameraActivity.this);

		// The camera manager must exist before createButtons, which asks it which cameras are
		// present.
		CameraManager.init(this.getApplication());
        camMan = CameraManager.get();

		// The front camera is used only when there is no rear camera.
		if(!camMan.hasRearCamera() && camMan.hasFrontCamera()) {
            camMan.useFrontCamera();
		} else {
            camMan.useRearCamera();
		}

		shareClickListener = new OnShareClickListener(this, null, "photocard", GAScreen.PHOTOCARDS_CAMERA);

		mediaScannerConnection = new MediaScannerConnection(context, PhotocardsCameraActivity.this);

		createButtons();

		wrapper = findViewById(R.id.wrapper);
		wrapper.setBackgroundColor(getResources().getColor(R.color.black));
		findViewById(R.id.surface_frame).setBackgroundColor(getResources().getColor(R.color.black));

		progress = findViewById(R.id.progress_component_small);
		progressText = findViewById(R.id.progress_text);
		progressText.setText(R.string.loading_picture_frame);
		// Hidden until frameReady, so no capture can start before the overlay exists.
		buttonContainer.setVisibility(View.INVISIBLE);

		// Runs last so that getFrame, which needs the views found above, is triggered only after
		// layout.
		setViewTreeObserver();
	}

	@Override
	protected void onDestroy() {
		// Drops pending posts such as frameReady and uploadDone so they cannot touch views after
		// the activity is gone.
		this.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void getFrame() {
		progress.setVisibility(View.VISIBLE);
		frameUrl = extras.getString("url");

		surfaceWidth = Utils.getDeviceWidth();
		// The preview area is about 4:3 portrait; for example, a width of 1080 gives round(1436.4)
		// = 1436.
		surfaceHeight = Math.round(surfaceWidth * 1.33f);

		AsyncTask.THREAD_POOL_EXECUTOR.execute(loadPhotoCardRunnable);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void setViewTreeObserver() {
		final RelativeLayout surfaceFrame = findViewById(R.id.surface_frame);
		surfaceFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Unregistered right away so the frame is loaded only once, not on every later
				// layout.
				surfaceFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// Posted instead of called directly, so getFrame runs after the current layout
				// pass ends.
				handler.post(new Runnable() {
					@Override
					public void run() {
						getFrame();
					}
				});
			}
		});
    }

    private void createButtons() {
		buttonContainer = findViewById(R.id.button_container);
		buttonContainer.setBackgroundColor(getResources().getColor(R.color.black));

		closeBtn = buttonContainer.findViewById(R.id.close_button);
		closeBtn.setOnClickListener(closeClickListener);

		captureBtn = buttonContainer.findViewById(R.id.capture_btn);

		captureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GATrackingHelper.trackPhotocardsTakePhoto();
				camMan.takePicture(null, null, saveCallback);
			}
		});

        // The switch button exists only when both a front and a rear camera are present.
        if(camMan.hasFrontCamera() && camMan.hasRearCamera()) {
			rotateBtn = buttonContainer.findViewById(R.id.rotate_btn);
			rotateBtn.setVisibility(View.VISIBLE);

			rotateBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(camMan.usingFrontCamera()) {
                        camMan.useRearCamera();
					} else {
                        camMan.useFrontCamera();
					}

					// Opens the camera again through initCamera so the newly selected camera
					// drives the preview.
					initCamera();
				}
			});
        }

		cancelBtn = buttonContainer.findViewById(R.id.cancel_btn);
		cancelBtn.setText(R.string.cancel);
		cancelBtn.setOnClickListener(cancelClickListener);

		saveShareBtn = buttonContainer.findViewById(R.id.share_btn);
		saveShareBtn.setText(R.string.save);

		saveShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GATrackingHelper.trackPhotocardsSave();

				if(saveMode) {
					// Asks for storage permission first; the filter lets only a grant through, so
					// a denial starts no save.
					rxPermissions
							.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							.filter(aBoolean -> aBoolean)
							.subscribe(
									aBoolean -> new SaveToDiskTask().execute(),
									throwable -> L.e(TAG, throwable.getMessage())
							);
				} else {
					share();
				}
			}
		});

    }

	@Override
	public void onMediaScannerConnected() {
		// savedImageFilePath was set by SaveToDiskTask just before it called connect().
		mediaScannerConnection.scanFile(savedImageFilePath, null);
	}

	@Override
	public void onScanCompleted(final String path, final Uri uri) {
		// A null uri means the file was not indexed, so a failure toast is shown on the handler.
		mediaScannerConnection.disconnect();
		if(uri == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					savePicFailed();
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	private static void savePicFailed() {
		MoroToast.makeText(R.string.error_save_failed_sdcard, Toast.LENGTH_SHORT);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetch a reference to the preview surface holder
        surfaceHolder = surfaceView.getHolder();

		if(hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore surfaceCreated() won't be called, so init the camera
			// here.
			initCamera();

		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

    @Override
	protected void onPause() {
		super.onPause();
        // Releases the camera whenever the activity pauses; onResume or surfaceCreated opens it
        // again.
        camMan.stopPreview();
        camMan.closeDriver();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated from opening the camera twice.
		if(!hasSurface) {
			hasSurface = true;
            surfaceHolder = holder;
			initCamera();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {

	}

	/**
	 * A valid surface is assumed.
	 */
	private void initCamera() {
		try {
            // Opens the camera on the current holder, sizes the preview to the surface and starts
            // it. Any IOException or RuntimeException ends in a dialog that closes the activity.
            camMan.openDriver(surfaceHolder, true, false);

            camMan.setOptimalPreviewSize(surfaceWidth, surfaceHeight);

            camMan.startPreview();

		} catch(IOException ioe) {
			L.e(TAG, "", ioe);
			displayFrameworkBugMessage();
		} catch (RuntimeException e) {
			L.e(TAG, "Unexpected error initializating camera:", e);
			displayFrameworkBugMessage();
		}
	}

	private void displayFrameworkBugMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		// Both confirming and cancelling the dialog finish the activity, since no camera is
		// usable.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});
		builder.show();
	}

	private boolean isSharingEnabled() {
		return confMan.isSharingFeatureEnabled();
	}

	private void share() {
		// Does nothing when sharing is switched off in the configuration; otherwise it shares the
		// saved file path, which is null if nothing was saved.
		if(isSharingEnabled()) {
			shareClickListener.setShareValues(context.getString(R.string.photo), null, savedImageFilePath, null);
			shareClickListener.execute();
		}
	}

	private void uploadToGallery() {
		progressText.setText(R.string.uploading);
		progress.setVisibility(View.VISIBLE);

		// The gallery id comes from the same extras that supplied the frame url.
		final String id = extras.getString("id");
		final String url = confMan.getPhotocardsPostUrl(id);

		final Runnable r = new Runnable() {
	       @Override
		   public void run() {
				List<NameValuePair> postData = new ArrayList<NameValuePair>();
				// The post carries an empty body field plus the saved JPEG as the multipart part
				// named image.
				postData.add(new BasicNameValuePair("body", ""));

				MultipartPostRequest post = new MultipartPostRequest(url, postData, Uri.fromFile(new File(savedImageFilePath)), "image");
				post.upload();

				handler.post(uploadDone);
			}
		};

	   // Runs on its own named thread; the UI learns the upload finished through uploadDone.
	   ThreadFactory.newThread(r, Strings.build(new String[] {TAG, "->", "postPhoto photocards Runnable"})).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// showDialog caches each dialog it creates. The saving dialog is dropped with
		// removeDialog, so it is rebuilt each time.
		switch(id) {
		case DIALOG_POST_PHOTO:
			dialog = new AlertDialog.Builder(PhotocardsCameraActivity.this).setIcon(R.drawable.icon)
				.setTitle(R.string.post_to_gallery_title)
				.setMessage(getString(R.string.post_to_gallery_body))
				.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						uploadToGallery();
					}
				})
				.setNegativeButton(R.string.dont_post, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.create();
			return dialog;
		case DIALOG_SAVING:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.saving));
			return dialog;
		default:
			dialog = null;
		}

		return dialog;
	}
	
	@Override
	public String getController() {
		return null;
	}

	/**
	 * Writes combined to public DCIM storage in the background behind a progress dialog, then
	 * switches the screen to its done and share state.
	 */
	private class SaveToDiskTask extends AsyncTask<Void, Void, Void> {

		private boolean saveFailed;

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_SAVING);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				Thread.sleep(1000);
				boolean success = false;

				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				// File names are a timestamp down to the second.
				String fname = sdf.format(date);

				// Path layout: DCIM/<app name>/<timestamp>.jpg.
				final String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/" + ConfigManager.get().getAppName() + "/" + Strings.build(new String[] {fname, ".jpg"});

				if(Utils.ensureFileExists(filepath)) {
					File file = new File(filepath);
					OutputStream fout = new java.io.FileOutputStream(file);
					// JPEG at quality 70; compress returns false if the bitmap could not be
					// written.
					success = combined.compress(Bitmap.CompressFormat.JPEG, 70, fout);
					fout.flush();
					fout.close();

					if(success) {
						savedImageFilePath = file.getAbsolutePath();
						// Indexing continues in onMediaScannerConnected and onScanCompleted, which
						// report any failure themselves.
						mediaScannerConnection.connect();
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								savePicFailed();
							}
						});
					}
				} else {
					MoroToast.makeText(R.string.error_save_failed_sdcard, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				L.e(TAG, "", e);
				// Only an exception sets this flag; onPostExecute checks it.
				saveFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			removeDialog(DIALOG_SAVING);
			if(saveFailed) {
				savePicFailed();
				return;
			}
			// Reached whenever no exception was thrown; from here the button shares instead of
			// saving.
			saveMode = false;
			cancelBtn.setText(R.string.done);
			// After a save the left button reads done and closes the screen instead of returning
			// to capture.
			cancelBtn.setOnClickListener(closeClickListener);

			if(isSharingEnabled()) {
				saveShareBtn.setText(Strings.capitalize(getString(R.string.share)));

				// The post-to-gallery offer is shown unless the configured app id equals the
				// literal compared here.
				if(!ConfigHelper.get().getAppId().equals("APP_ID_PLACEHOLDER")) {
					showDialog(DIALOG_POST_PHOTO);
				}
			} else {
				// With sharing off, the button has no further use, so it is hidden.
				saveShareBtn.setVisibility(View.GONE);
			}
		}
	}
}
