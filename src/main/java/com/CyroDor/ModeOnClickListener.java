package com.CyroDor;

import android.view.View;

class ModeOnClickListener implements View.OnClickListener {
	CyroDor _p;
	ModeOnClickListener(CyroDor p) {
		_p = p;
	}

	public void onClick(View v) {
		_p.changeSkin(true);
		

	}

}
