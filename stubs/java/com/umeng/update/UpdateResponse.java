// Stand-in for Umeng update's UpdateResponse: what an update check found on the server.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
}
