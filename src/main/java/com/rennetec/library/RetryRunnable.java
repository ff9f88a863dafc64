/*
 * Starts a new Thread on owner.selfRef, the AppFetchTask itself, each time it runs.
 */
package com.rennetec.library;

class RetryRunnable implements Runnable {
    final AppFetchTask owner;

    RetryRunnable(AppFetchTask owner) { this.owner = owner; }

    @Override
    public void run() {
        Thread fetchThread = new Thread(owner.selfRef);
        fetchThread.start();
    }
}
