package com.CyroDor;

class DispatchTask implements Runnable {
	ShowController _p;
	int _startColor ;
	int _endColor ;
	int _startLevel ;
	int _endLevel ;
	int _duration ;
	Boolean _isGradient;
	Boolean _useOffset;

	DispatchTask(ShowController p, int startColor, int endColor,
			int startLevel, int endLevel, int duration, Boolean isGradient,
			Boolean useOffset) {
		_p = p;
		_startColor = startColor;
		_endColor = endColor;
		_startLevel = startLevel;
		_endLevel = endLevel;
		_duration = duration;
		_isGradient = isGradient;
		_useOffset=useOffset;
		
	}

	public void run() {
		_p.scheduleStep(_startColor, _endColor, _startLevel, _endLevel, _duration, _isGradient,_useOffset);
	}
}
