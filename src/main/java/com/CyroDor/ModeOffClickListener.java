package com.CyroDor;

import android.view.View;

class ModeOffClickListener implements View.OnClickListener {
	CyroDor _p;

	ModeOffClickListener(CyroDor p) {
		_p = p;
	}

	public void onClick(View v) {
		_p.changeSkin(false);

	}

}
