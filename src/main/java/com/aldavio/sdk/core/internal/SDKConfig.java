/*
 * Declares an empty interface with no constants or methods.
 */
package com.aldavio.sdk.core.internal;

public interface SDKConfig {
}
