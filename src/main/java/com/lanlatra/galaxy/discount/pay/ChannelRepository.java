/*
 * Channel lookups backed by the DiscountCore that PayServiceLocator returns for the given context.
 * Each method hands the core an inner callback that forwards onFinish and onError unchanged;
 * fetchChannels and fetchChannelDetail also forward the typed result as is, while fetchChannelInfo
 * receives raw JSON text, validates it and maps it into a ChannelInfo before calling back.
 */
package com.lanlatra.galaxy.discount.pay;

import android.content.Context;

import com.lanlatra.galaxy.discount.base.JsonValidator;
import com.lanlatra.galaxy.discount.core.DiscountCore;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChannelRepository extends JsonValidator implements ChannelApi {
    public String channelName;
    public String channelCode;
    public ArrayList<Results.ChannelDetail> channels;
    private int offset;
    private int limit;
    private int count;
    private int total;
    private DiscountCore service;

    /**
     * The core is looked up once here and reused by every call on this instance.
     */
    public ChannelRepository(Context context) {
        this.service = PayServiceLocator.getService(context);
    }

    /**
     * Filled only by fetchChannelInfo; id and name keep the org.json defaults when the expected
     * entries are missing.
     */
    public static class ChannelInfo {
        public long id;
        public String name;
    }

    public static class Results {

        /**
         * Returned by fetchChannelDetail; it adds images, maxFee, tags and status to the
         * ChannelDetail fields.
         */
        public static class ExtendedChannelDetail extends ChannelDetail {
            public ArrayList<String> images;
            public int maxFee;
            public ArrayList<String> tags;
            public int status;
        }

        public static class ChannelDetail {
            public long channelId;
            public String channelName;
            public String channelSubCode;
            public int type;
            public int rate;
            public int sort;
            public int minFee;
            public int count;
        }
    }

    @Override
    public void fetchChannelInfo(final Callbacks.Callback<ChannelInfo> callback) {
        this.service.fetchChannelInfo(new Callbacks.Callback<String>() {
            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onSuccess(String data) {
                // validateJson never returns false: invalid text throws IllegalStateException out
                // of this onSuccess, so neither onSuccess nor onError of the caller runs for it.
                if (ChannelRepository.this.validateJson(data)) {
                    ChannelInfo info = new ChannelInfo();
                    try {
                        // Any exception while reading, such as a JSONException for malformed text
                        // or a NullPointerException when the nested object is absent, becomes
                        // onError with code -1; the return stops onSuccess from firing too.
                        JSONObject jsonObject = new JSONObject(data).optJSONObject("");
                        // Missing entries inside the object do not throw: optString and optLong
                        // fall back to their defaults.
                        info.name = jsonObject.optString("");
                        info.id = jsonObject.optLong("");
                    } catch (Exception e) {
                        callback.onError(-1, e.getMessage());
                        return;
                    }
                    // Because this call sits outside the try, an exception thrown by the
                    // caller's onSuccess is not caught here.
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    @Override
    public void fetchChannels(final Callbacks.Callback<ArrayList<Results.ChannelDetail>> callback) {
        // The core already delivers typed ChannelDetail lists, so this wrapper adds no validation
        // or parsing.
        this.service.fetchChannels(new Callbacks.Callback<ArrayList<Results.ChannelDetail>>() {
            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onSuccess(ArrayList<Results.ChannelDetail> channelDetails) {
                callback.onSuccess(channelDetails);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    @Override
    public void fetchChannelDetail(String channelName, String channelCode, final Callbacks.Callback<Results.ExtendedChannelDetail> callback) {
        // Arguments go to the core unchanged; null or empty names are not checked here.
        this.service.fetchChannelDetail(channelName, channelCode, new Callbacks.Callback<Results.ExtendedChannelDetail>() {
            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onSuccess(Results.ExtendedChannelDetail extendedChannelDetail) {
                callback.onSuccess(extendedChannelDetail);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }
}
