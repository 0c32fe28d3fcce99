// Stand-in for the Umeng community SDK's ProfileResponse: a user's profile.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.beans.CommUser;

public class ProfileResponse extends AbsResponse<CommUser> {
}
