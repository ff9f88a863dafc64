/*
 * Feeds the photocards grid. Each cell is a square sized from the device width, and each preview
 * is loaded at a size that keeps the card's aspect ratio inside that square. setItems swaps the
 * list and preloads up to six previews on a background pool. It then posts allImagesReady to the
 * main thread, which refreshes the grid and runs the caller's callback.
 */
package com.zalralor.devpackage.photos;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.PhotocardHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class PhotocardsGridAdapter extends BaseAdapter {

	/**
	 * PHOTOS_GRID_COL is the column count the fragment applies to its GridView.
	 */
	public static final int PHOTOS_GRID_COL = 2;
	public static final int PHOTOS_GRID_COL_HOR = 3;

	public static final String TAG = PhotocardsGridAdapter.class.getName();

	/**
	 * Marked volatile because the background preload task reads this list while the UI thread
	 * replaces it in setItems.
	 */
	private volatile List<DataRow> photos = new ArrayList<>();
    private Context context;
    private Runnable cacheCallback;
    // handler for adding images to grid
    private Handler handler = new Handler(Looper.getMainLooper());

    private LayoutInflater inflater;
    private final int cellSize;
    private final int displayWidth = Utils.getDeviceWidth();

    public PhotocardsGridAdapter(Context context, Runnable cacheCallback) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.cacheCallback = cacheCallback;

        cellSize = getCellSize();
    }

	@Override
	public int getCount() {
		return (photos != null) ? photos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (photos != null && position < photos.size()) ? photos.get(position) : null;
    }

	/**
	 * Positions at or beyond getCount give null.
	 */
	public String getImageUrl(int position) {
        if( position < getCount())
            return photos.get(position)
                    .getChild(R.string.K_IMAGE)
                    .getChild(R.string.K_URLS)
                    .getValue(R.string.K_ONE_X);
        return null;
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

        // no photos found, just show text
        if (photos.isEmpty()) {
            return new TextView(context);
        }

		// A recycled TextView lacks the ViewHolder tag, so it is replaced by a freshly inflated
		// cell rather than reused.
		if (view == null || view instanceof TextView) {
			view = inflater.inflate(R.layout.grid_photos, parent, false);

			ImageView v = (ImageView) view.findViewById(R.id.category_image);
			ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = cellSize;
            params.height = cellSize;
            v.setLayoutParams(params);

            view.setTag(new ViewHolder(v));
		}

		ViewHolder holder = (ViewHolder) view.getTag();
        Point adjustedSize = getAdjustedImageSize(position);

        // Clearing cancels any pending load on a recycled image view, so an older card's preview
        // cannot land in it after the new one.
        Glide.clear(holder.image);
        PhotocardHelper.loadPhotocardPreview(getImageUrl(position), adjustedSize.x, adjustedSize.y, holder.image);

		return view;
    }

	private class ViewHolder {
        ImageView image;

        public ViewHolder(ImageView image) {
            this.image = image;
        }
    }

    /**
     * Integer arithmetic: a 1080-pixel-wide display gives (1080 - 20) / 2 = 530.
     */
    private int getCellSize() {
        return ((displayWidth - (20)) / 2);
    }

    /**
     * The longer side is fitted to cellSize. With cell 530, a 800x1200 card is tall, with ratio
     * 0.667, giving 353x530. A 1200x800 card gives 530x353, and a square card counts as tall and
     * gives 530x530. Non-numeric width or height makes Integer.valueOf throw.
     */
    private Point getAdjustedImageSize(int position) {
        DataRow imageDimensions = photos.get(position).getChild(R.string.K_IMAGE);

        int imageWidth = Integer.valueOf(imageDimensions.getValue(R.string.K_WIDTH));
        int imageHeight =  Integer.valueOf(imageDimensions.getValue(R.string.K_HEIGHT));

        float aspectRatio = (float)imageWidth/(float) imageHeight;
        boolean isTall = imageHeight >= imageWidth;

        int newWidth;
        int newHeight;

        if (isTall) {
            newHeight = cellSize;
            newWidth = Math.round(newHeight * aspectRatio);
        } else {
            newWidth = cellSize;
            newHeight = Math.round(newWidth / aspectRatio);
        }

        return new Point(newWidth, newHeight);
    }

    /**
     * Posted once the preload loop finishes, so the grid redraws only after the first previews are
     * cached.
     */
    private Runnable allImagesReady = new Runnable() {
        public void run() {
            notifyDataSetChanged();
            if(cacheCallback != null)
                cacheCallback.run();
        }
    };

    /**
     * The list swaps at once, but notifyDataSetChanged comes only from allImagesReady.
     * preLoadAmount caps at six: 4 cards preload 4, 10 cards preload 6.
     */
    public void setItems(final List<DataRow> items) {
        photos = items;

        final int preLoadAmount = Math.min(items.size(), 6);

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                // cache the first six images for instant display when they move to the screen
                for(int i=0; i < preLoadAmount; i++) {
                    Point newSize = getAdjustedImageSize(i);
                    PhotocardHelper.loadPhotocardPreview(getImageUrl(i), newSize.x, newSize.y);
                }

                // tell the handler we are ready for all the images to show on screen now
                handler.post(allImagesReady);

            }
        });

	}
}
