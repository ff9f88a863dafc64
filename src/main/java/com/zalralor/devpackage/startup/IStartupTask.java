package com.zalralor.devpackage.startup;

/*
 * Startup tasks are used to organize all launchscreen decision making
 */
interface IStartupTask {
	/*
	 * Call this to kickoff the task
	 */
	void execute();
}
