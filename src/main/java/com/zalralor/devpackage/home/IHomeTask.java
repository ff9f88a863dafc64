package com.zalralor.devpackage.home;

/**
 * Lifecycle calls for one home screen task, from execute through destroy.
 */
interface IHomeTask {
	void destroy();
	void execute();
	void pause();
	void resume();
	void start();
	void stop();
}
