package com.CyroDor;

class LayoutApplyTask implements Runnable {
	ShowController _p;
	int _startColor;
	int _endColor;
	int _startLevel;
	int _endLevel;
	boolean _useOffset;
	LayoutApplyTask(ShowController p, int startColor, int endColor,
			int startLevel, int endLevel, boolean useOffset) {
		_p = p;
		_startColor = startColor;
		_endColor = endColor;
		_startLevel = startLevel;
		_endLevel = endLevel;
		_useOffset = useOffset;

	}

	public void run() {
		_p.scheduleFade(_startColor, _endColor, _endColor, _startLevel,
				_startLevel, _endLevel, false, _useOffset);
	}
}
