package com.zalralor.devpackage.home;

/**
 * Lifecycle for a home layout strategy: initialized once, then paused and resumed.
 */
interface IHomeStrategy {
	void init();
	void pause();
	void resume();
}
