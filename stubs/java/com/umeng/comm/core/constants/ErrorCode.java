// Stand-in for the Umeng community SDK's ErrorCode: the codes its responses carry. The
// in-memory stand-in answers NO_ERROR, USER_NOT_LOGIN when an action needs a signed-in
// user and none is, and NOT_FOUND for an id or page it does not hold.
package com.umeng.comm.core.constants;

public class ErrorCode {
    public static final int NO_ERROR = 0;
    public static final int USER_NOT_LOGIN = 1;
    public static final int NOT_FOUND = 2;
}
