package com.CyroDor;

class LayoutApplyTask implements Runnable {
	ShowController _p;
	int _startColor;
	int _endColor;
	int _duration;
	int _seq;
	boolean _creep;
	LayoutApplyTask(ShowController p, int startColor, int endColor,
			int duration, int seq, boolean creep) {
		_p = p;
		_startColor = startColor;
		_endColor = endColor;
		_duration = duration;
		_seq = seq;
		_creep = creep;

	}

	public void run() {
		_p.scheduleFade(_startColor, _endColor, _endColor, _duration,
				_duration, _seq, false, _creep);
	}
}
