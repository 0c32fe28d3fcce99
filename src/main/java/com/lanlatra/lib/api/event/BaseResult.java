/*
 * Root result type holding one integer code that subclasses inherit.
 */
package com.lanlatra.lib.api.event;

public class BaseResult {
	public int code;
}
