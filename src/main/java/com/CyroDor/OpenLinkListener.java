package com.CyroDor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenLinkListener implements View.OnClickListener {
	CyroDor _p;

	OpenLinkListener(CyroDor p) {
		_p = p;
	}

	public void onClick(View v) {
		Uri uri = Uri.parse(CyroDor.crowdpixSite);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
		_p.startActivity(browserIntent);

	}
}
