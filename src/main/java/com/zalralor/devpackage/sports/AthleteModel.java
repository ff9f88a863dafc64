package com.zalralor.devpackage.sports;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;
import java.util.List;

/** the roster's athletes (the plist's "athletes" array), each with his headshot; offline caching reads it */
public class AthleteModel extends AbstractDataRowModel {
	public static final String TAG = AthleteModel.class.getName();
	private static final long serialVersionUID = 1L;

	public static final int HEADSHOT = R.string.K_HEADSHOT;

	public AthleteModel(final String url) throws Exception {
		final List<String> keys = Collections.emptyList();
		parseSimpleList((NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url)), "athletes", keys);
	}
}
