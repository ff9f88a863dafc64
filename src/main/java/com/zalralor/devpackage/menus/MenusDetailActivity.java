/*
 * Lists the items of one menu section, chosen by the "guid" extra. It follows the same flow as the
 * section list. It shows the spinner, attaches an empty MenusSectionListAdapter, and requests the
 * URL built with MenusActivity.ACTION_SECTION. Handler-posted runnables then either fill the
 * adapter or only hide the spinner. onDestroy switches them off.
 */
package com.zalralor.devpackage.menus;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class MenusDetailActivity extends BaseDetailActivity {

	private MenusSectionListAdapter adapter;
	private View progress;

	private ArrayList<DataRow> sections = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_links_list);
		GATrackingHelper.trackScreen(GAScreen.MENU_ITEMS);
		// init() runs before the title fallback and before getSectionItem, which read the
		// inherited title and extras.
		init();

		ViewBuilder.backgroundStyle(findViewById(R.id.window_container));
		title = Utils.isEmpty(title) ? getString(R.string.menus) : title;
		configToolBar();

		progress = findViewById(R.id.progress_component_large);

		progress.setVisibility(View.VISIBLE);

		setupRecyclerView();
		getSectionItem();
	}

	public void setupRecyclerView(){
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		ViewBuilder.backgroundStyle(recyclerView);
		// Unlike the section list, no divider decoration is added here.
		adapter = new MenusSectionListAdapter(sections, this);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

	}

	private void getSectionItem(){
		// The spinner is shown here too, so any later call to this method also shows loading until
		// a result arrives.
		progress.setVisibility(View.VISIBLE);
		// The "guid" extra is the one MenusListAdapter puts on its intent when a row is tapped.
		serviceUrl = confMan.getMenusUrl(MenusActivity.ACTION_SECTION, extras.getString("guid"));
		DataAccess.newInstance().getData(serviceUrl, AppSections.MENUS_SECTION, this);
	}

	//----------------------------------------------------------
	// Service handling callbacks

	@Override
	public void onDataError(Exception ex) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		menuSectionsReady.setData(data);
		handler.post(menuSectionsReady);
	}

	private DataReadyRunnable menuSectionsReady = new DataReadyRunnable() {

		@Override
		public void execute() {
			// The cast assumes that an AppSections.MENUS_SECTION request delivers a
			// MenusSectionModel.
			MenusSectionModel data = (MenusSectionModel) this.data;
			sections = (ArrayList<DataRow>) data.getData();

			adapter.setItems(sections);

			progress.setVisibility(View.GONE);
		}
	};

	private StateCheckRunnable error = new StateCheckRunnable() {

		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		menuSectionsReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}

	@Override
	public String getController() {
		return null;
	}
}
