/*
 * Shows a searchable attendee list whose rows are grouped under sticky letter headers taken from
 * each last name. On create it styles the toolbar search, builds the adapter and sticky-header
 * decoration, and then requests the attendee feed through DataAccess with this activity as the
 * callback. The data result is posted through handler to attendeesReady. That runnable keeps the
 * full list in attendees, gives it to the adapter and appends the count to the title. Typing in
 * the search box runs the adapter's Filter over attendees. The filter replaces only the adapter's
 * shown items, so each new query starts again from the full list.
 */
package com.zalralor.devpackage.attendees;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

public class AttendeesActivity extends BaseActivity {

	private AttendeesHeadersAdapter adapter;
	private List<DataRow> attendees;
	private SearchView search;
	private TextView titleView;
	private View progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_links_list);
		
		GATrackingHelper.trackScreen(GAScreen.ATTENDEES);
		ViewBuilder.backgroundStyle(findViewById(R.id.window_container));

		// Falls back to the attendees string only when no title is already set, so a given title
		// keeps priority.
		title = (Utils.isEmpty(title)) ? getString(R.string.attendees) : title;
		configToolBar();
        
        setSearchView();
        // titleView must be set before the user can focus the search box, because the focus
        // listener hides and shows it.
        titleView = getTitleTextView();
        
        progress = findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);

		setupRecyclerView();
		// Runs after setupRecyclerView so that adapter exists when attendeesReady later calls
		// setItems on it.
		getAttendees();
	}

	@Override
	protected void onDestroy() {
		// Disables the pending runnable before the base teardown, since onDataReady can still post
		// it to handler after the activity is gone.
		attendeesReady.setEnabled(false);
		super.onDestroy();
	}

	public void setSearchView(){
        if(toolbar == null) return;
        search = (SearchView)toolbar.findViewById(R.id.search_view);
        if(search == null) return;
        
        search.setVisibility(View.VISIBLE);
        search.setQueryHint(getString(R.string.search));

        int titleColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
        int iconColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);
        
        new SearchViewFormatter()
        .setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
        .setInsideSearchIconVisible(false)
        .setSearchTextColorResource(titleColor)
        .setSearchHintColorResource(Color.argb(126, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor)))
        .setSearchCloseColorResource(iconColor)
        .setSearchIconOutsideColorResource(iconColor)
        .setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        .format(search);
        
        search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the title is hidden and the search view is stretched to full width;
				// losing focus restores the title and wraps the search view again.
				if(hasFocus){
			        titleView.setVisibility(View.GONE);
			        ViewGroup.LayoutParams lp = search.getLayoutParams();
			        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			        search.setLayoutParams(lp);
			        GATrackingHelper.trackAttendeesSearch();
				} else {
			        titleView.setVisibility(View.VISIBLE);
			        ViewGroup.LayoutParams lp = search.getLayoutParams();
			        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			        search.setLayoutParams(lp);
				}

			}
        });
        
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextChange(String newText) {
		    	// Filters on every keystroke; returning false leaves the SearchView's default
		    	// handling in place.
		    	adapter.getFilter().filter(newText);
		        
				return false;
			}
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
		});
	}
@Override
	public void onBackPressed() {
		// Hides the soft keyboard first, so that it does not stay up while the activity goes back.
		View v = getCurrentFocus();
	    if ( v != null ) {
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    }
		
		super.onBackPressed();
	}
	
	public void setupRecyclerView(){
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		ViewBuilder.backgroundStyle(recyclerView);
		
		adapter = new AttendeesHeadersAdapter();
		// Seeds the adapter with whatever attendees holds at this point; the fetched list is set
		// later in attendeesReady.
		adapter.addAll(attendees);

		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

		// Add the sticky headers decoration
		final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
		recyclerView.addItemDecoration(headersDecor);

		// Detect when the data in the adapter has changed so we can update the headers
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				headersDecor.invalidateHeaders();
			}
		});
	}

	private class AttendeesHeadersAdapter extends AttendeesAdapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, Filterable {

		// --------------------------------------------------------------------------------------
		// Normal adapter
		// --------------------------------------------------------------------------------------
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new VHItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.attendee_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			DataRow item = getItem(position);
			VHItem viewHolder = (VHItem)holder;
			
			final String url = item.getValue(R.string.K_MUSIC_URL);
			final String twitter = item.getValue(R.string.K_TWITTER);
			
			// A row is clickable only if it has a link or a Twitter handle. The else branch clears
			// the listener because recycled holders would otherwise keep a previous row's click
			// target.
			if(!Utils.isEmpty(url) || (!Utils.isEmpty(twitter))){
				ViewBuilder.listViewRow(((VHItem)holder).view, -1);
				
				((VHItem)holder).view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!Utils.isNetworkUp()){
							MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
							return;
						}
						
                        String uri = url;
                        if(!Utils.isEmpty(twitter)){
                            final StringBuffer buffer = new StringBuffer("http://www.twitter.com");
                            buffer.append("/");
                            buffer.append(twitter);
                            uri = buffer.toString();
                        }
                        
                        Intent website = new Intent(context, WebActivity.class);
                        website.putExtra("url", uri);
                        startActivity(website);
					}
				});
			} else {
				((VHItem)holder).view.setOnClickListener(null);
				((VHItem)holder).view.setClickable(false);
			}

			// Joins the first and last name with a space. A row with only a last name gets a
			// leading space, for example " Smith".
			final String fName = item.getValue(R.string.K_FIRST_NAME);
			final StringBuffer title = new StringBuffer("");
			if(!Utils.isEmpty(fName)){
				title.append(fName);
			}
			
			final String lName = item.getValue(R.string.K_LAST_NAME);
			if(!Utils.isEmpty(lName)){
				title.append(" ");
				title.append(lName);
			}
			ViewBuilder.contentTitleText(viewHolder.titleTv, title.toString());
			
			// Hide the subtitle when there is no company.
			final String company = item.getValue(R.string.K_COMPANY);
			if(Utils.isEmpty(company)){
				viewHolder.subTitleTv.setVisibility(View.GONE);
			} else {
				viewHolder.subTitleTv.setVisibility(View.VISIBLE);
				ViewBuilder.subtitleText(viewHolder.subTitleTv, company);	
			}

			final String countryCode = item.getValue(R.string.K_COUNTRY);
			// The flag is shown only when a country code exists. Its image URL comes from confMan
			// and is cached on disk and in memory by Glide.
			if(Utils.isEmpty(countryCode)){
				viewHolder.image.setVisibility(View.GONE);
			} else {
				viewHolder.image.setVisibility(View.VISIBLE);
				
				Glide.with(AttendeesActivity.this)
				.load(confMan.getFlagUrl(countryCode))
				.centerCrop()
				.crossFade()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(viewHolder.image);	
			}

		}

		// --------------------------------------------------------------------------------------
		// Sticky header adapter
		// --------------------------------------------------------------------------------------
		
		@Override
		public long getHeaderId(int position) {
			// Rows whose last names start with the same letter in either case share an id; for
			// example, "smith" and "Stone" both map to 'S' as a long. The decoration starts a new
			// header where the id changes. All rows with an empty last name share the fixed id 32.
			final String name = getItem(position).getValue(R.string.K_LAST_NAME);
			return (TextUtils.isEmpty(name)) ? 32L : Character.toUpperCase(name.charAt(0));
		}
	
		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			return new VHHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_attendees, parent, false));
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Uses the same uppercased first letter as getHeaderId, so the label matches the
			// group; an empty last name gives an empty label.
			String text = getItem(position).getValue(R.string.K_LAST_NAME);
			if(TextUtils.isEmpty(text)){
				((VHHeader) holder).label.setText("");
			} else {
				((VHHeader) holder).label.setText(String.valueOf(Character.toUpperCase(text.charAt(0))));	
			}
			
			((VHHeader) holder).divider.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
		}
		
		// --------------------------------------------------------------------------------------
		// Set up filterable
		// --------------------------------------------------------------------------------------

		@Override
		public Filter getFilter() {
			// Android runs performFiltering off the UI thread and publishResults on it. The
			// filtered list goes only to setItems, while attendees stays the full source.
			return new Filter() {

				@Override
				protected void publishResults(CharSequence query, FilterResults filterResults) {
					setItems((List<DataRow>)filterResults.values);
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence query) {
					FilterResults filterResults = new FilterResults();

					List<DataRow> tmpList = new ArrayList<DataRow>();
					// The query is trimmed and lowercased for a case-insensitive substring match.
					// For example, " Ann " becomes "ann" and matches a first name "Joanna". An
					// empty query matches every row, because any string contains "".
					final String queryStr = query.toString().trim().toLowerCase();
					for (int i = 0; i < attendees.size(); i++) {
						DataRow data = attendees.get(i);
						if( data.getValue(R.string.K_FIRST_NAME).toLowerCase().contains(queryStr ) ||
							data.getValue(R.string.K_LAST_NAME).toLowerCase().contains(queryStr ) ||
							data.getValue(R.string.K_COMPANY).toLowerCase().contains(queryStr ) ){
							        	tmpList.add(data);
						        }
					}

					filterResults.count = tmpList.size();
					filterResults.values = tmpList;
					return filterResults;
				}
			};
		}

		// --------------------------------------------------------------------------------------
		// Sticky header view
		// --------------------------------------------------------------------------------------
		public class VHHeader extends RecyclerView.ViewHolder {
			public final View view;
			public final TextView label;
			public final ImageView divider;

			public VHHeader(View itemView) {
				super(itemView);
				view = itemView;
				label = (TextView) itemView.findViewById(R.id.label);
				divider = (ImageView) itemView.findViewById(R.id.divider);
				
				ViewBuilder.backgroundStyle(view);
				ViewBuilder.sectionTextMedium(label);
				ViewBuilder.sectionDelimiter(divider);
			}
		}
			
		// --------------------------------------------------------------------------------------
		// Item view
		// --------------------------------------------------------------------------------------
		
	    public class VHItem extends RecyclerView.ViewHolder {
	        public final View view;
			public final ImageView image;
			public final TextView titleTv;
			public final TextView subTitleTv;

	        public VHItem(View itemView) {
	            super(itemView);
	            view = itemView;
	            image = (ImageView) view.findViewById(R.id.image);
	            titleTv = (TextView) view.findViewById(R.id.title);
	            subTitleTv = (TextView) view.findViewById(R.id.sub_title);
	        }
	    }
	}

	private void getAttendees(){
		// The URL depends on categoryId. Results come back through onDataReady or onDataError,
		// with this activity passed as the callback.
		serviceUrl = confMan.getAttendeesUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.ATTENDEES, this);
	}

	@Override
	public void onDataError(Exception ex){
		// Posts the error runnable through handler instead of handling it in the callback.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data){
		// The result is stored on the runnable before posting, so execute reads it from this.data
		// when handler runs it.
		attendeesReady.setData(data);
    	handler.post(attendeesReady);
	}

	private DataReadyRunnable attendeesReady = new DataReadyRunnable() {
		@Override
		public void execute(){

			AttendeesModel data = (AttendeesModel)this.data;

			// Keeps the fetched list as the master copy that performFiltering searches on every
			// query.
			attendees = data.getData();

			adapter.setItems(attendees);

			progress.setVisibility(View.GONE);
			// Shows the total number of fetched attendees, not the number left after filtering.
			appendCount(attendees.size());
		}
	};

	private void appendCount(int count){
		titleView.setText(Strings.appendCount(title, count));
	}
}
