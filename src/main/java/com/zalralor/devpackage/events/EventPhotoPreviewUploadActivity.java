/*
 * Shows a photo passed in as a URI string extra, lets the user type a caption, and uploads both to
 * a URL built from the "id" extra. onCreate reads the extras, builds a top bar with cancel and
 * upload buttons, and starts an asynchronous Glide load that sizes the image view to the screen
 * space left over. Tapping upload runs a background task behind a non-cancelable progress dialog.
 * On failure it shows an error toast and stays open; on success it returns RESULT_OK and finishes.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.ViewBuilder;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class EventPhotoPreviewUploadActivity extends FragmentActivity {

    private LinearLayout topLayout;
    private ImageView imageView;
    private EditText captionTxt;

    public static final String TAG = EventPhotoPreviewUploadActivity.class.getName();
    /**
     * Parsed with Uri.parse twice: once for the Glide preview and once for the multipart upload.
     */
    private String imageUri;
    private static final int DIALOG_UPLOADING = 1;

    /**
     * Read from the "id" extra and used only to build the upload URL.
     */
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.zalralor.devpackage.R.layout.activity_photo_preview_upload);

        ((ScrollView) findViewById(com.zalralor.devpackage.R.id.scroll)).setEnabled(false);

        captionTxt = findViewById(com.zalralor.devpackage.R.id.caption);
        imageView = findViewById(com.zalralor.devpackage.R.id.photo);

        // Both extras are read from the launching intent's bundle, so the caller must supply "id"
        // and "imageUri".
        id = getIntent().getExtras().getString("id");

        imageUri = getIntent().getExtras().getString("imageUri");

        topLayout = findViewById(com.zalralor.devpackage.R.id.top_layout);
        ViewBuilder.topLayoutStyle(topLayout);

        View b = ViewBuilder.addLeftButtonToTopLayout(topLayout, com.zalralor.devpackage.R.string.cancel);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        b = ViewBuilder.addRightButtonToTopLayout(topLayout, com.zalralor.devpackage.R.string.upload_photo);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap starts a fresh UploadPhotoTask.
                new UploadPhotoTask().execute();
            }
        });

        View layout = findViewById(com.zalralor.devpackage.R.id.image_layout);
        ViewBuilder.backgroundStyle(layout);

        layout = findViewById(com.zalralor.devpackage.R.id.caption_layout);
        View divider = findViewById(com.zalralor.devpackage.R.id.divider);
        // This is the same caption view as captionTxt, looked up again for styling.
        EditText caption = findViewById(com.zalralor.devpackage.R.id.caption);
        ViewBuilder.bottomInputLayout(layout, divider, caption);

        // Runs after the top bar and caption layout exist, because the load callback subtracts
        // their heights when sizing the image.
        getBitmap();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_UPLOADING:
                ProgressDialog pDialog = new ProgressDialog(this);
                pDialog.setMessage(getResources().getString(com.zalralor.devpackage.R.string.uploading));
                pDialog.setIndeterminate(true);
                // With cancelling disabled, the dialog stays up until onPostExecute dismisses it.
                pDialog.setCancelable(false);
                dialog = pDialog;
                break;

            default:
                dialog = null;
        }
        return dialog;
    }


    private void getBitmap() {

        imageView.requestLayout();

        Glide.with(imageView.getContext())
                .load(Uri.parse(imageUri))
                .asBitmap()
                .fitCenter()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Uri, Bitmap>() {
                    // Returning false from both listener methods leaves Glide's default handling
                    // in place; on a failed load the target gets no bitmap, so the view stays
                    // empty.
                    @Override
                    public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                        // The view fills the display width, and its height is whatever remains
                        // below the status bar, caption area and top bar. For example, 1920 - 72 -
                        // 200 - 150 = 1498 px.
                        lp.width = getWindowManager().getDefaultDisplay().getWidth();
                        lp.height = getWindowManager().getDefaultDisplay().getHeight() - getStatusBarHeight(EventPhotoPreviewUploadActivity.this) - findViewById(com.zalralor.devpackage.R.id.caption_layout).getHeight() - topLayout.getHeight() ;
                        imageView.setLayoutParams(lp);

                        imageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * Uses the platform's status_bar_height dimension when it exists. Otherwise it estimates 25 dp
     * rounded up, e.g. at density 2.75: ceil(68.75) = 69 px.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return (int) Math.ceil(25 * resources.getDisplayMetrics().density);
    }

    /**
     * Its result is the ReturnCode from MultipartPostRequest.upload(), which is checked on the UI
     * thread.
     */
    private class UploadPhotoTask extends AsyncTask<Void, Void, MultipartPostRequest.ReturnCode> {
        private String captionText = "";

        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_UPLOADING);
            // The caption is captured on the UI thread here because doInBackground runs off the
            // main thread and must not touch the EditText.
            captionText = captionTxt.getText().toString();
        }

        @Override
        protected MultipartPostRequest.ReturnCode doInBackground(Void... params) {
            String url = ConfigManager.get().getToursGoingUploadPhotoUrl(id);
            ArrayList parameters = new ArrayList<>();
            // The caption travels as the "body" form field, and the image is attached under the
            // part name "image".
            parameters.add(new BasicNameValuePair("body", captionText));
            return new MultipartPostRequest(url, parameters, Uri.parse(imageUri), "image").upload();
        }

        @Override
        protected void onPostExecute(MultipartPostRequest.ReturnCode result) {
            dismissDialog(DIALOG_UPLOADING);
            // Any code other than uploadedSuccessfully is treated as failure; the activity stays
            // open so the user can retry.
            if (result != MultipartPostRequest.ReturnCode.uploadedSuccessfully) {
                MoroToast.makeText(com.zalralor.devpackage.R.string.error_try_again, Toast.LENGTH_SHORT);
                return;
            }
            MoroToast.makeText(com.zalralor.devpackage.R.string.image_uploaded_successfully, Toast.LENGTH_SHORT, com.zalralor.devpackage.R.drawable.ic_status_alert);
            // The launching intent is handed back unchanged as the result data.
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }

    }

}
