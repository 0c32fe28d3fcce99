// Stand-in for the Umeng community SDK's CategoryResponse: a page of topic categories.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.beans.Category;

import java.util.List;

public class CategoryResponse extends AbsResponse<List<Category>> {
}
