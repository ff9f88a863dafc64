/*
 * Base for startup tasks: it keeps the Handler the task reports to, and its execute does nothing.
 */
package com.zalralor.devpackage.startup;

import android.os.Handler;

class StartupTaskAbstract implements IStartupTask {
	
	Handler target;
	
	StartupTaskAbstract(Handler target) {
		this.target = target;
	}
	
	@Override
	public void execute() {
	}

}
