/*
 * Result that adds a string-to-string parameter map to inherited codes.
 */
package com.lanlatra.lib.api.event;

import java.util.HashMap;

public class ParamsResult extends RequestCodes {
	public HashMap<String, String> params;
}
