// Stand-in for the Umeng community SDK's AbsResponse: a result and, for a list, the cursor of
// its next page (null when there is none).
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

public class AbsResponse<T> extends Response {
    public T result;
    public String nextPageUrl;
}
