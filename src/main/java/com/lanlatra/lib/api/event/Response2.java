/*
 * Response holder adding status, message and an untyped data payload.
 */
package com.lanlatra.lib.api.event;

public class Response2 extends RequestCodes {
	public int status;

	public String message;
	
	public Object data;
}
