/*
 * Fills the top-users list rows: each row shows a 1-based rank, the nickname, a circular avatar
 * loaded with Glide and the point total. Rows are recycled through a ViewHolder kept in the view's
 * tag. A circular error image is built once in the constructor and reused for every failed avatar
 * load. Tapping a row opens the user's profile only when the network is up, passing the row's
 * device id as the user id.
 */
package com.zalralor.devpackage.topusers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.UserProfileActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

public class TopUsersListAdapter extends AbstractListAdapter {
	public static final String TAG = TopUsersListAdapter.class.getName();
	
	private final Drawable errorDrawable;
		
	public TopUsersListAdapter(Activity activity) {
		super(activity);
		
		// The cast requires the chosen placeholder to be a bitmap drawable; any other drawable
		// type makes the constructor throw ClassCastException.
		BitmapDrawable errDrawable = (BitmapDrawable) getErrorDrawable(activity);
		Bitmap bitmap = errDrawable.getBitmap();
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
        roundedDrawable.setCircular(true);
		this.errorDrawable = roundedDrawable;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView){
			convertView = mInflater.inflate(R.layout.top_users_item_row, parent, false);
			final ViewHolder holder = new ViewHolder();
			holder.nickname = convertView.findViewById(R.id.nickname);
			holder.position = convertView.findViewById(R.id.position);
			holder.total = convertView.findViewById(R.id.total);
			holder.avatar = convertView.findViewById(R.id.avatar);
			
			convertView.setTag(holder);
		}
		
		final DataRow dataRow = items.get(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		// Rank comes from the list position, so position 0 shows "1".
		ViewBuilder.rowNumberText(holder.position, String.valueOf(position + 1));
		String profileImage = dataRow.getValue(R.string.K_PROFILE_IMAGE);
		
		// Cancels any load still pending for a recycled row, so an earlier user's avatar cannot
		// land in this row.
		Glide.clear(holder.avatar);
		Glide.with(activity)
			 .load(profileImage)
			 .asBitmap()
			 .centerCrop()
			 .diskCacheStrategy(DiskCacheStrategy.RESULT)
			 .error(errorDrawable)
			 .into(new BitmapImageViewTarget(holder.avatar) {
                 @Override
                 protected void setResource(Bitmap resource) {
                     RoundedBitmapDrawable roundedDrawable =
                             RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                     roundedDrawable.setCircular(true);
                     holder.avatar.setImageDrawable(roundedDrawable);
              }
         });
		
		
		ViewBuilder.contentTitleText(holder.nickname, dataRow.getValue(R.string.K_NICKNAME));
		
		// Joins the total, a space and the localized points label, so a total of "120" reads "120
		// " followed by that label.
		final String pBlock = Strings.build(
				dataRow.getValue(R.string.K_TOTAL),
				" ",
				activity.getString(R.string.points)				
		);
		
		ViewBuilder.subtitleText(holder.total, pBlock);
		return ViewBuilder.listViewRow(convertView, position);
	}
	
	private Drawable getErrorDrawable(Activity activity) {
		Drawable errorDrawable;
		String appId = ConfigManager.get().getAppId();
		// This one app id uses the rounded app icon; every other app uses the shared placeholder.
		if ("416".equals(appId)) {
			errorDrawable = activity.getResources().getDrawable(R.drawable.icon_rounded);
		} else {
			int id = Utils.getPlaceholderId();
			errorDrawable = activity.getResources().getDrawable(id);
		}
		return errorDrawable;
	}
	
	private class ViewHolder {
		TextView nickname;
		TextView position;
		TextView total;
		ImageView avatar;
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (Utils.isNetworkUp()) {
			showProfile(position);
		} else {
			// Offline taps only show a short toast, and no profile opens.
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
		}
	}
	
	private void showProfile(int position) {
		DataRow dataRow = items.get(position);

		Intent intent = new Intent(App.get(), UserProfileActivity.class);
		// The profile screen receives the row's device id under the "userId" key.
		intent.putExtra("userId", dataRow.getValue(R.string.K_DEVICE_ID));
		activity.startActivity(intent);
	}

}
