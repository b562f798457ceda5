/*
 * Turns the feed and story-detail JSON responses into bean objects. Both parsers first pass the
 * raw text through analyOK, then walk the "data" object with org.json. Any JSONException from a
 * missing or mistyped required field stops the whole parse, and the caller gets null instead of a
 * partial object. Optional fields are checked with has, isNull or netDataIsEmpty and replaced by
 * defaults.
 */
package com.elnerel.bluebox.shesaid.json;

import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean._meta;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.shesaid.bean.Article;
import com.elnerel.bluebox.shesaid.bean.StoryData;
import com.elnerel.bluebox.shesaid.bean.StoryDetail;
import com.elnerel.bluebox.shesaid.bean.StoryItem;
import com.elnerel.bluebox.shesaid.bean.StoryMallSaleDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryJsonAnaly extends BaseJsonAnaly {
	
	/**
	 * Builds a StoryData from a feed response. It returns null when analyOK rejects the text or
	 * when a required field is absent, including "data.items" and "data._meta".
	 */
	public static StoryData analyStoryData(String content) {
		StoryData storyData = null;
		if (!analyOK(content)) {
			return null;
		}
		storyData = new StoryData();
		try {
			JSONObject contentObject = new JSONObject(content);
			JSONObject dataObject = contentObject.getJSONObject("data");
			JSONArray itemsArray = dataObject.getJSONArray("items");
			ArrayList<StoryItem> storyItems = new ArrayList<StoryItem>();
			for (int i = 0; i < itemsArray.length(); i++) {
				JSONObject itemObject = itemsArray.getJSONObject(i);
				StoryItem storyItem = new StoryItem();
				if (itemObject.has("referenceTable")) {
					String referenceTable = itemObject
							.getString("referenceTable");
					storyItem.setReferenceTable(referenceTable);
				}
				if (itemObject.has("referenceId")) {
					String referenceId = itemObject.getString("referenceId");
					storyItem.setReferenceId(referenceId);
				}
				if (itemObject.has("id")) {
					String id = itemObject.getString("id");
					storyItem.setId(id);
				}
				// An item with a homeTaShuo wrapper takes its id from the wrapper, overwriting any
				// top-level id, and its article from homeTaShuo.crmArticle; for example
				// {"id":"5","homeTaShuo":{"id":"9",...}} ends with id "9" and type 1.
				if (itemObject.has("homeTaShuo")) {
					String id = itemObject.getJSONObject("homeTaShuo").getString(
							"id");
					storyItem.setId(id);
					Article article = analyArticle(itemObject.getJSONObject(
							"homeTaShuo").getJSONObject("crmArticle"));
					storyItem.setArticle(article);
					storyItem
							.setType(1);
					storyItems.add(storyItem);
				} else if (!itemObject.isNull("mallSaleHeader")) {
					storyItem.setStory(analyStory(itemObject.getJSONObject("mallSaleHeader")));
					storyItem.setType(0);
					storyItems.add(storyItem);
				} else {
					Article article = analyArticle(itemObject
							.getJSONObject("crmArticle"));
					storyItem.setArticle(article);
					storyItem
							.setType(1);
					storyItems.add(storyItem);
				}
			}
			storyData.setStoryItems(storyItems);
			// Parsed after the items, so a missing _meta also throws away the item list already
			// built.
			_meta meta = analyMeta(dataObject.getJSONObject("_meta"));
			storyData.setMeta(meta);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return storyData;
	}

	/**
	 * Builds a StoryDetail from a detail response. id, displayDate and baseWeather are required
	 * strings. name and describe fall back to "", and likeCount and readCount fall back to "0",
	 * when netDataIsEmpty reports them empty.
	 */
	public static StoryDetail analyStoryDetail(String content) {
		StoryDetail story = null;
		JSONObject object = null;
		if (!analyOK(content)) {
			return null;
		}
		try {
			object = new JSONObject(content);
			story = new StoryDetail();
			JSONObject dataObject = object.getJSONObject("data");

			//id
			String id = dataObject.getString("id");
			story.setId(id);
			//name
			if (DataUtil.netDataIsEmpty( dataObject.getString("name"))) {
				story.setName("");
			} else {
				story.setName(dataObject.getString("name"));

			}
			//describe
			if (DataUtil.netDataIsEmpty(dataObject.getString("describe"))) {
				story.setDescribe("");
			} else {
				story.setDescribe(dataObject.getString("describe"));
			}
			//displayDate
			String displayDate = dataObject.getString("displayDate");
			story.setDisplayDate(displayDate);

			//likeCount
			if (DataUtil.netDataIsEmpty( dataObject.getString("likeCount"))) {
				story.setLikeCount("0");
			}else {
				story.setLikeCount(dataObject.getString("likeCount"));

			}
			//readCount
			if (DataUtil.netDataIsEmpty( dataObject.getString("readCount"))) {
				story.setReadCount("0");
			} else {
				story.setReadCount(dataObject.getString("readCount"));

			}
			//baseWeather
			story.setBaseWeather(dataObject.getString("baseWeather"));

			if (!DataUtil.netDataIsEmpty(dataObject.getString("cover"))) {//没有封面时 cover 为 null
				JSONObject coverObject = dataObject
						.getJSONObject("cover");
				Cover cover = analyCover(coverObject);
				story.setCover(cover);
			}
			// The sale details are optional. When they are present, each entry needs a describe
			// string, and mallProductId is left null when it is missing or empty.
			if (dataObject.has("mallSaleDetail")) {
				JSONArray mallSaleDetailArray = dataObject
				.getJSONArray("mallSaleDetail");
				ArrayList<StoryMallSaleDetail> details = new ArrayList<StoryMallSaleDetail>();
				for (int i = 0; i < mallSaleDetailArray.length(); i++) {
					StoryMallSaleDetail detail = new StoryMallSaleDetail();
					JSONObject detailObject = mallSaleDetailArray.getJSONObject(i);
					String describe = detailObject.getString("describe");
					detail.setDescribe(describe);
					if (detailObject.has("mallProductId")) {
						if (DataUtil.netDataIsEmpty(detailObject.getString("mallProductId"))) {
							detail.setMallProductId(null);
						}else {
							detail.setMallProductId(detailObject.getString("mallProductId"));
						}

					} else {
						detail.setMallProductId(null);
					}

					// Android's org.json getString returns the text "null" for a JSON null, so
					// this check tells a null image from an image object; a missing image key
					// still throws.
					if ("null".equals(detailObject.getString("image"))) {
						detail.setImage(null);
					}else {
						Cover coverImage = analyCover(detailObject
								.getJSONObject("image"));
						detail.setImage(coverImage);
					}

					details.add(detail);
				}
				story.setDetails(details);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return story;
	}

}
