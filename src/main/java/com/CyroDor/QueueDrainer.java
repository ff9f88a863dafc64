package com.CyroDor;

class QueueDrainer implements Runnable {
	ShowController _p;

	QueueDrainer(ShowController p) {
		_p = p;

	}

	public void run() {

		while (true) {
			String m = _p.messageQueue.poll();
			if (m == null)
				return;
			_p.handleMessage(m);
			_p.messageQueue.clear();
		}

	}

}
