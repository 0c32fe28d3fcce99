package com.lanlatra.galaxy.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * POST body of a MessageService request, sent as "key_post_data". Callers fill the map under
 * several names; all of them are the same map, which RequestManager reads as {@code map}.
 */
public class Params implements Parcelable {

    public final HashMap<String, String> map;
    public final HashMap<String, String> values, paramMap, data, params, entity;

    public Params() {
        this(new HashMap<String, String>());
    }

    private Params(HashMap<String, String> map) {
        this.map = map;
        values = paramMap = data = params = entity = map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(map);
    }

    public static final Creator<Params> CREATOR = new Creator<Params>() {
        @Override
        public Params createFromParcel(Parcel source) {
            HashMap<String, String> map = new HashMap<String, String>();
            source.readMap(map, Params.class.getClassLoader());
            return new Params(map);
        }

        @Override
        public Params[] newArray(int size) {
            return new Params[size];
        }
    };
}
