/*
 * Keeps a process-wide registry of listeners keyed by notification name. It delivers each posted
 * notification asynchronously on the thread that registered the listener. Registering lazily
 * creates one Handler per calling thread, keeps it in a ThreadLocal, and records which Handler
 * each weak listener reference belongs to. Posting looks up that Handler and enqueues a Runnable
 * that calls the listener, so delivery happens later even when the poster and the listener share a
 * thread. Listeners are held weakly: one with no other strong reference can be collected and then
 * stops receiving notifications. All three public methods lock the same instance, so the two
 * tables change together.
 */
package com.aldavio.sdk.core.internal.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

public class NotificationCenter {
      private static NotificationCenter instance;
      
      /**
       * Maps each name to weak listener references in registration order; entries are matched by
       * the identity of the WeakReference object, which is also the key into handlerMap.
       */
      private Hashtable<String, ArrayList<WeakReference<NotificationListener>>> listenerMap;
      /**
       * Maps each registered reference to the Handler of the thread that registered it;
       * postNotification skips a reference that is missing here.
       */
      private Hashtable<WeakReference<NotificationListener>, Handler> handlerMap;
      
      /**
       * Holds one Handler per registering thread, reused for every listener that thread adds.
       */
      private ThreadLocal<NotificationHandler> handlerLocal;
      
      private NotificationCenter()
      {
            listenerMap = new Hashtable<String, ArrayList<WeakReference<NotificationListener>>>();
            handlerMap = new Hashtable<WeakReference<NotificationListener>, Handler>();
            
            handlerLocal = new ThreadLocal<NotificationHandler>();
      }
      
      public static NotificationCenter getInstance()
      {
            if(instance == null)
            {
                  synchronized(NotificationCenter.class)
                  {
                        if(instance == null)
                        {
                              instance = new NotificationCenter();
                        }
                  }
            }
            return instance;
      }
      
      /**
       * Must run on a thread with a Looper, because the Handler created here binds to the current
       * thread's Looper and the Android Handler constructor throws otherwise. A listener already
       * registered under the name (compared by equals) is ignored and keeps its first thread's
       * Handler.
       */
      public synchronized void addNotificationListener(String name, NotificationListener listener)
      {
            NotificationHandler handler = handlerLocal.get();
            
            if(handler == null)
            {
                  handler = new NotificationHandler();
                  handlerLocal.set(handler);
            }
            
            ArrayList<WeakReference<NotificationListener>> list = listenerMap.get(name);
            
            if(list == null)
            {
                  list = new ArrayList<WeakReference<NotificationListener>>();
                  listenerMap.put(name, list);
            }
            
            boolean found = false;
            
            for(WeakReference<NotificationListener> item : list)
            {
                  if(item.get() != null && item.get().equals(listener))
                  {
                        found = true;
                        break;
                  }
            }
            
            if(found == false)
            {
                  WeakReference<NotificationListener> ref = new WeakReference<NotificationListener>(listener);
                  handlerMap.put(ref, handler);
                  
                  list.add(ref);
            }
      }
      
      public synchronized void postNotification(String name, Object userInfo)
      {
            ArrayList<WeakReference<NotificationListener>> list = listenerMap.get(name);
            
            if(list == null)
            {
                  return;
            }
            
            // Each live listener gets its own message carrying the same userInfo object; cleared
            // references are skipped but left in the list.
            for(WeakReference<NotificationListener> item : list)
            {
                  NotificationListener listener = item.get();
                  if(listener == null)
                  {
                        continue;
                  }
                  
                  Handler handler = handlerMap.get(item);
                  if(handler == null)
                  {
                        continue;
                  }
                  
                  NotificationRunnable runnable = new NotificationRunnable(listener, name, userInfo);
                  Message msg = Message.obtain(handler, runnable);
                  
                  handler.sendMessage(msg);
            }
      }
      
      /**
       * Collects references whose listener was collected from every name, not just this one, plus
       * this name's references equal to the listener. Removal waits until after the scan because
       * Hashtable's key-set iterator fails if the table is modified during iteration.
       */
      public synchronized void removeNotificationListener(String name, NotificationListener listener)
      {
            ArrayList<WeakReference<NotificationListener>> list = listenerMap.get(name);
            ArrayList<WeakReference<?>> removelist = new ArrayList<WeakReference<?>>();
            
            for(Object key : handlerMap.keySet())
            {
                  WeakReference<?> item = (WeakReference<?>)key;
                  
                  if(item.get() == null || (list != null && list.contains(item) && item.get().equals(listener)))
                  {
                        removelist.add(item);
                  }
            }
            
            for(WeakReference<?> item : removelist)
            {
                  handlerMap.remove(item);
            }
            
            if(list == null)
            {
                  return;
            }

            list.removeAll(removelist);
      }
      
      private static class NotificationRunnable implements Runnable
      {
            private NotificationListener listener;
            private String name;
            private Object userInfo;
            
            private NotificationRunnable(NotificationListener listener, String name, Object userInfo)
            {
                  this.listener = listener;
                  this.name = name;
                  this.userInfo = userInfo;
            }
            
            /* (non-Javadoc)
             * @see java.lang.Runnable#run()
             */
            @Override
            public void run()
            {
                  listener.handlerNotification(name, userInfo);
            }
      }
      
      private static class NotificationHandler extends Handler
      {
            /* (non-Javadoc)
             * @see android.os.Handler#handleMessage(android.os.Message)
             */
            @Override
            public void handleMessage(Message msg)
            {
                  Log.v("MMNotificationHandler", "Executing Callback");
                  msg.getCallback().run();
            }
      }
}
