/*
 * Parses a channel-list response string into a Channel that holds the item list and the paging
 * metadata. The base class's analyOK check decides whether parsing starts at all. The expected
 * shape is an object whose "data" holds an "items" array and a "_meta" object. The method returns
 * null when the check fails or any required key is missing or of the wrong type, so callers must
 * test for null.
 */
package com.elnerel.bluebox.goodthings.channel.json;

import com.elnerel.bluebox.common.bean._meta;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.goodthings.channel.bean.Channel;
import com.elnerel.bluebox.goodthings.channel.bean.ChannelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelJsonAnaly extends BaseJsonAnaly {
    public static Channel analyChannelList(String string) {
        Channel channel;
        if (!analyOK(string)) {
            channel = null;
        } else {
            channel = new Channel();
            try {
                JSONObject json = new JSONObject(string);
                JSONObject jsonData = json.getJSONObject("data");
                ChannelItem channelItem;
                ArrayList<ChannelItem> channelItems = new ArrayList<>();
                JSONArray jsonArray = jsonData.getJSONArray("items");
                // Each item must carry "id", "name" and "icon" keys; one missing key throws and
                // discards the whole result.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    channelItem = new ChannelItem();
                    channelItem.setId(jsonObject.getString("id"));
                    channelItem.setName(jsonObject.getString("name"));
                    String iconString = jsonObject.getString("icon");
                    // The icon is first read as text so that an empty value gives a null icon.
                    // Only otherwise is it parsed as an object by analyCover.
                    if (DataUtil.netDataIsEmpty(iconString)) {
                        channelItem.setIcon(null);
                    } else {
                        JSONObject iconJson = jsonObject.getJSONObject("icon");
                        channelItem.setIcon(analyCover(iconJson));
                    }
                    channelItems.add(channelItem);
                }
                channel.setChannelItems(channelItems);
                JSONObject jsonObject_meta = jsonData.getJSONObject("_meta");
                _meta meta = analyMeta(jsonObject_meta);
                channel.setMeta(meta);
            } catch (JSONException e) {
                channel = null;
                e.printStackTrace();
            }
        }
        return channel;
    }
}
