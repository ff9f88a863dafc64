// Stand-in for the cheese library's ActivityResultBus (inthecheesefactory, not served): the bus activities post
// their results on for fragments that subscribe. Nothing in the app subscribes, so a posted event goes nowhere.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

public class ActivityResultBus {

    private static final ActivityResultBus INSTANCE = new ActivityResultBus();

    public static ActivityResultBus getInstance() {
        return INSTANCE;
    }

    public void postQueue(Object event) {
    }
}
