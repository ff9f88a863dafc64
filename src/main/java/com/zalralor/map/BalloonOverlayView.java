package com.zalralor.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.LoadPictureUseCase;
import com.zalralor.models.DataRow;

import io.reactivex.disposables.Disposable;

/**
 * The info window of a map marker: a picture beside a title and a text. The fan wall's map shows a comment in it
 * (its author's picture and nickname, its body); the picture is fetched once, then the window is drawn again.
 */
public class BalloonOverlayView extends LinearLayout {

	public static final String TAG = BalloonOverlayView.class.getName();

	protected final ImageView image;
	protected final TextView title;
	protected final TextView snippet;
	private Bitmap picture;
	private Disposable loading;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, 0, 0, balloonBottomOffset);
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image, new LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(size / 6, 0, 0, 0);
		title = new TextView(context);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		snippet = new TextView(context);
		snippet.setMaxLines(3);
		texts.addView(title);
		texts.addView(snippet);
		addView(texts);
	}

	/** shows the comment of the marker */
	public void setData(Marker marker, DataRow comment) {
		title.setText(comment.getValue(R.string.K_NICKNAME));
		snippet.setText(comment.getValue(R.string.K_BODY));
		loadPicture(marker, comment.getValue(R.string.K_PROFILE_IMAGE));
	}

	/** fetches the picture, then has the map draw the window again with it (a window is a snapshot) */
	protected void loadPicture(final Marker marker, String url) {
		if (picture != null) {
			image.setImageBitmap(picture);
			return;
		}
		if (Utils.isEmpty(url) || loading != null) {
			return;
		}
		loading = new LoadPictureUseCase().load(getContext(), url).subscribe(bitmap -> {
			picture = bitmap;
			image.setImageBitmap(bitmap);
			if (marker.isInfoWindowShown()) {
				marker.showInfoWindow();
			}
		}, error -> { });
	}
}
