/*
 * Shows a list of polls split into active and previous sections with sticky headers, topped by an
 * image carousel of the polls that carry header images. onCreate sets up the flipper and the list,
 * then getPolls requests data with the activity as callback. onDataReady posts dataReady, which
 * refills the shared items map and the headers list, builds the carousel when there are headers,
 * and hands the map to PollsHeadersAdapter. The carousel rotates three CView instances: setFirst
 * loads the first header image and starts flipping, and each view flipping in advances the active
 * index and view and preloads the next image. Tapping a row or a carousel image opens
 * PollDetailActivity.
 */
package com.zalralor.devpackage.polls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PollsListActivity extends BaseActivity {

    public static final String TAG = PollsListActivity.class.getName();

    private PollsHeadersAdapter listAdapter;
    private RelativeLayout progress;
    private ViewFlipper flipper;
    /**
     * Three views rotate in the cycle 1, 2, 3, 1. activeImageView points at the one on screen:
     * setFirst sets it to imageView1, and setActiveImageView moves it along that cycle.
     */
    private CView imageView1;
    private CView imageView2;
    private CView imageView3;
    private CView activeImageView;
    /**
     * Index into headers of the row shown in activeImageView. It is reset to 0 on each data load
     * and wraps back to 0 after the last header.
     */
    private int activeDataRowIdx;
    /**
     * Rows with a header image, in model order, that feed the carousel.
     */
    private final List<DataRow> headers = new ArrayList<>();
    /**
     * True for one second after each onResume; while it is set, flips do not advance the carousel.
     */
    private boolean isResuming;
    private boolean initialized;
    /**
     * Becomes true only after the first carousel image has loaded and been laid out, so earlier
     * flip animations are ignored.
     */
    private boolean isFirstImageLoaded;

    /**
     * Maps section title to rows, with the active section first. The adapter holds this same map
     * instance, so it is cleared and refilled in place on each load.
     */
    protected LinkedHashMap<String, List<DataRow>> items = new LinkedHashMap<>();

    /** Data ready runnable. */
    private final DataReadyRunnable dataReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            PollsModel data = (PollsModel) this.data;

            // Clearing before putAll drops sections left from a previous load, such as before a
            // reload triggered from onActivityResult.
            items.clear();
            headers.clear();
            activeDataRowIdx = 0;
            // Groups rows by their past flag; PollsModel renames the groups to the localized
            // active and previous section titles.
            items.putAll(data.buildGroupedData(R.string.K_PAST));
            headers.addAll(data.getHeaders());
            // The carousel needs at least one header, because setFirst reads headers.get(0).
            if (!headers.isEmpty()) {
                initFlipper.run();
            }
            // setItems calls notifyDataSetChanged, which also invalidates the sticky header cache
            // through the observer registered in setupRecyclerView.
            listAdapter.setItems(items);
            progress.setVisibility(View.GONE);
            initialized = true;
        }
    };

    /** Error Runnable */
    private final StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            progress.setVisibility(View.GONE);
        }
    };

    private final Runnable initFlipper = new Runnable() {
        @Override
        public void run() {
            L.d(TAG, "init flipper");
            // Removing the old children first keeps a reload from stacking a second set of three
            // views in the flipper.
            flipper.removeAllViews();
            createImageViews();
        }
    };

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_polls_list);

        GATrackingHelper.trackScreen(GAScreen.POLLS);
        // Falls back to the generic polls title when the inherited title is empty.
        configToolBar(TextUtils.isEmpty(title) ? getString(R.string.polls) : title);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        Animation fadeIn = Anims.newFadeIn();
        fadeIn.setDetachWallpaper(true);
        flipper.setInAnimation(fadeIn);
        Animation fadeOut = Anims.newFadeOut();
        fadeOut.setDetachWallpaper(true);
        flipper.setOutAnimation(fadeOut);
        // The first child appears without a fade. Flipping waits for startFlipping in setFirst,
        // which runs once the first image has loaded, and after that a new child comes in every
        // 5000 ms.
        flipper.setAnimateFirstView(false);
        flipper.setAutoStart(false);
        flipper.setFlipInterval(5000);

        ((RecyclerView) findViewById(R.id.recycler_view)).setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

        setupRecyclerView();
        getPolls();
    }

    public void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ViewBuilder.backgroundStyle(recyclerView);
        recyclerView.setAdapter(listAdapter = new PollsHeadersAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(listAdapter);
        recyclerView.addItemDecoration(headersDecor);
        // The decoration caches sticky headers, so every full data change must invalidate them, or
        // stale section labels would stay drawn.
        listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
    }

    /**
     * Gets the polls.
     */
    private void getPolls() {
        progress.setVisibility(View.VISIBLE);
        // The URL depends on the inherited categoryId, and the activity itself receives the result
        // through onDataReady or onDataError.
        serviceUrl = confMan.getPollsUrl(categoryId);
        DataAccess.newInstance().getData(serviceUrl, AppSections.POLLS, this);
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent output) {
        // Reloads the list only when the returned result code equals 131; any other result leaves
        // the list as it is.
        if (resultCode == 131) {
            getPolls();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDataError(Exception e) {
        // Posting through the handler runs the UI update on the handler's thread rather than on
        // the thread delivering the callback.
        handler.post(error);
    }

    /** {@inheritDoc} */
    @Override
    public void onDataReady(Object data) {
        // The payload is stored on the runnable first, so that execute can read it back as
        // this.data.
        dataReady.setData(data);
        handler.post(dataReady);
    }

    /**
     * View detail.
     *
     * @param row the row
     */
    private void viewDetail(DataRow row) {
        // Passes the row's id, type and title as extras; the result comes back through
        // onActivityResult.
        Intent intent = new Intent(context, PollDetailActivity.class);
        intent.putExtra("guid", row.getValue(R.string.K_ID));
        intent.putExtra("type", row.getValue(R.string.K_TYPE));
        intent.putExtra("title", row.getValue(R.string.K_TITLE));
        startActivityForResult(intent, 213);
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        isResuming = true;
        // Clears the flag after 1000 ms, so flip animations that start in that window after
        // returning to the screen do not move the carousel.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isResuming = false;
            }
        }, 1000);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        dataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    /**
     * Each view gets a provisional height from Utils.getPreviewAvatarHeight(.27f); setFirst later
     * replaces it with the first image's scaled height.
     */
    private void createImageViews() {
        imageView1 = new CView(this);
        int height = Utils.getPreviewAvatarHeight(.27f);
        flipper.addView(imageView1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        imageView2 = new CView(this);
        flipper.addView(imageView2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        imageView3 = new CView(this);
        flipper.addView(imageView3, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

        setFirst();
    }

    private void setFirst() {
        // Precondition: headers is not empty, which dataReady checks before running initFlipper.
        final DataRow row = headers.get(0);
        final String url = getHeaderImage(row);

        // Here the flipper becomes visible only when a URL exists; onResourceReady also makes it
        // visible once a bitmap arrives.
        if (!TextUtils.isEmpty(url)) {
            flipper.setVisibility(View.VISIBLE);
        }
        activeImageView = imageView1;
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDetail(row);
            }
        });
        // The listener sizes and starts the carousel, while the SimpleTarget draws the bitmap into
        // imageView1.
        Glide.with(imageView1.getContext()).load(url)
                .asBitmap()
                .centerCrop().error(Utils.getPlaceholderId())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its normal failure handling,
                        // such as showing the error placeholder.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource1, String model, Target<Bitmap> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        flipper.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams flipperLp = flipper.getLayoutParams();
                        flipperLp.width = Utils.getDeviceWidth();
                        // Scales the image to the device width while keeping its aspect ratio. For
                        // an 800 by 400 bitmap on a 1080 pixel wide device, the height is 400 *
                        // 1080 / 800 = 540. Multiplying before dividing keeps integer precision.
                        flipperLp.height = resource1.getHeight() * Utils.getDeviceWidth() / resource1.getWidth();
                        flipper.setLayoutParams(flipperLp);

                        ViewGroup.LayoutParams rawsLp = activeImageView.getLayoutParams();
                        rawsLp.width = flipperLp.width;
                        rawsLp.height = flipperLp.height;

                        // All three views share this one LayoutParams object, so every slide has
                        // the flipper's size.
                        imageView1.setLayoutParams(rawsLp);
                        imageView2.setLayoutParams(rawsLp);
                        imageView3.setLayoutParams(rawsLp);

                        flipper.startFlipping();
                        // Preloads the second header into imageView2 right away, so it is ready
                        // for the first flip. With a single header, getNextIndex returns 0 and the
                        // same row is loaded again.
                        prepareNextView(headers.get(getNextIndex()));

                        // isFirstImageLoaded is set only after imageView1 has been laid out with
                        // its new size, and then one message later through a posted runnable. This
                        // keeps animation callbacks during this layout pass from counting as
                        // flips.
                        imageView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                imageView1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isFirstImageLoaded = true;
                                    }
                                });
                            }
                        });

                        // Returning false lets Glide also deliver the bitmap to the SimpleTarget
                        // below.
                        return false;
                    }
                }).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                imageView1.setImageBitmap(resource);
            }
        });
    }

    /**
     * Picks the view after activeImageView in the 1, 2, 3 cycle; activeImageView must be one of
     * the three, as setFirst ensures.
     */
    private void prepareNextView(final DataRow row) {
        CView nextView = null;
        if (activeImageView == imageView1) {
            nextView = imageView2;
        } else if (activeImageView == imageView2) {
            nextView = imageView3;
        } else if (activeImageView == imageView3) {
            nextView = imageView1;
        }
        // Each view is reused every third flip, so clearing the old bitmap keeps an older row's
        // image from showing if the new load has not finished when this view flips in.
        nextView.setImageBitmap(null);
        // The listener is bound to the row now, so a tap on this view opens the row it is about to
        // show.
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDetail(row);
            }
        });
        final String url = getHeaderImage(row);

        Glide.with(nextView.getContext()).load(url)
                .asBitmap()
                .centerCrop().error(Utils.getPlaceholderId())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(nextView);
    }

    /**
     * Returns the ONE_X entry from the row's header image URLs, or null when the header image or
     * its URL child is missing.
     */
    private String getHeaderImage(DataRow row) {
        String url = null;
        DataRow headerImage = row.getChild(R.string.K_HEADER_IMAGE);
        if (headerImage != null) {
            DataRow thumbs = headerImage.getChild(R.string.K_URLS);
            if (thumbs != null) {
                url = thumbs.getValue(R.string.K_ONE_X);
            }
        }
        return url;
    }

    private int getNextIndex() {
        // Wraps after the last header: with three headers and activeDataRowIdx 2 it returns 0, and
        // with one header it returns 0.
        if (activeDataRowIdx == headers.size() - 1) {
            return 0;
        } else {
            return activeDataRowIdx + 1;
        }
    }

    /**
     * Advances with the same wrap as getNextIndex, so after the call activeDataRowIdx equals what
     * getNextIndex returned just before.
     */
    private void setActiveIndex() {
        if (activeDataRowIdx < headers.size() - 1) {
            activeDataRowIdx++;
        } else {
            activeDataRowIdx = 0;
        }
    }

    /**
     * Follows the same 1, 2, 3 cycle as prepareNextView, so the view that was preloaded becomes
     * the active one.
     */
    private void setActiveImageView() {
        if (activeImageView == imageView1) {
            activeImageView = imageView2;
        } else if (activeImageView == imageView2) {
            activeImageView = imageView3;
        } else if (activeImageView == imageView3) {
            activeImageView = imageView1;
        }
    }

    /**
     * ImageView subclass whose animation hook drives the carousel's index and view rotation.
     */
    private class CView extends ImageView {

        public CView(Context context) {
            super(context);
        }

        /*
         * Advances the header carousel whenever a view flips in.
         */
        @Override
        protected void onAnimationStart() {
            // The flipper gives the incoming child its in animation and the outgoing child its out
            // animation, so only the view being shown passes this check.
            if (getAnimation() == flipper.getInAnimation()) {
                if (!isResuming && isFirstImageLoaded) {
                    // While initialized is false, an accepted flip only sets the flag and does not
                    // advance.
                    if (!initialized) {
                        initialized = true;
                    } else {
                        // Order matters: the index and the active view advance first, then the
                        // view after the new active one is loaded with the row after the new
                        // index. With headers A, B, C and imageView2 flipping in showing B, the
                        // index becomes 1, the active view becomes imageView2, and imageView3
                        // starts loading C.
                        setActiveIndex();
                        setActiveImageView();
                        prepareNextView(headers.get(getNextIndex()));
                    }
                }
            }
            super.onAnimationStart();
        }
    }

    /**
     * The adapter of the polls list, with sticky section headers.
     */
    private class PollsHeadersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        /**
         * Reference to the activity's items map, null until setItems is called.
         */
        protected LinkedHashMap<String, List<DataRow>> items;

        @SuppressWarnings("UnnecessaryThis")
        public PollsHeadersAdapter() {
            this.items = null;
        }

        public void setItems(LinkedHashMap<String, List<DataRow>> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poll, parent, false);
            return new VHItem(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final VHItem rHolder = (VHItem) holder;

            // Positions run through the active polls first, then the previous polls. With 3 active
            // and 2 previous, position 4 maps to previous index 1. Without an active section,
            // positions index the previous polls directly.
            List<DataRow> activePolls = items.get(getString(R.string.active_polls));
            List<DataRow> previousPolls = items.get(getString(R.string.previous_polls));

            final DataRow row;
            if (activePolls != null) {
                int activePollsSize = activePolls.size();
                if (position < activePollsSize) {
                    row = activePolls.get(position);
                } else {
                    row = previousPolls.get(position - activePollsSize);
                }
            } else {
                row = previousPolls.get(position);
            }
            // Past polls, flagged by the value "1", get the secondary text color.
            if (TextUtils.equals(row.getValue(R.string.K_PAST), "1")) {
                rHolder.titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            } else {
                rHolder.titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
            }
            rHolder.titleTV.setText(row.getValue(R.string.K_TITLE));
            rHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewDetail(row);
                }
            });
            ViewBuilder.listViewRow(rHolder.view, position, false, null);
        }

        @Override
        public long getHeaderId(int position) {
            List<DataRow> activePolls = items.get(getString(R.string.active_polls));
            // The sticky decoration groups consecutive positions that share an id. Active polls
            // get id 0 and the rest get id 1, so at most two headers appear.
            return (activePolls != null && position < activePolls.size()) ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_attendees, parent, false);
            return new VHHeader(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            final VHHeader rHolder = (VHHeader) holder;
            List<DataRow> activePolls = items.get(getString(R.string.active_polls));
            // Chooses the label with the same rule as getHeaderId.
            rHolder.label.setText((activePolls != null && position < activePolls.size()) ? App.get().getString(R.string.active_polls) : App.get().getString(R.string.previous_polls));
            // The divider is hidden only for the header at the top of the list.
            rHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }


        @Override
        public int getItemCount() {
            // Sums both section sizes, counting a missing section or a null map as 0.
            return items == null ? 0 : (items.get(App.get().getString(R.string.active_polls)) == null ? 0 : items.get(App.get().getString(R.string.active_polls)).size()) + (items.get(App.get().getString(R.string.previous_polls)) == null ? 0 : items.get(App.get().getString(R.string.previous_polls)).size());
        }

        public class VHItem extends RecyclerView.ViewHolder {

            public final View view;
            public final ImageView iconIV;
            public final TextView titleTV;

            public VHItem(View view) {
                super(view);
                this.view = view;
                iconIV = (ImageView) view.findViewById(R.id.action_icon);
                titleTV = (TextView) view.findViewById(R.id.action_text);
            }
        }

        public class VHHeader extends RecyclerView.ViewHolder {

            public final View view;
            public final TextView label;
            public final ImageView divider;

            public VHHeader(View view) {
                super(view);
                this.view = view;
                this.label = (TextView) view.findViewById(R.id.label);
                this.divider = (ImageView) view.findViewById(R.id.divider);
                // Header views get the section background, text style and delimiter style once,
                // when they are created.
                ViewBuilder.backgroundStyle(this.view);
                ViewBuilder.sectionTextMedium(label);
                ViewBuilder.sectionDelimiter(divider);
            }
        }
    }
}
