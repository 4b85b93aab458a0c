/*
 * Base type whose subclasses return an object used as a cache key.
 */
package com.talralio.interfaces;

public abstract class IKey {
	/**
	 * 缓存的键名
	 */
	public abstract Object getKey();
}
