/*
 * Turns server JSON text into the app's goods beans: a feed of mixed entries, brand details, goods
 * tags, paged goods lists and a single goods detail. Each public method parses the text into a
 * JSONObject, goes down into its data object and fills beans field by field. Nested image objects
 * go to analyCover, and feed entries go to the analyPopular, analyPopularTag and analyPopularBrand
 * helpers. Every public method except analyGoodTag first checks analyOK and returns null when it
 * refuses the text. A JSONException is printed, and except in analyGoodTag it makes the method
 * return null rather than a partly filled result.
 */
package com.elnerel.bluebox.goodthings.json;

import android.text.TextUtils;

import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean.MallProductAttribute;
import com.elnerel.bluebox.common.bean.MallProductBrand;
import com.elnerel.bluebox.common.bean.MallProductDescribe;
import com.elnerel.bluebox.common.bean.MallProductTag;
import com.elnerel.bluebox.common.bean._meta;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.goodthings.bean.GoodThings;
import com.elnerel.bluebox.goodthings.bean.Goods;
import com.elnerel.bluebox.goodthings.bean.GoodsDetail;
import com.elnerel.bluebox.goodthings.bean.GoodsItem;
import com.elnerel.bluebox.goodthings.bean.GoodsTag;
import com.elnerel.bluebox.goodthings.bean.ModuleProduct;
import com.elnerel.bluebox.goodthings.bean.ModuleProductBrand;
import com.elnerel.bluebox.goodthings.brand.bean.BrandItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsJsonAnaly extends BaseJsonAnaly {

	/**
	 * Returns null when analyOK rejects the text or any entry fails to parse; an empty items array
	 * gives an empty list.
	 */
	public static ArrayList<GoodThings> analyGoodThings(String json){
		ArrayList<GoodThings> gts = null;
		

		if(!analyOK(json)){
			return gts;
		}else{
			try {
				// The list is created before parsing so that a valid response with no items yields
				// an empty list; the catch resets it to null, so a partial list never reaches the
				// caller.
				gts = new ArrayList<GoodThings>();
				JSONObject jo = new JSONObject(json);
				JSONObject joData = jo.getJSONObject("data");
				JSONArray jaItems = joData.getJSONArray("items");
				for(int i=0;i<jaItems.length();++i){
					JSONObject item = jaItems.getJSONObject(i);
					GoodThings gt = new GoodThings();
					gt.setId(item.getString("id"));
					String referenceTable = item.getString("referenceTable");
					gt.setReferenceTable(referenceTable);
					gt.setReferenceId(item.getString("referenceId"));
					// referenceTable picks the nested object: MallProduct fills popular,
					// MallProductTag fills tag, MallProductBrand fills brand; any other value
					// still adds the entry, holding only its id and reference fields.
					if(referenceTable.equals("MallProduct")){
						JSONObject joMallProduct = item.getJSONObject("mallProduct");
						ModuleProduct po = analyPopular(joMallProduct);
						gt.setPopular(po);
					}else if(referenceTable.equals("MallProductTag")){
						JSONObject joMallProductTag = item.getJSONObject("mallProductTag");
						MallProductTag pt = analyPopularTag(joMallProductTag);
						gt.setTag(pt);
					}else if(referenceTable.equals("MallProductBrand")){
						JSONObject joPopularBrand = item.getJSONObject("mallProductBrand");
						ModuleProductBrand pob = analyPopularBrand(joPopularBrand);
						gt.setBrand(pob);
					}
					gts.add(gt);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				gts = null;
			}
		}
			
		return gts;
	}


	/**
	 * Parses a product entry of the feed; id, name, originalPrice, salePrice and cover must all
	 * exist as keys, or a getter throws and the whole feed is dropped.
	 */
	static ModuleProduct analyPopular(JSONObject jo) throws JSONException{
		ModuleProduct mp = new ModuleProduct();
		jo.toString();
		// Stock is optional: when the key is absent the setter is not called, and when it is
		// present but empty it is stored as null.
		if(jo.has("mallProductSkuStock")){
			String skuStock = jo.getString("mallProductSkuStock");
			if(!TextUtils.isEmpty(skuStock)){
				mp.setMallProductSkuStock(skuStock);
			}else
				mp.setMallProductSkuStock(null);
		}
		mp.setId(jo.getString("id"));
		mp.setName(jo.getString("name"));
		mp.setOriginalPrice(jo.getString("originalPrice"));
		// salePrice is read as a number before formatting, so a value that cannot be read as a
		// double throws here.
		mp.setSalePrice(DataUtil.formatDouble(jo.getDouble("salePrice")));
		// The cover is first read as a string so netDataIsEmpty can test it, and only then read
		// again as an object; when the test reports it empty the cover is set to null.
		if(!DataUtil.netDataIsEmpty(jo.getString("cover")))
		{
			JSONObject cover = jo.getJSONObject("cover");
			mp.setCover(analyCover(cover));
		}
		else
			mp.setCover(null);

		return mp;
	};
	
	/**
	 * A tag entry needs id, name and icon keys; an icon that netDataIsEmpty reports empty becomes
	 * null instead of a parsed cover.
	 */
	static MallProductTag analyPopularTag(JSONObject jo) throws JSONException{
		MallProductTag pt = new MallProductTag();
		pt.setId(jo.getString("id"));
		pt.setName(jo.getString("name"));
		if(!DataUtil.netDataIsEmpty(jo.getString("icon"))){
			JSONObject joIcon = jo.getJSONObject("icon");
			pt.setIcon(analyCover(joIcon));
		}else{
			pt.setIcon(null);
		}
		
		return pt;
	}
	
	/**
	 * A brand entry needs id, name and logo keys, with the same empty-logo-to-null rule as the tag
	 * icon.
	 */
	static ModuleProductBrand analyPopularBrand(JSONObject jo) throws JSONException{
		ModuleProductBrand pob = new ModuleProductBrand();
		pob.setId(jo.getString("id"));
		pob.setName(jo.getString("name"));
		if(!DataUtil.netDataIsEmpty(jo.getString("logo"))){
			JSONObject joLogo = jo.getJSONObject("logo");
			pob.setLogo(analyCover(joLogo));
		}else{
			pob.setLogo(null);
		}
		
		return pob;
	}
	
	/**
	 * Unlike the feed helpers, every field here is optional and strings are trimmed. A logo or
	 * image that is present but empty is set to null, while an absent one leaves its setter
	 * uncalled.
	 */
	protected static BrandItem analyBrandItem(JSONObject jo) throws JSONException{
		BrandItem bi = new BrandItem();
		if(jo.has("id"))
			bi.setId(jo.getString("id").trim());
		if(jo.has("name"))
			bi.setName(jo.getString("name").trim());
		if(jo.has("namePinyin"))
			bi.setNamePinyin(jo.getString("namePinyin").trim());
		if(jo.has("describe")){
			bi.setDescribe(jo.getString("describe").trim());
		}
		if(jo.has("logo")){
			if(DataUtil.netDataIsEmpty(jo.getString("logo"))){
				bi.setLogo(null);
			}else{
				JSONObject joLogo = jo.getJSONObject("logo");
				bi.setLogo(analyCover(joLogo));
			}
		}	
		if(jo.has("image")){
			if(DataUtil.netDataIsEmpty(jo.getString("image"))){
				bi.setImage(null);
			}else{
				JSONObject joImage = jo.getJSONObject("image");
				bi.setImage(analyCover(joImage));
			}
		}
		
		return bi;
	}
	
	/**
	 * The brand is read from the data object itself; the result is null when analyOK rejects the
	 * text or parsing throws.
	 */
	public static BrandItem analyBrandDetail(String json){
		BrandItem bi = null;
		if(analyOK(json)){
			try {
				JSONObject jo = new JSONObject(json);
				JSONObject joData = jo.getJSONObject("data");
				bi = analyBrandItem(joData);
			} catch (JSONException e) {
				e.printStackTrace();
				bi = null;
			}
			
		}
		
		return bi;
	}

	/**
	 * Checks the success flag itself instead of calling analyOK: a missing or false flag gives
	 * null, and success without items gives an empty list. gts is not reset in the catch, so a
	 * failure partway returns the tags parsed before it.
	 */
	public static ArrayList<GoodsTag> analyGoodTag(String json){
		ArrayList<GoodsTag> gts = null;
		try {
			JSONObject jo = new JSONObject(json);
			if(jo.has("success")&&jo.getBoolean("success")){
				gts = new ArrayList<GoodsTag>();
				JSONObject joRoot = jo.getJSONObject("data");
				if(joRoot.has("items")){
					JSONArray ja = joRoot.getJSONArray("items");
					for(int i=0;i<ja.length();++i){
						JSONObject obj = ja.getJSONObject(i);
						GoodsTag gt = new GoodsTag();
						gt.setId(obj.getString("id"));
						gt.setName(obj.getString("name"));
						gts.add(gt);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return gts;
	}
	
	/**
	 * Builds a Goods page from data, which has an optional scheme, an optional items array and
	 * optional _meta paging; any JSONException, such as a missing required item key, returns null
	 * instead of the page built so far.
	 */
	public static Goods analyGoodsList(String json){
	
		Goods good = null;
		if(!BaseJsonAnaly.analyOK(json)){
			return good;
		}else{
			good = new Goods();
			try {
				JSONObject jo = new JSONObject(json);
				JSONObject joData = jo.getJSONObject("data");
				if(joData.has("scheme")){
					good.setScheme(joData.getString("scheme"));
				}
				if(joData.has("items")){
					ArrayList<GoodsItem> goodsItems = new ArrayList<GoodsItem>();
					// items is read first as a string so netDataIsEmpty can test it; only a
					// non-empty value is then parsed as an array.
					String items = joData.getString("items");
					if(DataUtil.netDataIsEmpty(items)){
						// 设置结果数量为0，使现实无数据
						good.setItems(goodsItems);	
					}else{
						JSONArray ja = joData.getJSONArray("items");																	
						for(int i=0;i<ja.length();++i){
							JSONObject obj = ja.getJSONObject(i);
							GoodsItem gi = new GoodsItem();
							// Stock, id, name and salePrice fall back to the empty string when
							// netDataIsEmpty reports them empty; id, name and salePrice must still
							// exist as keys, or getString throws.
							if (obj.has("mallProductSkuStock")) {
								 
							if (!DataUtil.netDataIsEmpty(obj.getString("mallProductSkuStock"))) {
								gi.setMallProductSkuStock(obj.getString("mallProductSkuStock"));

							}
							
							else {
								 gi.setMallProductSkuStock("");
								
							}
							}
							if (!DataUtil.netDataIsEmpty(obj.getString("id"))) {
								gi.setId(obj.getString("id"));
							}
							else {
								 gi.setId("");
							}
							if (!DataUtil.netDataIsEmpty(obj.getString("name"))) {
								gi.setName(obj.getString("name"));
							}
							else {
								
								gi.setName("");		
							}
							if (!DataUtil.netDataIsEmpty(obj.getString("salePrice"))) {
								gi.setPrice(obj.getString("salePrice"));
							}else{
								gi.setPrice("");	
							}
							//--------cover-------------
							if("null".equals(obj.get("cover").toString())){

								gi.setCover(null);
							}else{
								
								JSONObject joCover = obj.getJSONObject("cover");
								gi.setCover(analyCover(joCover));
							}
							
							// originalPrice is set only when it is present and not empty;
							// otherwise its setter is not called.
							if(obj.has("originalPrice")){
								if(!DataUtil.netDataIsEmpty(obj.getString("originalPrice"))){
									gi.setOriginalPrice(obj.getString("originalPrice"));
								}
							}
							goodsItems.add(gi);
						}
						good.setItems(goodsItems);	
					}
				}
				// Once _meta is present, all four paging ints are required; an absent _meta leaves
				// the page's meta unset.
				if(joData.has("_meta")){
					JSONObject joMeta = joData.getJSONObject("_meta");
					_meta meta = new _meta();
					meta.setTotalCount(joMeta.getInt("totalCount"));
					meta.setPageCount(joMeta.getInt("pageCount"));
					meta.setCurrentPage(joMeta.getInt("currentPage"));
					meta.setPerPage(joMeta.getInt("perPage"));
					good.setMeta(meta);
				}
				return good;
				
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * 解析宝贝详情
	 */
	public static GoodsDetail analyGoodDetail(String json){

		GoodsDetail gd ;
		if(!BaseJsonAnaly.analyOK(json)){
			return null;
		}else{
			gd = new GoodsDetail();
			try {
				JSONObject jo = new JSONObject(json);
				JSONObject joData = jo.getJSONObject("data");
				// Top-level scalars are optional and set only when present. Absent brand,
				// attributes, describes and images are set to null explicitly, while absent cover,
				// colors, sizes, SKU map, SKU stock and tags leave their setters uncalled.
				if(joData.has("id"))
					gd.setId(joData.getString("id"));
				if(joData.has("name"))
					gd.setName(joData.getString("name"));
				if(joData.has("brief"))
					gd.setBrief(joData.getString("brief"));
				if(joData.has("productId"))
					gd.setProductId(joData.getString("productId"));
				if(joData.has("salePrice"))
					gd.setSalePrice(joData.getDouble("salePrice"));
				// A present brand must carry id, name, describe, logo and image keys; a logo or
				// image that netDataIsEmpty reports empty becomes null.
				if(joData.has("mallProductBrand")){
					JSONObject joMallProductBrand = joData.getJSONObject("mallProductBrand");
					MallProductBrand brand = new MallProductBrand();
					brand.setId(joMallProductBrand.getString("id"));
					brand.setName(joMallProductBrand.getString("name"));
					brand.setDescribe(joMallProductBrand.getString("describe"));
					if(DataUtil.netDataIsEmpty(joMallProductBrand.getString("logo"))){
						brand.setLogo(null);
					}else{
						JSONObject joLogo = joMallProductBrand.getJSONObject("logo");
						Cover logo = analyCover(joLogo);
						brand.setLogo(logo);
					}
					if(DataUtil.netDataIsEmpty(joMallProductBrand.getString("image"))){
						brand.setImage(null);
					}else{
						JSONObject joImage = joMallProductBrand.getJSONObject("image");
						Cover image = analyCover(joImage);
						brand.setImage(image);
					}
					gd.setBrand(brand);
				}else{
					gd.setBrand(null);
				}
				if(joData.has("mallProductAttribute")){
					// Each attribute object must have name and value keys, or the whole detail is
					// dropped.
					JSONArray jaMallProductAttribute = joData.getJSONArray("mallProductAttribute");
					ArrayList<MallProductAttribute> attributes = new ArrayList<MallProductAttribute>();
					for(int i=0;i<jaMallProductAttribute.length();++i){
						MallProductAttribute attribute = new MallProductAttribute();
						JSONObject joAttribute = jaMallProductAttribute.getJSONObject(i);
						attribute.setName(joAttribute.getString("name"));
						attribute.setValue(joAttribute.getString("value"));
						attributes.add(attribute);
					}
					gd.setAttributes(attributes);
				}else{
					gd.setAttributes(null);
				}
				
				
				
				
				if(joData.has("mallProductDescribe")){
					JSONArray jaDescribe = joData.getJSONArray("mallProductDescribe");
					ArrayList<MallProductDescribe> describes = new ArrayList<MallProductDescribe>();
					for(int i=0;i<jaDescribe.length();++i){
						JSONObject jo2 = jaDescribe.getJSONObject(i);
						MallProductDescribe describe = new MallProductDescribe();
						String mallProductDescribeTypeKey = jo2.getString("mallProductDescribeTypeKey");
						describe.setMallProductDescribeTypeKey(mallProductDescribeTypeKey);
						// The type key picks the payload: 10 keeps text, 20 parses media as a
						// cover, and any other key clears both.
						if(mallProductDescribeTypeKey.equals("10")){
							describe.setText(jo2.getString("text"));
						}else if(mallProductDescribeTypeKey.equals("20")){
							if(DataUtil.netDataIsEmpty(jo2.getString("media"))){
								describe.setCover(null);
							}else{
								JSONObject joMedia = jo2.getJSONObject("media");
								Cover media = analyCover(joMedia);
								describe.setCover(media);
							}
						}else{
							describe.setText(null);
							describe.setCover(null);
						}
						describes.add(describe);
					}
					gd.setDescribes(describes);
				}
				else{
					gd.setDescribes(null);
				}
				if(joData.has("cover")){
					if(DataUtil.netDataIsEmpty(joData.getString("cover"))){
						gd.setCover(null);
					}else{
						JSONObject joCover = joData.getJSONObject("cover");
						gd.setCover(analyCover(joCover));
					}
				}
				if(joData.has("image")){
					// Each element of image must be an object, because every one goes through
					// analyCover.
					JSONArray jaImage = joData.getJSONArray("image");
					ArrayList<Cover> images = new ArrayList<Cover>();
					for(int i=0;i<jaImage.length();++i){
						Cover c = analyCover(jaImage.getJSONObject(i));
						images.add(c);
					}
					gd.setImages(images);
				}else{
					gd.setImages(null);
				}
				if(joData.has("color")){
					JSONArray jaColor = joData.getJSONArray("color");
					ArrayList<String> colors = new ArrayList<String>();
					for(int i=0;i<jaColor.length();i++){
						String color = jaColor.getString(i);
						colors.add(color);
					}
					gd.setColors(colors);
				}
				if(joData.has("size")){
					JSONArray jaSize = joData.getJSONArray("size");
					ArrayList<String> sizes = new ArrayList<String>();
					for(int i=0;i<jaSize.length();++i){
						String size = jaSize.getString(i);
						sizes.add(size);
					}
					gd.setSizes(sizes);
				}
				if(joData.has("mallProductSkuMap")){
					// The SKU map and stock are stored as the raw JSONObject values, not turned
					// into beans.
					JSONObject joSkuMap = joData.getJSONObject("mallProductSkuMap");
					gd.setMallProductSkuMap(joSkuMap);
				}
				if(joData.has("mallProductSkuStock")){
					JSONObject joSkuStock = joData.getJSONObject("mallProductSkuStock");
					gd.setMallProductSkuStock(joSkuStock);
				}
				
				if(joData.has("mallProductTag")){
					ArrayList<MallProductTag> mallProductTags = new ArrayList<MallProductTag>();
					JSONArray jaProductTag = joData.getJSONArray("mallProductTag");
					for(int i=0;i<jaProductTag.length();++i){
						JSONObject joProductTag = jaProductTag.getJSONObject(i);
						MallProductTag mallProductTag = new MallProductTag();
						mallProductTag.setId(joProductTag.getString("id"));
						mallProductTag.setName(joProductTag.getString("name"));
						if(DataUtil.netDataIsEmpty(joProductTag.getString("icon"))){
							mallProductTag.setIcon(null);
						}else{
							mallProductTag.setIcon(analyCover(joProductTag.getJSONObject("icon")));
						}
						mallProductTags.add(mallProductTag);
					}
					gd.setProductTags(mallProductTags);
				}
				
			} catch (JSONException e) {
				// Any failure discards the partly built detail, so callers get either a full parse
				// or null.
				e.printStackTrace();
				gd = null;
			}
		}
			
		
		return gd;
	}
}
