/*
 * Declares three callback-based channel lookups: a channel list, one channel's extended detail by
 * name and code, and general channel info.
 */
package com.lanlatra.galaxy.discount.pay;

import com.lanlatra.galaxy.discount.core.callback.Callbacks;

import java.util.ArrayList;

public interface ChannelApi {
    void fetchChannelDetail(String channelName, String channelCode, Callbacks.Callback<ChannelRepository.Results.ExtendedChannelDetail> callback);

    void fetchChannelInfo(Callbacks.Callback<ChannelRepository.ChannelInfo> callback);

    void fetchChannels(Callbacks.Callback<ArrayList<ChannelRepository.Results.ChannelDetail>> callback);
}
