/*
 * Reuses instances of one class: get returns the most recently released object, or builds a new
 * one reflectively with the fixed constructor types and arguments, wrapping any construction
 * failure in RuntimeException. Released objects are not reset or checked for duplicates.
 */
package com.aldavio.sdk.core.internal.util;

import java.util.LinkedList;

public class ObjectPool<T> {

	private Object[] params;
	private Class<?>[] paramTypes;
	private Class<?> clazz;
	
	private LinkedList<T> pool;
	
	public ObjectPool(Class<T> clazz, Class<?>[] paramTypes, Object[] params)
	{
		this.pool = new LinkedList<T>();
		this.params = params;
		this.paramTypes = paramTypes;
		this.clazz = clazz;
	}
	
	public T get()
	{
		if(this.pool.size() > 0)
		{
			return this.pool.removeLast();
		}
		else
		{
			try
			{
				return (T) clazz.getConstructor(paramTypes).newInstance(this.params);
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}
	
	public void release(T obj)
	{
		this.pool.add(obj);
	}
}
