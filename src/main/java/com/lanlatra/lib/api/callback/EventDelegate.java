package com.lanlatra.lib.api.callback;

import android.content.Context;

import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.api.RequestCallbacks;
import com.lanlatra.lib.api.model2.Models;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the building-site appraisal and follow-up endpoints.
 */
public class EventDelegate extends BaseApi implements QuoteApi {

    private static EventDelegate instance;

    private static Object lock = new Object();

    private EventDelegate(Context context) {
        super(context);
    }

    public static EventDelegate getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new EventDelegate(context);
            }
            return instance;
        }
    }

    /**
     * Appraises a vendor of a site (buildingId, vendorId, rating, subject, message), 2038.
     */
    @Override
    public void requestEstimate(Context context, HashMap<String, String> params) {
        requestModel(context, "/site/addAppraise", params, true, 2038, Object.class);
    }

    /**
     * One page of a site's appraisals, delivered under 2039 as a list of Models.OrderDetail. The
     * message slot carries "type,1" when the page is full (more may follow), else "type,0".
     */
    @Override
    public void requestContract(Context context, HashMap<String, String> params) {
        final String type = params.get("type");
        final String pageSize = params.get("pageSize");
        request(context, buildUrl(context, "/site/appraises?", params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result, new ResponseCallback() {
                    @Override
                    public void onArrayObject(JSONArray listJson, JSONObject pageJson) {
                        try {
                            ArrayList<?> appraisals = (ArrayList<?>) parseModel(listJson, Models.OrderDetail.class);
                            String more = String.valueOf(appraisals.size()).equals(pageSize) ? "1" : "0";
                            deliver(2039, appraisals, 0, type + "," + more);
                        } catch (Exception e) {
                            deliver(2039, null, -1, "数据异常");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2039, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                deliver(2039, null, code, message);
            }
        });
    }

    /**
     * Adds a follow-up to a site (buildingId, message, imgSrc, atList); the new trackId is
     * delivered under 2037 as a String.
     */
    public void notifyEvent(Context context, HashMap<String, String> params) {
        requestModel(context, "/site/addTrack", params, true, 2037, String.class);
    }
}
