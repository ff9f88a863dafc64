/*
 * Lists the albums that have at least one track and opens an album's detail screen on tap.
 * newInstance filters the album map against the track list and stores both in the arguments.
 * onAttach reads the album map back, and the inner adapter shows one row per album name in map
 * order. A tap packs the album's fields and its tracks into the intent extras that
 * AlbumDetailActivity reads.
 */
package com.zalralor.devpackage.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AlbumsListFragment extends Fragment {

    private static final String ALBUM_KEY = "album";
    private static final String ALBUM_DATA = "albumData";
    public static final String TRACKS_DATA = "tracksData";
    /**
     * Maps each album name to its row; the map's insertion order is the display order.
     */
    private LinkedHashMap<String, DataRow> albumData;

    public AlbumsListFragment() {
    }

    public static AlbumsListFragment newInstance(LinkedHashMap<String, DataRow> albumData, ArrayList<DataRow> tracksData) {
        AlbumsListFragment fragment = new AlbumsListFragment();
        Bundle args = new Bundle();
        
        // Example: albums A and B, with tracks whose album values are A, A, C and missing, give
        // the counts A=2 and B=0. C is not in the album map and the missing one is skipped, so
        // only A is kept.
        LinkedHashMap<String, DataRow> nonEmptyAlbumData = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> trackCountPerAlbum = new LinkedHashMap<>();
        
        // Every album starts at zero, so the get calls below never return null for a key of
        // albumData.
        for (String album : albumData.keySet()) {
        	trackCountPerAlbum.put(album,0);
		}
        
        // First, find out how many tracks per album
        for (DataRow track : tracksData) {
			if(track.getValue(ALBUM_KEY) == null) continue; // skip missing album in track
			if(albumData.containsKey(track.getValue(ALBUM_KEY))) {
				trackCountPerAlbum.put(track.getValue(ALBUM_KEY), trackCountPerAlbum.get(track.getValue(ALBUM_KEY)) + 1);
			}
		}
        // Keep only the albums that have track(s)
        for (String album : albumData.keySet()) {
			if( trackCountPerAlbum.get(album) > 0 ){
				nonEmptyAlbumData.put(album, albumData.get(album));
			}
		}
        
        // The full track list is stored, not only the tracks of kept albums, and each tap filters
        // it again.
        args.putSerializable(ALBUM_DATA, nonEmptyAlbumData);
        args.putSerializable(TRACKS_DATA, tracksData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            albumData = (LinkedHashMap<String, DataRow>) getArguments().get(ALBUM_DATA);
        } catch (ClassCastException e) {
            albumData = new LinkedHashMap<>((HashMap<String, DataRow>) getArguments().get(ALBUM_DATA));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_albums_list, container, false);
        recyclerView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        // Set the adapter
        setupRecyclerView(recyclerView);
        return recyclerView;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        ArrayList<String> albumNames = new ArrayList<>();
        // Row order follows the map's key order.
        albumNames.addAll(albumData.keySet());
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), albumNames));
    }
    
    /**
     * Scans the whole track list on each call; tracks without an album value never match.
     */
    private ArrayList<DataRow> getTracksByAlbumName(String name) {
    	ArrayList<DataRow> tracksData = (ArrayList<DataRow>) getArguments().get(TRACKS_DATA);
    	ArrayList<DataRow> trackPerAlbumName = new ArrayList<>();
    	for (DataRow dr : tracksData) {
			if(dr.getValue(ALBUM_KEY) != null && dr.getValue(ALBUM_KEY).equals(name)){
				trackPerAlbumName.add(dr);
			}
		}
    	return trackPerAlbumName;
    }


    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private List<String> mValues;
        private final TypedValue mTypedValue = new TypedValue();

        public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {
            // Resolves the theme's selectable background into mTypedValue when the adapter is
            // created.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mValues = items;
        }

        public String getValueAt(int position) {
            return mValues.get(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            ViewBuilder.listViewRow(holder.mView, -1);
            holder.mBoundString = mValues.get(position);
            holder.mTextView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
            holder.mTextView.setText(mValues.get(position));
            // The listener keeps the position from this bind and looks the album up by name in
            // albumData, so that name must still be a key there.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String albumName = mValues.get(position);
                    Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
                    // These extras match the keys AlbumDetailActivity reads: title, image_url,
                    // release_year, record_label, description, the K_7DIGITAL_URL key and
                    // tracksData.
                    intent.putExtra("guid", albumData.get(albumName).getValue("id"));
                    intent.putExtra("title", albumName);
                    intent.putExtra("mCategoryId", albumData.get(albumName).getValue("mCategoryId"));
                    intent.putExtra("image_url", albumData.get(albumName).getValue("image_url"));
                    intent.putExtra("release_year", albumData.get(albumName).getValue("release_year"));
                    intent.putExtra("record_label", albumData.get(albumName).getValue("record_label"));
                    intent.putExtra("description", albumData.get(albumName).getValue("description"));
                    intent.putExtra(getString(R.string.K_7DIGITAL_URL), albumData.get(albumName).getValue(getString(R.string.K_7DIGITAL_URL)));
                    intent.putExtra("tracksData", getTracksByAlbumName(albumName));
                    
                    startActivity(intent);
                }
            });
            // The cover is loaded from the same image_url that is passed to the detail screen.
            Glide.with(holder.mImageView.getContext())
                    .load(albumData.get(mValues.get(position)).getValue("image_url"))
                    .fitCenter()
                    .into(holder.mImageView);
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView mTextView;
            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.album_iv);
                mTextView = view.findViewById(R.id.album_tv);
            }

            @Override
            public String toString() {
                // The debug text appends the row's current label to the default holder
                // description.
                return super.toString() + " '" + mTextView.getText();
            }
        }
    }


}
