// Stand-in for the Umeng community SDK's Constants.
package com.umeng.comm.core.constants;

public class Constants {
    /** Request code of the image picker page. */
    public static final int PICK_IMAGE_REQ_CODE = 100;
}
