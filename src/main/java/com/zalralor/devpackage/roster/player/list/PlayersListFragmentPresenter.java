/*
 * Loads the players for the configured app id from the injected DataSource as soon as a view
 * attaches and pushes them to that view. The request runs on the io scheduler and delivers on the
 * main thread, and its subscription is kept in mSubs. Progress is shown on attach and hidden when
 * either the data or an error arrives.
 */
package com.zalralor.devpackage.roster.player.list;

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

public class PlayersListFragmentPresenter extends BaseMvpPresenter<PlayersListFragmentView> {

    @Inject
    DataSource mRepo;

    @Inject
    Application context;

    private CompositeDisposable mSubs = new CompositeDisposable();

    @Inject
    public PlayersListFragmentPresenter() {}

    @Override
    public void attachView(final PlayersListFragmentView view) {
        super.attachView(view);

        getPlayers();
        getView().setProgressVisibility(true);
    }

    private void getPlayers() {
        mSubs.add(
            mRepo.getPlayers(ConfigManager.get().getAppId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(players -> isViewAttached() && getView() != null)
                .subscribe(players -> {
                        // Reached only if the filter found a view attached, so results that arrive
                        // after detaching are dropped and never reach setPlayers.
                        getView().setPlayers(players);
                        getView().setProgressVisibility(false);
                    },
                    error -> {
                        // The view may have detached before the error arrived, so it is checked
                        // again here.
                        if (isViewAttached() && getView() != null) {
                            getView().setProgressVisibility(false);
                        }
                        // Uses the injected application context, so the toast shows even when no
                        // view is attached.
                        Toast.makeText(context, R.string.no_network_connectivity, Toast.LENGTH_LONG).show();
                    })
        );
    }
}
