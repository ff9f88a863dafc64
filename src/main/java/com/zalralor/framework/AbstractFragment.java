package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zalralor.config.ConfigManager;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;

public class AbstractFragment extends Fragment implements OnDataReadyListener {

    protected View view;

    protected Context context;

    protected Bundle extras;
    /**
     * mCategoryId used to differentiate categories within fragments, not all
     * fragments have a category mCategoryId so it may be null in certain
     * cases
     */
    protected String categoryId;
    protected String title;

    protected ConfigManager confMan;
    protected PreferenceManager prefMan;

    /**
     * First level details class reference, used by most lists
     */
    protected String detailController;
    /**
     * AbstractComments Fragment reference type for COMMENT views
     */
    protected String commentType;
    /**
     * Handler for thread-safe communication with the UI thread
     */
    protected Handler handler;
    /**
     * Boolean tracking whether or not the <code>viewLoad()</code> child
     * classes method has been executed yet. This indicates if the
     * viewLoad()</code> replacement method should be initialized
     */
    protected boolean initialized;
    /**
     * url endpoint derived from config
     */
    protected String serviceUrl;
    /**
     * A RelativeLayout reference to a progress spinner
     */
    protected RelativeLayout progress;

    /**
     * A task used to execute the safe hiding of the progress spinner..
     */
    protected StateCheckRunnable hideProgress;
    

    /**
     * Runs at construction, before attach. Handler() binds to the constructing thread's Looper, so
     * the fragment must be created on a thread that has one, normally the main thread.
     */
    public AbstractFragment() {
        handler = new Handler();
        prefMan = PreferenceManager.get();
        commentType = "";
        // Checks for a null progress view, so subclasses that never set progress can still run
        // this task.
        hideProgress = new StateCheckRunnable(){
            @Override
            public void execute() {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Called when the Fragment is attached to its parent Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(false);

        // The context comes from App.get(), not from the attaching activity.
        context = App.get();
        confMan = ConfigManager.get();

        extras = getArguments();

        if (null != extras) {
            // The argument key is the literal "mCategoryId", so callers must store the id under
            // exactly that name.
            categoryId = extras.getString("mCategoryId");
            title = extras.getString("title");
        }

        // After attach, categoryId is never null: missing arguments or a missing key default to
        // "0". The title may remain null.
        if (null == categoryId) categoryId = "0";
    }


    @Override
    public void onDataReady(Object obj) {
    }

    @Override
    public void onDataReady(Object obj, String tag) {
    }

    @Override
    public void onDataReady(Object obj, String tag, Object results) {
    }

    @Override
    public void onDataError(Exception ex) {
    }

    @Override
    public void onDataError(Exception ex, String tag) {
    }

    @Override
    public void onDataError(Exception ex, String tag, Object results) {
    }

    /**
     * The default share type is empty. Subclasses override this to supply one.
     */
    protected String getShareType(){
        return "";
    }
}
