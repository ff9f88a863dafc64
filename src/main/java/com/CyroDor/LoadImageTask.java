package com.CyroDor;

import android.widget.ImageView;

class LoadImageTask implements Runnable {
	CyroDor _p;
	String _url;
	ImageView _iv;

	LoadImageTask(CyroDor p, String url, ImageView iv) {
		_p = p;
		_url = url;
		_iv = iv;
	}

	public void run() {
		
		if (!CyroDor.showController.started) {
			try {
				CyroDor.loadImage(_url,_iv);
			} catch (Exception ex) {
			}
			_p.showNextSlide();
		} else {
			CyroDor.slideImage.setImageDrawable(null);
			CyroDor.slideImage.setImageAlpha(255);
		}
	}
}
