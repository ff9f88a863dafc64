/*
 * Layout that inflates a header and a fixed-header table into itself and binds them with
 * ButterKnife; setData then shows a title and hands the adapter to the table. Only the XML
 * constructor exists, so the view is built by inflation.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.turfpath.app_23335.R;

public class TableView extends LinearLayout {

	HeaderView mHeader;
	TableFixHeaders mTable;

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attached to this, so the returned view is this layout itself and bind searches within
		// it.
		View cartChooser = inflater.inflate(R.layout.view_table, this, true);
		ButterKnife.bind(this, cartChooser);
	}

	public void setData(String title, BaseTableAdapter adapter){
		// Relies on initViews having bound both fields.
		mHeader.setText(title);
		mTable.setAdapter(adapter);
	}

}
