/*
 * Loads a picture from a URL as a full-size Bitmap with Glide and wraps it in an RxJava Single.
 * The blocking load runs on the io scheduler and the result is delivered on the Android main
 * thread, so subscribers can update views directly.
 */
package com.zalralor.mediaplayer;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.zalralor.helpers.L;
import com.zalralor.map.LocationsBalloonOverlayView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class LoadPictureUseCase {

    public Single<Bitmap> load(Context context, String thumbUrl) {
        return Single.fromCallable(new CallableBitmap(context, thumbUrl))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static class CallableBitmap implements Callable<Bitmap> {

        private Context context;
        private String thumbUrl;

        public CallableBitmap(Context context, String thumbUrl) {
            this.context = context;
            this.thumbUrl = thumbUrl;
        }

        @Override
        public Bitmap call() {
            L.i(LocationsBalloonOverlayView.TAG, "thumbUrl " + thumbUrl);
            // The application context keeps the request independent of any activity; SIZE_ORIGINAL
            // asks for the image at its own dimensions.
            FutureTarget<Bitmap> futureTarget = Glide.with(context.getApplicationContext())
                    .load(thumbUrl)
                    .asBitmap()
                    .into(SIZE_ORIGINAL, SIZE_ORIGINAL);
            try {
                // Blocks the io thread until Glide finishes or fails.
                return futureTarget.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Releases the target whether the load succeeded or not.
                futureTarget.clear();
            }
            // Reached only after an exception; RxJava 2 does not accept null from fromCallable, so
            // the subscriber receives an error instead of a value.
            return null;
        }
    }
}
