package com.CyroDor;

class DispatchTask implements Runnable {
	ShowController _p;
	int _startColor ;
	int _endColor ;
	int _dwell ;
	int _phase ;
	int _seq ;
	Boolean _trail;
	Boolean _light;

	DispatchTask(ShowController p, int startColor, int endColor,
			int dwell, int phase, int seq, Boolean trail,
			Boolean light) {
		_p = p;
		_startColor = startColor;
		_endColor = endColor;
		_dwell = dwell;
		_phase = phase;
		_seq = seq;
		_trail = trail;
		_light=light;
		
	}

	public void run() {
		_p.scheduleStep(_startColor, _endColor, _dwell, _phase, _seq, _trail,_light);
	}
}
