/*
 * Lists a fixed set of track rows, lets the user stream them from each row's status button, and
 * sends locked rows to an unlock screen. newInstance stores the tracks in the arguments, onAttach
 * reads them back, and onCreateView builds the RecyclerView and the inner adapter over that same
 * list. The adapter decides each row's lock state through a ContentManager and its icon through a
 * MediaPlayerHelper. The fragment observes the player while resumed, so state changes rebind every
 * row. An unlock screen started from the adapter reports back through onActivityResult, which
 * clears the selected row's lock fields.
 */
package com.zalralor.devpackage.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.L;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.IMediaPlayerObserver;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.List;

public class TracksFragment extends StatedFragment implements IMediaPlayerObserver, CatchMediaPlayer {

	public static final String TAG = TracksFragment.class.getName();

	public static final String TRACKS_KEY = "tracks";

	private MediaPlayerHelper mediaPlayerHelper;
	private TracksAdapter adapter;
	private ArrayList<DataRow> items = new ArrayList<> ();
	/**
	 * Row whose unlock screen was opened last; onActivityResult updates it.
	 */
	private DataRow selectedItem;
	/**
	 * Answers the stored lock state for hidden rows in getState.
	 */
	private ContentManager lockedMan = ContentManager.newInstance();

	/**
	 * The list must be serializable because it travels in the arguments Bundle; onAttach reads it
	 * back under this same key.
	 */
	public static TracksFragment newInstance(ArrayList<DataRow> tracks) {
		TracksFragment itemFragment = new TracksFragment();

		Bundle args = new Bundle();
		args.putSerializable(TRACKS_KEY, tracks);

		itemFragment.setArguments(args);
		return itemFragment;
	}

	@Override
	public void catchUpMediaPlayer(Boolean isVisible) {
		View contentView = getActivity().findViewById(
				android.R.id.content);
		ViewGroup mRootView = (ViewGroup) contentView.findViewById(R.id.root_view);
		if (mRootView == null)
			return;
		MediaPlayerLayout mMediaLayer = (MediaPlayerLayout) mRootView.findViewById(R.id.media_player);
		if (mMediaLayer == null)
			return;
		ViewGroup.LayoutParams mLp = mMediaLayer.getLayoutParams();
		if (mLp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) mLp).setMargins(0, 0, 0, isVisible ? Utils.pix(50):Utils.pix(0));
			L.e("ViewGroup.MarginLayoutParams ", "50 " +isVisible);

		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Requires the fragment to be made through newInstance; the adapter built later shares
		// this list object.
		items = (ArrayList<DataRow>) getArguments().get(TRACKS_KEY);
		// This helper is used only for observer registration; the adapter builds its own helper
		// for play state and commands.
		mediaPlayerHelper = new MediaPlayerHelper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is cast straight to RecyclerView, so the layout must have one as its
		// root.
		RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_albums_list, container, false);

		view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		setupRecyclerView(view);
		return view;
	}

	private void setupRecyclerView(RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		adapter = new TracksAdapter(getActivity(), items);
		recyclerView.setAdapter(adapter);
	}

	public class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.ViewHolder> {

		/**
		 * Filled with the theme's selectable background attribute in the constructor.
		 */
		private final TypedValue mTypedValue = new TypedValue();
		private ArrayList<DataRow> mValues;
		private MediaPlayerHelper mediaPlayerHelper;

		public TracksAdapter(Context context, ArrayList<DataRow> items) {
			context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
			mValues = items;
			mediaPlayerHelper = new MediaPlayerHelper();
		}

		// Get value at position
		public String getValueAt(int position) {
			return mValues.get(position).getValue(MusicModel.TITLE);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.music_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			ViewBuilder.listViewRow(holder.mView, -1);
			holder.mTextView.setText(getValueAt(position));
			
			final DataRow item = mValues.get(position);
			
			// Open Music Detail View
			holder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLocked(item))
						handleLockedItem(item);
					else
						openMusicDetail(item);
				}
			});

			// Control Streaming
			// Get the currently playing item (via its guid)
			final DataRow currentPlayingItem = mediaPlayerHelper.getCurrentPlayingItem();
			String currentPlayingItem_guid = currentPlayingItem != null ?
					currentPlayingItem.getValue(MusicModel.GUID) :
						"";
			// Whether this item has the same guid as the currently streaming/paused item
			final boolean isSameGuid = item.getValue(MusicModel.GUID).equals(currentPlayingItem_guid);
			if(isLocked(item)){
				holder.mStatusTV.setText(R.string.ic_locked);
				holder.mStatusTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));

			} else {
				holder.mStatusTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
				boolean isPlayingStream = mediaPlayerHelper.isPlaying();
				if(isSameGuid && isPlayingStream){
					holder.mStatusTV.setText(R.string.ic_pause);
				} else {
					holder.mStatusTV.setText(R.string.ic_play);
				}
			}

			holder.mStatusLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isLocked(item)){
						handleLockedItem(item);
					} else {
						// Toggle Pause
						String currentPlayingItem_guid = currentPlayingItem != null ?
								currentPlayingItem.getValue(MusicModel.GUID) :
									"";
						// Tapping the row that is already loaded toggles pause and play; any other
						// row starts a new queue from its position.
						if(item.getValue(MusicModel.GUID).equals(currentPlayingItem_guid)){
							mediaPlayerHelper.togglePlay();
						} else {
							playStream(position);
						}

						// Update UI
						notifyDataSetChanged();

					}

				}
			});
		}

		/**
		 * Queues the tapped row and every later unlocked row in list order, skipping locked ones.
		 * With five rows, tapping position 2 while row 3 is locked queues rows 2 and 4. Tracking
		 * is sent only when a queue is started.
		 */
		private void playStream(int pos){
			List<DataRow> musicData = new ArrayList<DataRow>();
			for(int i = pos; i < mValues.size(); i++) {
				if(!isLocked(mValues.get(i)))
					musicData.add(mValues.get(i));
			}
			if(musicData.size()>0) {
				mediaPlayerHelper.startStreamingList(musicData);
				GATrackingHelper.trackPlayTrack();
			}
		}

		/**
		 * A row counts as locked only when its stored state is 1 and its unlock method is "share"
		 * or "e4m"; any other method or state leaves it playable.
		 */
		public boolean isLocked (DataRow dataRow) {
			return getState(dataRow) == 1 &&
					("share".equals(dataRow.getValue(MusicModel.UNLOCK_METHOD)) ||
							"e4m".equals(dataRow.getValue(MusicModel.UNLOCK_METHOD)));
		}

		private void handleLockedItem (DataRow dataRow) {
			// Remembered so onActivityResult can update this row.
			selectedItem = dataRow;
			String unlockMethod = dataRow.getValue("unlock_method");
			// An empty unlock method falls back to "qr".
			String unlockType   = Utils.isEmpty(unlockMethod)? "qr" : unlockMethod;

			Intent unlockIntent = new Intent(getActivity(), ContentUnlockActivity.class);
			populateIntent(unlockIntent, dataRow, unlockType);
			unlockIntent.putExtra("dataRow", dataRow);
			// The result comes back to the fragment's onActivityResult, which does not check this
			// request code.
			startActivityForResult(unlockIntent, 214);
		}

		private void populateIntent (Intent unlockIntent, DataRow dataRow, String unlockType) {
			unlockIntent.putExtra("guid", dataRow.getValue("guid"));
			unlockIntent.putExtra("title", dataRow.getValue("title"));
			unlockIntent.putExtra("subtitle", dataRow.getValue("album"));
			unlockIntent.putExtra("description", dataRow.getValue("artist"));
			unlockIntent.putExtra("image", UrlUtils.getListImageUrl(dataRow));
			unlockIntent.putExtra("groupId", dataRow.getValue("unlock_group_id"));
			unlockIntent.putExtra("section", AppSections.MUSIC);
			unlockIntent.putExtra("lockType", unlockType);
		}

		/**
		 * Returns the lock state of the item, 0 when the item is not hidden.
		**/
		private int getState (DataRow menuItem) {
			String guid = menuItem.getValue("guid");
			// A non-numeric guid is looked up as "0": hidden "1" with guid "abc" queries the
			// manager with guid "0".
			if (!Utils.isNumeric(guid))
				guid = "0";

			String hidden = menuItem.getValue("hidden");

			// Rows not marked hidden skip the manager and count as unlocked.
			if (Utils.isEmpty(hidden) || "0".equals(hidden))
				return 0;

			return lockedMan.getItemState(guid, menuItem.getValue("unlock_group_id"), AppSections.MUSIC, hidden);
		}

		private void openMusicDetail(DataRow dataRow) {
			Intent intent = new Intent(App.get(), MusicDetailActivity.class);
			intent.putExtra("guid", dataRow.getValue("guid"));
			intent.putExtra("artist", dataRow.getValue("artist"));
			// The extra key is the resolved text of the string resource, the same text used to
			// read the row's value.
			intent.putExtra(getString(MusicModel.SEVEN_DIGITAL_URL), dataRow.getValue(getString(MusicModel.SEVEN_DIGITAL_URL)));
			startActivity(intent);
		}

		@Override
		public int getItemCount() {
			return mValues.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public final View mView;
			public final TextView mTextView;
			public final TextView mStatusTV;
			public final LinearLayout mStatusLayout;

			public ViewHolder(View view) {
				super(view);
				mView = view;
				mTextView = (TextView) view.findViewById(R.id.album_tv);
				mStatusTV = (TextView) view.findViewById(R.id.status_tv);
				// The status text holds icon glyphs, so it needs the icon typeface.
				mStatusTV.setTypeface(FontIcon.iconTypeface);
				mStatusLayout = (LinearLayout) view.findViewById(R.id.status_layout);

				// Theme
				mTextView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
			}

			@Override
			public String toString() {
				return super.toString() + " '" + mTextView.getText();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering while resumed and rebinding at once lets the icons catch up with playback
		// changes made while the fragment was paused.
		mediaPlayerHelper.registerObserver(this);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistered so no player callbacks reach a paused fragment.
		mediaPlayerHelper.unRegisterObserver(this);
	}

	@Override
	public void handleStateChanged(MediaPlayerStates state) {
		// Every player state change rebinds all rows, so play, pause and lock icons match the
		// player.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleStateChanged() {

	}

	@Override
	public void handleNetworkStateChanged(boolean isConnected) {

	}

	@Override
	public void handleProgressChanged(int progress, String currentTime) {

	}

	@Override
	public void onDestroy() {
		// The observer was already removed in onPause before these references are dropped.
		mediaPlayerHelper = null;
		adapter = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent intent) {
		// Any request code is accepted. Only result codes 130 and 200 clear the lock fields, and
		// only for the row opened last through handleLockedItem.
		if (resultCode == 130 || resultCode == 200) {
			if (selectedItem != null) {
				selectedItem.setValue("lockType", null);
				selectedItem.setValue("unlock_method", "");
				adapter.notifyDataSetChanged();//refresh the unlocked item
			}
		}
	}


}
