/*
 * Loads standings for the configured app id whenever a view attaches and hands the first two
 * mapped tables to that view. The request runs on the io scheduler and results are delivered on
 * the main thread. Results that arrive after the view is gone are dropped by the filter. The
 * progress indicator is shown on attach and hidden on success or on error, and an error also shows
 * a long toast.
 */
package com.zalralor.devpackage.standings;

import android.app.Application;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.model.client.Table;
import com.zalralor.model.mapper.StatisticsMapper;
import com.zalralor.source.DataSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import javax.inject.Inject;

public class StandingsPresenter extends BaseMvpPresenter<StandingsView> {

    @Inject DataSource mRepo;
    @Inject Application context;

    /**
     * Collects the standings load subscription.
     */
    private CompositeDisposable mSubs = new CompositeDisposable();

    @Inject
    public StandingsPresenter() { }

    @Override
    public void attachView(StandingsView view) {
        // Each attach starts a new request and adds another subscription to mSubs.
        super.attachView(view);
        getStatistics();
        getView().setProgressVisibility(true);
    }

    private void getStatistics() {
        // The filter runs before map and subscribe, so the success handler only sees emissions
        // while a view is attached. That is why the handler calls getView() without its own check.
        mSubs.add(
                mRepo.getStandings(ConfigManager.get().getAppId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(tables -> isViewAttached() && getView() != null)
                        .map(tables -> StatisticsMapper.map(tables))
                        .subscribe(tables -> {
                            setTables(tables);
                            getView().setProgressVisibility(false);
                        }, throwable -> {
                            // The error path bypasses the filter, so it checks attachment itself.
                            // The toast uses the application context and is shown whether or not a
                            // view is attached.
                            if (isViewAttached() && getView() != null) {
                                getView().setProgressVisibility(false);
                            }
                            Toast.makeText(context, R.string.no_network_connectivity, Toast.LENGTH_LONG).show();
                        })
        );
    }

    private void setTables(ArrayList<Table> tables) {
        // A null or empty list changes nothing. With one table only the first slot is filled; with
        // three, tables 0 and 1 are shown and index 2 is ignored.
        if (tables != null) {
            if (tables.size() > 0) getView().setFirstTable(tables.get(0));
            if (tables.size() > 1) getView().setSecondTable(tables.get(1));
        }
    }
}
