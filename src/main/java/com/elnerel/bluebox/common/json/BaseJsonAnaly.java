/*
 * Turns server JSON replies into app beans and plain values. The methods that take a String parse
 * the raw reply themselves, print and swallow any JSONException, and return false or null instead.
 * The methods that take a JSONObject throw JSONException to their caller. analyArticle and
 * analyStory both reuse analyCover for nested media, and analyAliPayInfo calls analyOK first, so a
 * reply is parsed twice on that path.
 */
package com.elnerel.bluebox.common.json;

import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean.WeChatPayInfo;
import com.elnerel.bluebox.common.bean._meta;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.jinji.bean.Avatar;
import com.elnerel.bluebox.jinji.bean.CrmUser;
import com.elnerel.bluebox.shesaid.bean.Article;
import com.elnerel.bluebox.shesaid.bean.Story;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求的json解析
 */
public class BaseJsonAnaly {

    /**
     * Returns the top-level success flag; unparseable text or a missing or non-boolean success key
     * yields false.
     */
    public static boolean analyOK(String content) {
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(content);
            success = jsonObject.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Reads data.message from a reply; returns null when the text is not JSON or either key is
     * missing.
     */
    public static String analyFailedReason(String content) {
        String reason = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            reason = jsonObject.getJSONObject("data").getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reason;
    }

    /**
     * All four keys are required: a missing one throws JSONException and no Cover is returned.
     */
    public static Cover analyCover(JSONObject cover) throws JSONException {
        Cover coverObj = new Cover();
        coverObj.setType(cover.getString("type"));
        coverObj.setMediaHeight(cover.getString("mediaHeight"));
        coverObj.setMediaWidth(cover.getString("mediaWidth"));
        coverObj.setAbsoluteMediaUrl(cover.getString("absoluteMediaUrl"));
        return coverObj;
    }

    /**
     * Copies the paging counters; each of the four keys must be present and numeric, or
     * JSONException is thrown.
     */
    public static _meta analyMeta(JSONObject metaObj) throws JSONException {
        _meta meta = new _meta();
        meta.setTotalCount(metaObj.getInt("totalCount"));
        meta.setPageCount(metaObj.getInt("pageCount"));
        meta.setCurrentPage(metaObj.getInt("currentPage"));
        meta.setPerPage(metaObj.getInt("perPage"));
        return meta;
    }

    /**
     * Optional text keys are copied only when present, but likeCount, readCount, cover and video
     * are read with getString without a has check, so an absent key throws JSONException.
     */
    public static Article analyArticle(JSONObject data) throws JSONException {
        Article article = new Article();
        if (data.has("id"))
            article.setId(data.getString("id"));
        if (data.has("baseUserId"))
            article.setBaseUserId(data.getString("baseUserId"));
        if (data.has("name"))
            article.setName(data.getString("name"));
        if (data.has("describe"))
            article.setDescribe(data.getString("describe"));
        if (data.has("externalUrl"))
            article.setExternalUrl(data.getString("externalUrl"));
        if (data.has("displayDate"))
            article.setDisplayDate(data.getString("displayDate"));
        // The count is tested as text first and parsed with getInt only when
        // DataUtil.netDataIsEmpty does not flag it.
        if (!DataUtil.netDataIsEmpty(data.getString("likeCount")))
            article.setLikeCount(data.getInt("likeCount"));
        if (!DataUtil.netDataIsEmpty(data.getString("readCount")))
            article.setReadCount(data.getInt("readCount"));
        // When the cover text is flagged empty the cover is set to null; otherwise the nested
        // object goes through analyCover, and the video below follows the same rule.
        if (!DataUtil.netDataIsEmpty(data.getString("cover")))
            article.setCover(analyCover(data.getJSONObject("cover")));
        else
            article.setCover(null);
        if (!DataUtil.netDataIsEmpty(data.getString("video")))
            article.setVideo(analyCover(data.getJSONObject("video")));
        else
            article.setVideo(null);
        return article;
    }

    /**
     * Fills a Story with defaults for missing or empty fields: name and describe fall back to an
     * empty string, while likeCount, readCount, type and canComment fall back to the string 0, and
     * all counts stay as text.
     */
    public static Story analyStory(JSONObject data) throws JSONException {
        Story story = new Story();
        if (data.has("id"))
            story.setId(data.getString("id"));
        if (data.has("name") && !DataUtil.netDataIsEmpty(data.getString("name")))
            story.setName(data.getString("name"));
        else
            story.setName("");
        if (data.has("describe") && !DataUtil.netDataIsEmpty(data.getString("describe")))
            story.setDescribe(data.getString("describe"));
        else
            story.setDescribe("");
        if (data.has("displayDate"))
            story.setDisplayDate(data.getString("displayDate"));
        if (data.has("likeCount") && !DataUtil.netDataIsEmpty(data.getString("likeCount")))
            story.setLikeCount(data.getString("likeCount"));
        else
            story.setLikeCount("0");
        if (data.has("readCount") && !DataUtil.netDataIsEmpty(data.getString("readCount")))
            story.setReadCount(data.getString("readCount"));
        else
            story.setReadCount("0");
        if (data.has("type") && !DataUtil.netDataIsEmpty(data.getString("type")))
            story.setType(data.getString("type"));
        else
            story.setType("0");
        if (data.has("canComment") && !DataUtil.netDataIsEmpty(data.getString("canComment")))
            story.setCanComment(data.getString("canComment"));
        else
            story.setCanComment("0");
        if (data.has("baseWeather"))
            story.setBaseWeather(data.getString("baseWeather"));
        // org.json renders a JSON null as the text null, so {"cover": null} gives a null cover,
        // while an absent cover key throws JSONException here.
        if ("null".equals(data.getString("cover")))
            story.setCover(null);
        else
            story.setCover(analyCover(data.getJSONObject("cover")));
        // The author is built only when crmUser exists and is not JSON null; its name, id and
        // nested avatar with all four media keys are then required.
        if (data.has("crmUser")) {
            if (data.getString("crmUser") != null && !"null".equals(data.getString("crmUser"))) {
                JSONObject crmUserJson = data.getJSONObject("crmUser");
                CrmUser crmUser = new CrmUser();
                crmUser.setName(crmUserJson.getString("name"));
                crmUser.setId(crmUserJson.getString("id"));
                JSONObject avatarJson = crmUserJson.getJSONObject("avatar");
                Avatar avatar = new Avatar();
                avatar.setAbsoluteMediaUrl(avatarJson.getString("absoluteMediaUrl"));
                avatar.setMediaHeight(avatarJson.getString("mediaHeight"));
                avatar.setMediaWidth(avatarJson.getString("mediaWidth"));
                avatar.setType(avatarJson.getString("type"));
                crmUser.setAvatar(avatar);
                story.setCrmUser(crmUser);
            } else
                story.setCrmUser(null);
        } else
            story.setCrmUser(null);
        return story;
    }

    /**
     * Returns the data value as text only when analyOK reports success; for example
     * {"success":true,"data":"abc"} gives abc, an object value comes back as its JSON text, and
     * any failure gives null.
     */
    public static String analyAliPayInfo(String content) {
        String dataJson = null;
        if (analyOK(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                dataJson = jsonObject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataJson;
    }

    /**
     * Maps the data object onto WeChatPayInfo without checking success; the JSON key package goes
     * into setPackageValue, and any missing key or parse error drops the half-filled bean and
     * returns null.
     */
    public static WeChatPayInfo analyWeChatPayInfo(String content) {
        WeChatPayInfo weChatPayInfo = null;
        try {
            weChatPayInfo = new WeChatPayInfo();
            JSONObject result = new JSONObject(content);
            JSONObject data = result.getJSONObject("data");
            weChatPayInfo.setAppid(data.getString("appid"));
            weChatPayInfo.setPartnerid(data.getString("partnerid"));
            weChatPayInfo.setPrepayid(data.getString("prepayid"));
            weChatPayInfo.setPackageValue(data.getString("package"));
            weChatPayInfo.setNoncestr(data.getString("noncestr"));
            weChatPayInfo.setTimestamp(data.getString("timestamp"));
            weChatPayInfo.setSign(data.getString("sign"));
        } catch (JSONException e) {
            e.printStackTrace();
            weChatPayInfo = null;
        }
        return weChatPayInfo;
    }

}
