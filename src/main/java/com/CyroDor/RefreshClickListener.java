package com.CyroDor;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	CyroDor _p;
	RefreshClickListener(CyroDor p) {
		_p = p;
	}

	public void onClick(View v) {
		_p.performSkinAction();
		

	}

}
