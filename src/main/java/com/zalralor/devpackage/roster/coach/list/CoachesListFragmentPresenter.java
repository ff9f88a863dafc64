/*
 * Loads the coach list for the configured app id whenever a view attaches, and shows progress
 * until a result or an error arrives. The request runs on the io scheduler and delivers to the
 * main thread. Each subscription is kept in a CompositeDisposable.
 */
package com.zalralor.devpackage.roster.coach.list;

import android.app.Application;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.source.DataSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class CoachesListFragmentPresenter extends BaseMvpPresenter<CoachesListFragmentView> {

	@Inject DataSource mRepo;
	@Inject Application context;
	private CompositeDisposable mSubs = new CompositeDisposable();

	@Inject
	public CoachesListFragmentPresenter(){
	}

	@Override
	public void attachView(CoachesListFragmentView view) {
		super.attachView(view);
		getCoaches();
		// The spinner is turned on after the request has been started.
		getView().setProgressVisibility(true);
	}

	private void getCoaches() {
		// The app id comes from ConfigManager at call time, so each attach requests that id's
		// coaches.
		mSubs.add(mRepo.getCoaches(ConfigManager.get().getAppId())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(coaches -> isViewAttached() && getView() != null)
				.subscribe(coaches -> {
					getView().setCoaches(coaches);
					getView().setProgressVisibility(false);
				}, error -> {
					// The toast uses the injected Application, so it shows even without a view,
					// while the spinner is hidden only if a view is still attached.
					Toast.makeText(context, R.string.no_network_connectivity, Toast.LENGTH_LONG).show();
					if (isViewAttached() && getView() != null) {
						getView().setProgressVisibility(false);
					}
				}));
	}
}
