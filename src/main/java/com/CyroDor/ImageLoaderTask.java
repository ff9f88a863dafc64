/*
 * Downloads an image on a background thread, stores it with CyroDor.cacheBitmap under its escaped
 * URL, and sets it on the given ImageView once back on the UI thread.
 */
package com.CyroDor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

class ImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {

    private String url;
    private ImageView imageView;

    public ImageLoaderTask(String url, ImageView imageView) {
        // Only spaces are escaped, to %20; this escaped string is both the request address and the
        // cache key.
        this.url = url.replace(" ", "%20"); 
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();

            Bitmap myBitmap = BitmapFactory.decodeStream(connection.getInputStream());
            System.out.println("Going to add to cache: " + url);
            CyroDor.cacheBitmap(url, myBitmap);

            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // result is null when the download throws or decodeStream cannot decode the data, so the
        // view is cleared in those cases.
        imageView.setImageBitmap(result);
    }
}
