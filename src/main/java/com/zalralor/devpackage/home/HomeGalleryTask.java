/*
 * Loads the home gallery. execute requests the home picture data; the listener keeps only the rows
 * that fit the screen shape, may schedule a one-time action modal, then builds a pager strategy on
 * the handler. Rows are chosen by their platform value, using the full-height value on tall
 * screens and all otherwise, and falling back to the other value when the first yields nothing.
 */
package com.zalralor.devpackage.home;

import android.util.DisplayMetrics;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.devpackage.R;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

class HomeGalleryTask extends HomeTaskAbstract {

    static final String TAG = HomeGalleryTask.class.getName();
    private DataRow actionModalRow;
    private List<DataRow> homePhotos = new ArrayList<>();

    HomeGalleryTask(BaseActivity activity) {
        super(activity);
    }

    /**
     * Lifecycle start and stop do nothing; all the work happens in execute and its callback.
     */
    @Override
    public void start () {

    }

    @Override
    public void stop () {

    }

    @Override
    public void execute () {
        L.i(TAG, "Retrieving home gallery...");
        DataAccess da = DataAccess.newInstance();
        da.getData(confMan.getHomePicturesUrl(), AppSections.HOME, new OnGalleryDataReadyListener());
    }

    private class OnGalleryDataReadyListener extends OnDataReadyAdapter {

        public void onDataReady(Object obj) {
            HomeModel homeModel = (HomeModel)obj;
            final ImageAccess ia = ImageAccess.get();
            initHomePhotos(homeModel);
            actionModalRow = homeModel.getModalDataRow();
            // The modal appears only when the data has a modal row whose id has not been viewed.
            // If its icon image already exists it is scheduled now; otherwise ImageAccess.put
            // receives the icon URL with a runnable that schedules it.
            if(actionModalRow != null && !ContentManager.newInstance().hasBeenViewed(actionModalRow.getValue(R.string.K_ID))) {
                String iconUrl = actionModalRow.getValue(R.string.K_ONE_X);
                if (ImageAccess.exists(iconUrl)) {
                    processActionModal();
                } else {
                    Runnable postRunnable = new Runnable() {
                        @Override
                        public void run() {
                            processActionModal();
                        }
                    };
                    ia.put(iconUrl, true, postRunnable);
                }
            }
            // Strategy setup is posted to the handler rather than run inside the data callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initHomeStrategy();
                }
            });
        }

        public void onDataError (Exception ex) {
            //Only produces debugger output.
            L.d(TAG, "", ex);
        }

    }

    private void initHomeStrategy() {
        int size = homePhotos.size();
        if (size > 0) {
            HomeViewPagerStrategy strat;
            String homeSlideStyle = confMan.getValue(R.string.K_HOME_VIEW_STYLE, "default");
            // A default style or a single photo uses InfiniteGalleryStrategy. The style must match
            // the slideshow key exactly, and any unknown style also falls back to the infinite
            // gallery. With no photos no strategy is made, but initBackground still runs.
            if (homeSlideStyle.equalsIgnoreCase("default") || size == 1) {
                strat = new InfiniteGalleryStrategy(activity, homePhotos);
            } else if (homeSlideStyle.equals(Keys.get(R.string.K_SLIDESHOW))) {
                strat = new SlideShowStrategy(activity, homePhotos);
            } else {
                strat = new InfiniteGalleryStrategy(activity, homePhotos);
            }
            strat.init();
        }
        activity.initBackground();
    }

    private void processActionModal(){
        // The modal dialog is shown 3000 ms after this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActionModalDialog modal = new ActionModalDialog(activity, R.style.MoroActionModalDialogStyle);
                modal.init(actionModalRow);
                modal.show();
            }
        }, 3000);
    }

    private void initHomePhotos(HomeModel homeModel) {
        boolean isIphoneX = isWideScreen();
        List<DataRow> data = homeModel.getData();
        homePhotos.clear();
        // Example: on a 1080 by 2340 screen the full-height rows are taken, and if there are none
        // the rows marked all are used; on a shorter screen the order is reversed.
        homePhotos = updateHomePhotos(isIphoneX, data, homeModel);
        if (homePhotos.size() == 0) {
            homePhotos = updateHomePhotos(!isIphoneX, data, homeModel);
        }
    }

    private List<DataRow> updateHomePhotos(Boolean findFullHeightPicture, List<DataRow> data, HomeModel homeModel) {
        List<DataRow> list = new ArrayList<>();
        for (int i = 0; i < homeModel.getData().size(); i++) {
            if (findFullHeightPicture) {
                if (data.get(i).getValue(R.string.K_PLATFORM).equals("iphoneX")) {
                    list.add(data.get(i));
                }
            } else {
                if (data.get(i).getValue(R.string.K_PLATFORM).equals("all")) {
                    list.add(data.get(i));
                }
            }
        }
        return list;
    }

    private boolean isWideScreen() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Height over width in pixels: 2340 / 1080 is about 2.17, above 1.9, so true; 1920 / 1080
        // is about 1.78, so false.
        float result = (float)dm.heightPixels / dm.widthPixels;
        return result > 1.9;
    }
}
