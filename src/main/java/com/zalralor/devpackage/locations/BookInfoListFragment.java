/*
 * Shows one book's details as a single scrolling list: a header row with description, excerpt and
 * reviews sections built from the "extras" children of the DataRow passed in the arguments, then
 * one row per review, then an optional progress footer. onAttach reads the row, onCreateView
 * builds the list and adapter, and onActivityCreated calls getReviews, which either fetches review
 * data with this fragment as listener or posts dataReady straight away. Every success and error
 * callback ends by posting dataReady on the handler. dataReady swaps the fetched reviews into the
 * adapter and turns the footer off. The reviews list, the row and the adapter are shared by these
 * steps.
 */
package com.zalralor.devpackage.locations;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.BaseTextActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.items.BookInfoModel;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class BookInfoListFragment extends StatedFragment implements OnDataReadyListener, CatchMediaPlayer {

	public static final String TAG = LocationsInfoFragment.class.getName();
	public static final String DATA_ROW = "DATA_ROW";

	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * the fragment; every adapter update from a data callback goes through this handler.
	 */
	protected Handler handler = new Handler();

	private DataRow row;
    private SimpleStringRecyclerViewAdapter listAdapter;

    /**
     * Starts empty so the adapter has a list to show before any data arrives; dataReady replaces
     * the reference rather than adding to it.
     */
    private ArrayList<DataRow> reviews = new ArrayList<>();

	/**
	 * Posted after every outcome of getReviews, including errors and the no-extras case. Its
	 * enabled flag is switched on in onCreateView and off in onDestroyView.
	 */
	private DataReadyRunnable dataReady = new DataReadyRunnable() {

		@Override
		public void execute() {
			// The cast assumes the fetched result is a BookInfoModel. When it is null, the
			// previous reviews list is kept and only the footer is removed.
			BookInfoModel review = (BookInfoModel)data;
            if(review != null)
                reviews = review.getReviewsList();

            // Passing false removes the progress footer, so the count becomes reviews + 1; with 3
            // reviews the list shrinks from 5 rows to 4.
            listAdapter.setItems(reviews, false);
		}
	};

	/**
	 * The row travels as a Serializable argument that onAttach reads back, so a fragment built
	 * without this bundle fails in onAttach when getArguments returns null.
	 */
	public static BookInfoListFragment newInstance(DataRow row) {
		Bundle b = new Bundle();
		b.putSerializable(DATA_ROW, row);
		
		BookInfoListFragment friendsLists = new BookInfoListFragment();
		friendsLists.setArguments(b);

		return friendsLists;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        RecyclerView view = (RecyclerView)inflater.inflate(R.layout.fragment_albums_list, container, false);
        ViewBuilder.recyclerView(view);
        setupRecyclerView(view);
        // Paired with the disable in onDestroyView, so each newly created view turns the runnable
        // back on.
        dataReady.setEnabled(true);
        return view;
    }

	@Override
	public void onDestroyView() {
		dataReady.setEnabled(false);
		super.onDestroyView();
	}

    @Override
    public void catchUpMediaPlayer(Boolean isShown) {
        // Looks up root_view inside the activity content, then media_player inside it. If either
        // view is missing, it returns without changing anything.
        ViewGroup rootView = (ViewGroup) getActivity().findViewById(android.R.id.content).findViewById(R.id.root_view);
        if(rootView == null)
            return;

        MediaPlayerLayout mplrView = (MediaPlayerLayout) rootView.findViewById(R.id.media_player);
        if(mplrView == null)
            return;

        // Only margin-capable layout params are changed. The bottom margin becomes Utils.pix(50)
        // while the player is shown and Utils.pix(0) otherwise.
        ViewGroup.LayoutParams params = mplrView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams)
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, isShown ? Utils.pix(50) : Utils.pix(0));
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // The adapter starts with the empty reviews list and its footer flag true, so the first
        // layout has 0 + 2 = 2 rows: the header and the spinner.
        listAdapter = new SimpleStringRecyclerViewAdapter(reviews);
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView in the fragment lifecycle, so listAdapter already exists by the
        // time dataReady executes.
        getReviews();
    }

    private void getReviews() {
        // Finds the extras entry titled "Praise" and uses its "id" value to build the request URL
        // through ConfigManager. If there are no extras or no id, it posts dataReady with no new
        // data, which still hides the footer.
        if (!Utils.isEmpty(row.getChildren(R.string.K_EXTRAS))) {
            String url = getValueForExtraSection("Praise", "id", (ArrayList<DataRow>) row.getChildren(R.string.K_EXTRAS));
            if (!Utils.isEmpty(url)) {
                url = ConfigManager.get().getBookExtrasUrl(url);
                DataAccess.newInstance().getFreshData(url, "BookReviews", this);
            } else handler.post(dataReady);
        } else
            handler.post(dataReady);
    }

    @Override
    public void onDataReady(Object data) {
        // Only this single-argument success callback applies a result; the id and extra variants
        // below ignore theirs.
        dataReady.setData(data);
        handler.post(dataReady);
    }

    @Override
    public void onDataReady(Object data, String id) {
    }

    @Override
    public void onDataReady(Object data, String id, Object extra) {
    }

    @Override
    public void onDataError(Exception e) {
        // On failure, dataReady runs without new data so the progress footer does not stay on
        // screen.
        handler.post(dataReady);
    }

    @Override
    public void onDataError(Exception e, String id) {
        onDataError(e);
    }

    @Override
    public void onDataError(Exception e, String id, Object extra) {
        onDataError(e);
    }

    /**
     * Scans the list in order, skips entries with an empty K_TITLE, and returns the value under
     * type from the first entry whose title equals key. It returns null for a null list or when
     * nothing matches. Example: with [{title "Praise", id "42"}], key "Praise" and type "id" give
     * "42"; with two "Praise" entries, the first one wins.
     */
    public static String getValueForExtraSection(String key, String type, ArrayList<DataRow> row) {
        if(row == null)
            return null;

        for(DataRow r : row) {
            String title = r.getValue(R.string.K_TITLE);
            if(Utils.isEmpty(title))
                continue;

            if(title.equals(key))
                return r.getValue(type);
        }

        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here, before onCreateView and onActivityCreated, both of which use row.
        row  = (DataRow)getArguments().getSerializable(DATA_ROW);
    }

    /**
     * Position 0 is the header, positions 1..n are the reviews, and position n+1 is the progress
     * footer while showBottomProgress is true.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<DataRow> reviewsList;

        /**
         * Starts true so a spinner shows until setItems first runs.
         */
        private boolean showBottomProgress = true;

        private static final int TYPE_ITEM = 1;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_PROGRESS_FOOTER = 2;

        public SimpleStringRecyclerViewAdapter(List<DataRow> items) {
            this.reviewsList = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_review_item, parent, false);
                ViewBuilder.listViewRow(view, -1);
                return new VHItem(view);
            } else if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_info_header, parent, false);
                return new VHHeader(view);
            } else if (viewType == TYPE_PROGRESS_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_large_centered, parent, false);
                return new VHFooter(view);
            }

            // Reached only for a view type outside the three constants, which getItemViewType
            // never returns.
            throw new RuntimeException("Could not inflate layout");
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Footer holders need no binding, so only item and header holders are handled.
            if (holder instanceof VHItem) {
                final DataRow dataItem = getItem(position);

                final VHItem vhItem = (VHItem)holder;

                vhItem.mBoundString = dataItem.getValue("REVIEW_SOURCE_KEY");
                vhItem.mTextView.setText(dataItem.getValue("REVIEW_SOURCE_KEY"));

                // The listener is set again on every bind so a recycled holder opens the review it
                // currently shows. The review source becomes the "title" extra and the content
                // becomes the "data" extra.
                vhItem.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), BaseTextActivity.class);
                        i.putExtra("title", dataItem.getValue("REVIEW_SOURCE_KEY"));
                        i.putExtra("data", dataItem.getValue("REVIEW_CONTENT_KEY"));
                        startActivity(i);
                    }
                });
            } else if (holder instanceof VHHeader) {
                VHHeader vhHeader = (VHHeader)holder;

                // Without extras, the description and excerpt sections are hidden and the reviews
                // header shows only when reviews exist.
                if(Utils.isEmpty(row.getChildren(R.string.K_EXTRAS))) {
                    vhHeader.descriptionLayout.setVisibility(View.GONE);
                    vhHeader.excerptLayout.setVisibility(View.GONE);

                    if (Utils.isEmpty(reviewsList))
                        vhHeader.reviewsLayout.setVisibility(View.GONE);
                    else vhHeader.reviewsLayout.setVisibility(View.VISIBLE);
                } else {
                    ArrayList<DataRow> rows = (ArrayList<DataRow>) row.getChildren(R.string.K_EXTRAS);

                    String desc = getValueForExtraSection("Description", "body", rows);
                    String descImage = getValueForExtraSection("Description", "image", rows);

                    // There are four cases: neither text nor image hides the section; image only
                    // hides the text; text only hides the image; both show together.
                    if (Utils.isEmpty(desc) && Utils.isEmpty(descImage))
                        vhHeader.descriptionLayout.setVisibility(View.GONE);
                    else {
                        vhHeader.descriptionLayout.setVisibility(View.VISIBLE);
                        if (Utils.isEmpty(desc)) {
                            vhHeader.descriptionValue.setVisibility(View.GONE);
                            vhHeader.descriptionImage.setVisibility(View.VISIBLE);

                            Glide.with(vhHeader.descriptionImage.getContext())
                                    .load(descImage)
                                    .fitCenter()
                                    .into(vhHeader.descriptionImage);
                        } else if (Utils.isEmpty(descImage)) {
                            vhHeader.descriptionImage.setVisibility(View.GONE);
                            vhHeader.descriptionValue.setVisibility(View.VISIBLE);
                            vhHeader.descriptionValue.setText(desc);
                        } else {
                            vhHeader.descriptionValue.setVisibility(View.VISIBLE);
                            vhHeader.descriptionValue.setText(desc);

                            vhHeader.descriptionImage.setVisibility(View.VISIBLE);
                            Glide.with(vhHeader.descriptionImage.getContext())
                                    .load(descImage)
                                    .fitCenter()
                                    .into(vhHeader.descriptionImage);
                        }
                    }

                    String excerpt = getValueForExtraSection("Excerpt", "body", rows);

                    // The excerpt divider is hidden when the description section is gone, so no
                    // separator is drawn above the first visible section.
                    if (Utils.isEmpty(excerpt))
                        vhHeader.excerptLayout.setVisibility(View.GONE);
                    else {
                        vhHeader.excerptValue.setText(excerpt);
                        if (vhHeader.descriptionLayout.getVisibility() == View.GONE)
                            vhHeader.excerptDivider.setVisibility(View.GONE);
                    }

                    // With no reviews, the reviews header is hidden and the bottom spacer is shown
                    // instead. Otherwise the spacer is hidden, and the reviews divider is dropped
                    // when no section sits above it.
                    if (Utils.isEmpty(reviewsList)) {
                        vhHeader.reviewsLayout.setVisibility(View.GONE);
                        vhHeader.bottomSpaceLayout.setVisibility(View.VISIBLE);
                    } else {
                        vhHeader.reviewsLayout.setVisibility(View.VISIBLE);
                        vhHeader.bottomSpaceLayout.setVisibility(View.GONE);

                        if (vhHeader.descriptionLayout.getVisibility() == View.GONE && vhHeader.excerptLayout.getVisibility() == View.GONE)
                            vhHeader.reviewsDivider.setVisibility(View.GONE);
                    }
                }
            }
        }

        private DataRow getItem(int position) {
            // Subtracts 1 because the header occupies position 0, so position 1 maps to index 0.
            return reviewsList.get(position - 1);
        }

        @Override
        public int getItemCount() {
            // One extra row for the header and one for the footer: 3 reviews give 5 rows with the
            // footer and 4 without.
            return showBottomProgress ? reviewsList.size() + 2 : reviewsList.size() + 1;
        }

        /**
         * Keeps the given list reference instead of copying it, and rebinds every row.
         */
        public void setItems(List<DataRow> reviewsList, boolean showBottomProgress) {
            this.showBottomProgress = showBottomProgress;
            this.reviewsList = reviewsList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The header check comes first. With an empty list and the footer on, position 0 is
            // the header and position 1 is the footer.
            if (isPositionHeader(position))
                return TYPE_HEADER;

            if (isPositionFooter(position))
                return TYPE_PROGRESS_FOOTER;

            return TYPE_ITEM;
        }

        private boolean isPositionFooter(int position) {
            // When showBottomProgress is false, the count is size + 1, so this position is never
            // asked for.
            return position == reviewsList.size() + 1;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        public class VHItem extends RecyclerView.ViewHolder {

            public final View mView;
            public final TextView mTextView;
            public String mBoundString;

            public VHItem(View view) {
                super(view);
                mView = view;
                mTextView = (TextView) view.findViewById(R.id.review_source_tv);
                // The title colour is applied once when the holder is created, not on each bind.
                mTextView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mTextView.getText();
            }
        }

        public class VHFooter extends RecyclerView.ViewHolder {

            public final View mView;

            public VHFooter(View view) {
                super(view);
                mView = view;
            }
        }

        /**
         * Looks up each section's layout, label, value and divider once per holder and styles the
         * labels, two dividers and value texts through ViewBuilder, so binding only toggles
         * visibility and sets content.
         */
        class VHHeader extends RecyclerView.ViewHolder {

            public final TextView descriptionLabel;
            public final TextView descriptionValue;
            public final ImageView descriptionImage;
            public final LinearLayout descriptionLayout;

            public final TextView excerptLabel;
            public final TextView excerptValue;
            public final LinearLayout excerptLayout;

            public final TextView reviewsLabel;
            public final LinearLayout reviewsLayout;

            public final View mView;

            public final LinearLayout bottomSpaceLayout;

            public final ImageView descriptionDivider;
            public final ImageView excerptDivider;
            public final ImageView reviewsDivider;

            public VHHeader(View view) {
                super(view);
                mView = view;

                descriptionLayout = (LinearLayout)view.findViewById(R.id.description_layout);
                descriptionLabel = (TextView)view.findViewById(R.id.description_label);
                descriptionDivider = (ImageView)view.findViewById(R.id.description_divider);
                descriptionValue = (TextView)view.findViewById(R.id.description_value);
                descriptionImage = (ImageView)view.findViewById(R.id.description_image);

                excerptLayout = (LinearLayout)view.findViewById(R.id.excerpt_layout);
                excerptLabel = (TextView)view.findViewById(R.id.excerpt_label);
                excerptDivider = (ImageView)view.findViewById(R.id.excerpt_divider);
                excerptValue = (TextView)view.findViewById(R.id.excerpt_value);

                reviewsLayout = (LinearLayout)view.findViewById(R.id.reviews_layout);
                reviewsLabel = (TextView)view.findViewById(R.id.reviews_label);
                reviewsDivider = (ImageView)view.findViewById(R.id.reviews_divider);

                bottomSpaceLayout = (LinearLayout)view.findViewById(R.id.bottom_space);

                ViewBuilder.sectionText(descriptionLabel);
                ViewBuilder.sectionText(excerptLabel);
                ViewBuilder.sectionText(reviewsLabel);

                ViewBuilder.sectionDelimiter(excerptDivider);
                ViewBuilder.sectionDelimiter(reviewsDivider);

                ViewBuilder.sectionContentText(descriptionValue);
                ViewBuilder.sectionContentText(excerptValue);
            }
        }
    }
}
