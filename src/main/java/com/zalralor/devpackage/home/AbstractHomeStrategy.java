package com.zalralor.devpackage.home;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.List;

/** the home pictures' strategies: the home screen, its pictures, and the link a picture opens when tapped */
abstract class AbstractHomeStrategy implements HomeViewPagerStrategy, AdapterView.OnItemClickListener {

	final FragmentActivity home;
	final List<DataRow> data;
	final Handler handler = new Handler(Looper.getMainLooper());

	AbstractHomeStrategy(final FragmentActivity home, final List<DataRow> data) {
		this.home = home;
		this.data = data;
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		if (position >= 0 && position < data.size()) {
			launchURL(data.get(position).getValue(R.string.K_MUSIC_URL));
		}
	}

	void launchURL(final String url) {
		if (!Utils.isEmpty(url)) {
			new LaunchActionHelper(home, url, AppSections.HOME).run();
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
}
