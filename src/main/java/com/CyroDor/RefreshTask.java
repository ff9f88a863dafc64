package com.CyroDor;

class RefreshTask implements Runnable {
    ShowController _p;

    RefreshTask(ShowController p) {
        _p = p;
    }

    public void run() {
        _p.setLightOn(false);
    }
}
