/*
 * Receives a notification's name and payload on the registering thread.
 */
package com.aldavio.sdk.core.internal.util;

public interface NotificationListener
{
      public void handlerNotification(String name, Object userInfo);
}
