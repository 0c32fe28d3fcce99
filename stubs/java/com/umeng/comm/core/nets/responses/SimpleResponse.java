// Stand-in for the Umeng community SDK's SimpleResponse: the outcome of an action.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

public class SimpleResponse extends Response {
}
