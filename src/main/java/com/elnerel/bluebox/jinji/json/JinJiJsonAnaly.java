/*
 * Turns JSON response strings into bean objects: a paged story list, one detail with its sale
 * entries, and a list of comments. Each public method first asks analyOK whether the response is
 * usable and returns null when it isn't. A JSONException during parsing, such as a required key
 * missing, also makes the whole result null rather than a partial one. Optional fields are checked
 * with has, netDataIsEmpty or a literal "null" comparison and fall back to null, an empty string
 * or "0". Nested products and covers go through analyMallProduct and analyCover.
 */
package com.elnerel.bluebox.jinji.json;

import android.text.TextUtils;
import android.util.Log;

import com.elnerel.bluebox.common.bean.CommentDetails;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean._meta;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.jinji.bean.Avatar;
import com.elnerel.bluebox.jinji.bean.CrmUser;
import com.elnerel.bluebox.jinji.bean.JinJiDetail;
import com.elnerel.bluebox.jinji.bean.MallProduct;
import com.elnerel.bluebox.jinji.bean.MallSaleDetail;
import com.elnerel.bluebox.shesaid.bean.Story;
import com.elnerel.bluebox.shesaid.bean.StoryData;
import com.elnerel.bluebox.shesaid.bean.StoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JinJiJsonAnaly extends BaseJsonAnaly {
	/**
	 * Items may be wrapped in a homeJinJi object or be bare; both shapes become StoryItems whose
	 * story comes from the mallSaleHeader object. The paging info from data._meta goes into the
	 * same StoryData.
	 */
	public static StoryData analyJinJiList(String str){
		StoryData storyData=null;
		if(!analyOK(str)) {
			return storyData;
		}
		try {
			storyData = new StoryData();
			JSONObject jsonObject = new JSONObject(str);
			JSONObject dataObject = jsonObject.getJSONObject("data");//data
			JSONArray items = dataObject.getJSONArray("items");

			ArrayList<StoryItem> storyItems = new ArrayList<StoryItem>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject itemObject = items.getJSONObject(i);
				if (itemObject.has("homeJinJi")) {
					itemObject = itemObject.getJSONObject("homeJinJi");
				}
				StoryItem storyItem = new StoryItem();
				storyItem.setId(itemObject.getString("id"));
				// A missing referenceId is stored as null explicitly, while a missing
				// referenceTable leaves that field at whatever StoryItem starts with.
				if (itemObject.has("referenceId")) {
					storyItem.setReferenceId(itemObject.getString("referenceId"));
				} else {
					storyItem.setReferenceId(null);
				}
				if (itemObject.has("referenceTable")) {
					storyItem.setReferenceTable(itemObject.getString("referenceTable"));
				}
				// There is no has check here: an item without mallSaleHeader throws, and the catch
				// below then discards every item already parsed.
				Story story = analyStory(itemObject.getJSONObject("mallSaleHeader"));
				storyItem.setStory(story);

				storyItems.add(storyItem);
			}
			storyData.setStoryItems(storyItems);

			_meta meta = analyMeta(dataObject.getJSONObject("_meta"));
			storyData.setMeta(meta);
		} catch (JSONException e) {
			e.printStackTrace();
			storyData = null;
		}
		return storyData;
	}

	public static JinJiDetail analyJinJiDetail(String content) {
		JinJiDetail jinJiDetail = null;
		// Logs the full response body at info level, before it is validated.
		Log.i("----------content", content);
		if (analyOK(content)) {

			try {
				JSONObject json = new JSONObject(content);
				jinJiDetail = new JinJiDetail();
				JSONObject dataJSONObject = json.getJSONObject("data");
				jinJiDetail.setId(dataJSONObject.getString("id"));//设置id
				dataJSONObject.has("crmUser");
				// Testing the string form with netDataIsEmpty lets a JSON null crmUser count as
				// absent; in that case crmUser is set to null and no avatar is parsed.
				if (dataJSONObject.has("crmUser") && !DataUtil.netDataIsEmpty(dataJSONObject.getString("crmUser"))) {
					JSONObject crmUser = dataJSONObject.getJSONObject("crmUser");

					CrmUser user = new CrmUser();
					user.setName(crmUser.getString("name"));
					user.setId(crmUser.getString("id"));
					if (!DataUtil.netDataIsEmpty(crmUser.getString("avatar"))) {//没有头像时 avatar 为 null
						JSONObject avatar = crmUser.getJSONObject("avatar");
						Avatar avatar1 = new Avatar();
						avatar1.setAbsoluteMediaUrl(avatar.getString("absoluteMediaUrl"));
						avatar1.setMediaHeight(avatar.getString("mediaHeight"));
						avatar1.setMediaWidth(avatar.getString("mediaWidth"));
						avatar1.setType(avatar.getString("type"));
						user.setAvatar(avatar1);
					}

					jinJiDetail.setCrmUser(user);//设置crmUser
				}else{
					jinJiDetail.setCrmUser(null);
				}
				// When missing or empty, name and describe default to an empty string, and type,
				// canComment, likeCount and readCount default to "0"; baseWeather instead stays
				// unset.
				if (dataJSONObject.has("name") && !DataUtil.netDataIsEmpty(dataJSONObject.getString("name"))) {
					jinJiDetail.setName(dataJSONObject.getString("name"));//设置名字
				}else{
					jinJiDetail.setName("");
				}
				if (dataJSONObject.has("describe") && !DataUtil.netDataIsEmpty(dataJSONObject.getString("describe"))) {
					jinJiDetail.setDescribe(dataJSONObject.getString("describe"));//设置简介
				}else{
					jinJiDetail.setDescribe("");
				}
				// displayDate, cover and mallSaleDetail are read without a has check, so a
				// response missing any of them yields null for the whole detail.
				jinJiDetail.setDisplayDate(dataJSONObject.getString("displayDate"));//设置显示时间

				if (dataJSONObject.has("type") && !DataUtil.netDataIsEmpty(dataJSONObject.getString("type"))) {
					jinJiDetail.setType(dataJSONObject.getString("type"));//设置内容类型
				}else{
					jinJiDetail.setType("0");
				}
				if (dataJSONObject.has("canComment") && !DataUtil.netDataIsEmpty(dataJSONObject.getString("canComment"))) {
					jinJiDetail.setCanCommnet(dataJSONObject.getString("canComment"));//设置是否可以评论
				}else{
					jinJiDetail.setCanCommnet("0");
				}
				if (dataJSONObject.has("likeCount") && !DataUtil.netDataIsEmpty(dataJSONObject.getString("likeCount"))) {
					jinJiDetail.setLikeCount(dataJSONObject.getString("likeCount"));//设置点赞数量
				}else{
					jinJiDetail.setLikeCount("0");
				}
				if (dataJSONObject.has("readCount") && !DataUtil.netDataIsEmpty(dataJSONObject.getString("readCount"))) {
					jinJiDetail.setReadCount(dataJSONObject.getString("readCount"));//设置阅读数量
				}else{
					jinJiDetail.setReadCount("0");
				}
				if (dataJSONObject.has("baseWeather") && !DataUtil.netDataIsEmpty(dataJSONObject.getString("baseWeather"))) {
					jinJiDetail.setBaseWeather(dataJSONObject.getString("baseWeather"));//设置天气
				}
				if (DataUtil.netDataIsEmpty(dataJSONObject.getString("cover"))) {
					jinJiDetail.setCover(null);
				}else {
					Cover cover = analyCover(dataJSONObject.getJSONObject("cover"));
					jinJiDetail.setCover(cover);//设置封面
				}

				JSONArray ja = dataJSONObject.getJSONArray("mallSaleDetail");//goods

				ArrayList<MallSaleDetail> saleDetails = new ArrayList<MallSaleDetail>();

				for (int i = 0; i < ja.length(); i++) {
					MallSaleDetail detail = new MallSaleDetail();
					JSONObject j = ja.getJSONObject(i);
					detail.setDescribe(j.getString("describe"));
					// Without a product id the entry keeps only its text and image and mallProduct
					// is never read; with one, mallProduct must be an object or the whole detail
					// fails.
					if (DataUtil.netDataIsEmpty(j.getString("mallProductId"))) {
						detail.setMallProductId(null);
					}else {
						detail.setMallProductId(j.getString("mallProductId"));
						MallProduct mallProduct = analyMallProduct(j.getJSONObject("mallProduct"));//商品
						detail.setMallProduct(mallProduct);
					}
					// org.json returns the text "null" for a JSON null, so this literal comparison
					// is what detects a null image.
					if(("null").equals(j.getString("image"))){
						detail.setImage(null);
					}else {
						Cover cover = analyCover(j.getJSONObject("image"));
						detail.setImage(cover);//图片
					}
					saleDetails.add(detail);
				}

				jinJiDetail.setSaleDetails(saleDetails);
			} catch (JSONException e) {
				e.printStackTrace();
				jinJiDetail = null;
			}
		}
		return jinJiDetail;
	}

	/**
	 * Each item needs id and comment; likeCount, isCurrentUserLike and subCommentCount are copied
	 * only when present. The user is parsed only when its value is not the text "null", and the
	 * avatar only when it is neither empty nor "null".
	 */
	public static ArrayList<CommentDetails> analyJinJiCommentList(String str) {
		ArrayList<CommentDetails> commentDetailsList = null;
		if (analyOK(str)) {
			commentDetailsList = new ArrayList<CommentDetails>();
			try {
				JSONObject json = new JSONObject(str);
				JSONObject data = json.getJSONObject("data");
				JSONArray items = data.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject itemObject = items.getJSONObject(i);

					CommentDetails commentDetails = new CommentDetails();
					commentDetails.setId(itemObject.getString("id"));
					commentDetails.setComment(itemObject.getString("comment"));
					if (itemObject.has("likeCount"))
						commentDetails.setLikeCount(itemObject.getString("likeCount"));
					if (itemObject.has("isCurrentUserLike"))
						commentDetails.setIsCurrentUserLike(itemObject.getString("isCurrentUserLike"));
					if (itemObject.has("subCommentCount"))
						commentDetails.setSubCommentCount(itemObject.getString("subCommentCount"));

					if (itemObject.getString("crmUser") != null && !"null".equals(itemObject.getString("crmUser"))) {
						JSONObject crmUser = itemObject.getJSONObject("crmUser");

						CrmUser user = new CrmUser();
						user.setName(crmUser.getString("name"));
						user.setId(crmUser.getString("id"));

						if (!TextUtils.isEmpty(crmUser.getString("avatar")) && !"null".equals(crmUser.getString("avatar"))) {
							JSONObject avatar = crmUser.getJSONObject("avatar");
							Avatar avatar1 = new Avatar();
							avatar1.setAbsoluteMediaUrl(avatar.getString("absoluteMediaUrl"));
							avatar1.setMediaHeight(avatar.getString("mediaHeight"));
							avatar1.setMediaWidth(avatar.getString("mediaWidth"));
							avatar1.setType(avatar.getString("type"));
							user.setAvatar(avatar1);
						}
						commentDetails.setCrmUser(user);
					} else {
						commentDetails.setCrmUser(null);
					}

					commentDetailsList.add(commentDetails);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commentDetailsList = null;
			}
		}
		return commentDetailsList;
	}

	/**
	 * Parses the nested product of a sale entry. getDouble accepts a number or a numeric string,
	 * e.g. "12.5" becomes 12.5, and throws for anything else, which fails the whole detail.
	 */
	static MallProduct analyMallProduct(JSONObject json) throws JSONException{
		MallProduct mallProduct=new MallProduct();
		mallProduct.setId(json.getString("id"));
		mallProduct.setName(json.getString("name"));
		mallProduct.setSalePrice(json.getDouble("salePrice"));
		if (json.has("originalPrice")){
			mallProduct.setOriginalPrice(json.getString("originalPrice"));
		}else
			mallProduct.setOriginalPrice(null);
		if (DataUtil.netDataIsEmpty(json.getString("cover"))) {
			mallProduct.setCover(null);
		}else {
			Cover cover = analyCover(json.getJSONObject("cover"));
			mallProduct.setCover(cover);
		}
		// An absent mallProductSkuStock leaves the field unset, a present but empty one stores "",
		// and anything else stores the raw string.
		if (json.has("mallProductSkuStock")) {
			if (!DataUtil.netDataIsEmpty(json.getString("mallProductSkuStock"))) {
				mallProduct.setMallProductSkuStock(json.getString("mallProductSkuStock"));
			}else
				mallProduct.setMallProductSkuStock("");
		}
		return mallProduct;
	}
}
