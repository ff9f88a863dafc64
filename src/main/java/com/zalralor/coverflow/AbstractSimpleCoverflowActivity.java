package com.zalralor.coverflow;

import android.widget.TextView;

import com.zalralor.framework.BaseActivity;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/** Base of the cover flow screens: the cover flow, its adapter, its items and the selected item's title. */
public abstract class AbstractSimpleCoverflowActivity extends BaseActivity {

	protected CoverFlow coverFlow;
	protected SimpleCoverFlowAdapter coverflowAdapter;
	protected TextView coverflowTitle;
	protected List<DataRow> items = new ArrayList<>();
}
