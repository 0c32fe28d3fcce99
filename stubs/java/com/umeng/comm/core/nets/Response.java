// Stand-in for the Umeng community SDK's base Response: the error code of a request.
package com.umeng.comm.core.nets;

import com.umeng.comm.core.constants.ErrorCode;

public class Response {
    public int errCode = ErrorCode.NO_ERROR;
}
