/*
 * Shows a full-screen popup for changing an order line's colour, size and quantity, and returns
 * the edited line through JoinCallBackListener. Callers fill it with setOrderDetail, then
 * setDynamicData and setSkuInfo, which both use the colour and size that setOrderDetail stored,
 * and finally show it with showAtLocation. Each grid tap updates selectColor or selectSize and
 * looks up the matching SKU id and stock in two JSON maps. The plus and minus buttons keep the
 * count between 1 and that stock. Confirm writes the choice into the same OrderDetail object,
 * calls the listener and dismisses the popup.
 */
package com.elnerel.bluebox.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.MallProduct;
import com.elnerel.bluebox.common.bean.MallProductSku;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.common.util.ImageUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.goodthings.adapter.GoodsDynamicAttrListAdp;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinInShopCartView extends RelativeLayout implements View.OnClickListener {

	/**
	 * The popup wraps this view itself as its full-screen content, so showing and dismissing it
	 * shows and hides the whole layout.
	 */
	PopupWindow popupWindow;
	OrderDetail orderDetail;
	ImageView windowBgImg;
	ImageView windowClose;
	ImageView windowImg;
	TextView windowName;
	TextView windowPrice;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	GridView windowSizeGrid;
	GridView windowColorGrid;
	GoodsDynamicAttrListAdp sizeAdp;
	GoodsDynamicAttrListAdp colorAdp;

	TextView windowReduction;
	TextView windowNumber;
	TextView windowAdd;
	Button windowConfirm;
	/**
	 * count is the chosen quantity, starting from the order line's quantity; stock is the amount
	 * available for the currently selected colour and size.
	 */
	int count;
	int stock;
	JoinCallBackListener listener;
	String selectColor;
	String selectSize;
	String skuId;
	/**
	 * skuMap maps colour followed by size to a SKU id, and skuStock maps that SKU id to an
	 * available count.
	 */
	JSONObject skuMap;
	JSONObject skuStock;
	/**
	 * This is true when the confirm button was last labelled for paying now rather than adding to
	 * the cart.
	 */
	boolean payOrAddToShopcart;

	public JoinInShopCartView(Context context) {
		super(context);
		init(context);
	}

	public JoinInShopCartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JoinInShopCartView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	void init(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.window_jonin_in_shop_cart, this);
		windowBgImg = (ImageView) findViewById(R.id.windowBgImg);
		windowClose = (ImageView) findViewById(R.id.windowClose);
		windowImg = (ImageView) findViewById(R.id.windowImg);
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// The product image is capped at a third of the display width.
		windowImg.setMaxWidth(wm.getDefaultDisplay().getWidth() / 3);
		windowName = (TextView) findViewById(R.id.windowName);
		windowPrice = (TextView) findViewById(R.id.windowPrice);
		windowSizeGrid = (GridView) findViewById(R.id.windowSizeGrid);
		windowColorGrid = (GridView) findViewById(R.id.windowColorGrid);
		windowReduction = (TextView) findViewById(R.id.windowReduction);
		windowNumber = (TextView) findViewById(R.id.windowNumber);
		windowAdd = (TextView) findViewById(R.id.windowAdd);
		windowConfirm = (Button) findViewById(R.id.windowConfirm);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.loading)
				.showImageForEmptyUri(R.mipmap.empty)
				.showImageOnFail(R.mipmap.failed).cacheInMemory(true)
				.cacheOnDisk(true).build();
		popupWindow = new PopupWindow(this,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.PopAlphaAnim);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		setListener();
	}

	void setListener() {
		windowClose.setOnClickListener(this);
		windowReduction.setOnClickListener(this);
		windowAdd.setOnClickListener(this);
		windowConfirm.setOnClickListener(this);
	}

	/**
	 * Captures the current window, blurs it and uses it as the popup background; the context must
	 * be an Activity for the cast to work.
	 */
	public void setBlur() {
		Bitmap bitm = AppUtil.getWindowBitm((Activity) getContext());
		bitm = ImageUtil.blur(bitm, (float) 0.1, 30);
		windowBgImg.setImageBitmap(bitm);
	}

	/**
	 * Fills in the name, image, price and quantity from the order line and keeps its colour and
	 * size as the starting selection that setDynamicData and setSkuInfo read.
	 */
	public void setOrderDetail(OrderDetail orderDetail) {
		this.orderDetail = orderDetail;
		String nameStr = orderDetail.getProductSku().getProduct().getName();
		String imgUrl = orderDetail.getProductSku().getProduct().getCover()
				.getAbsoluteMediaUrl();
		windowName.setText(TextUtils.isEmpty(nameStr) ? "" : nameStr);
		imageLoader.displayImage(imgUrl, windowImg, options);
		double price = orderDetail.getPrice();
		windowPrice.setText(getResources().getString(R.string.rmb)
				+ DataUtil.formatDouble(price));
		count = orderDetail.getQuantity();
		windowNumber.setText(count + getResources().getString(R.string.piece));
		selectColor = orderDetail.getProductSku().getBaseColor();
		selectSize = orderDetail.getProductSku().getSize();
	}

	/**
	 * Each non-empty list gets its own adapter, and the entry equal to the stored selection is
	 * highlighted; a null or empty list leaves that grid untouched.
	 */
	public void setDynamicData(ArrayList<String> sizeList,
			ArrayList<String> colorList) {
		if (sizeList != null && sizeList.size() > 0) {
			initGrid(windowSizeGrid, sizeList);
			sizeAdp = new GoodsDynamicAttrListAdp(getContext(), sizeList);
			windowSizeGrid.setAdapter(sizeAdp);
			for (int i = 0; i < sizeList.size(); i++) {
				if (sizeList.get(i).equals(selectSize)) {
					sizeAdp.setIndex(i);
					break;
				}
			}
		}
		if (colorList != null && colorList.size() > 0) {
			initGrid(windowColorGrid, colorList);
			colorAdp = new GoodsDynamicAttrListAdp(getContext(), colorList);
			windowColorGrid.setAdapter(colorAdp);
			for (int i = 0; i < colorList.size(); i++) {
				if (colorList.get(i).equals(selectColor)) {
					colorAdp.setIndex(i);
					break;
				}
			}
		}
	}

	/**
	 * Resolves the SKU id and stock for the colour and size from setOrderDetail; grid taps also
	 * read these maps, so this call must come before the user picks anything.
	 */
	public void setSkuInfo(JSONObject skuMap, JSONObject skuStock) {
		this.skuMap = skuMap;
		this.skuStock = skuStock;
		skuId = getSkuProductId(selectColor, selectSize);
		stock = getStock(selectColor, selectSize);
	}

	/**
	 * 在底部弹出本窗口
	 * 
	 * @param parent
	 */
	public void showAtLocation(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * The column count comes from the length of the longest entry, and both grids share the same
	 * spacing and click listener.
	 */
	void initGrid(GridView grid, ArrayList<String> infos) {
		int maxLen = DataUtil.getArraMaxLen(infos);
		int col = DataUtil.getGridNumColumns(maxLen);
		grid.setNumColumns(col);
		grid.setHorizontalSpacing((int) getResources().getDimension(
				R.dimen.choose_tag_margin));
		grid.setVerticalSpacing((int) getResources().getDimension(
				R.dimen.choose_tag_margin));
		grid.setOnItemClickListener(DynamicAttrItemClickListener);
	}

	/**
	 * One listener serves both grids: a tap in the size grid changes selectSize, a tap in any
	 * other grid changes selectColor, and the SKU id and stock are then recomputed for the new
	 * pair.
	 */
	AdapterView.OnItemClickListener DynamicAttrItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			((GoodsDynamicAttrListAdp) parent.getAdapter())
					.setIndex(position);
			if (parent.getId() == windowSizeGrid.getId()) {
				selectSize = ((GoodsDynamicAttrListAdp) parent
						.getAdapter()).getDataSource().get(position);
			} else {
				selectColor = ((GoodsDynamicAttrListAdp) parent
						.getAdapter()).getDataSource().get(position);
			}
			skuId = getSkuProductId(selectColor, selectSize);
			stock = getStock(selectColor, selectSize);
		}
	};

	/**
	 * A missing key makes JSONObject throw, and the exception is caught, so an unknown combination
	 * counts as 0 in stock.
	 */
	int getStock(String selectColor, String selectSize) {
		int stock = 0;
		try {
			String mallProductSkuId = getSkuProductId(selectColor, selectSize);
			stock = skuStock.getInt(mallProductSkuId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stock;
	}

	/**
	 * The key is the colour string followed directly by the size, so colour Red and size M look up
	 * RedM; a missing key leaves the id empty.
	 */
	String getSkuProductId(String selectColor, String selectSize) {
		String mallProductSkuId = "";
		try {
			String key = selectColor + selectSize;
			mallProductSkuId = skuMap.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mallProductSkuId;
	}

	public void setJoinCallBackListener(JoinCallBackListener listener) {
		this.listener = listener;
	}

	public interface JoinCallBackListener {
		void joinInfo(OrderDetail detail);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.windowClose:
			popupWindow.dismiss();
			break;
		case R.id.windowReduction:
			// Quantity never drops below 1.
			if (count > 1) {
				count--;
				windowNumber.setText(count
						+ getResources().getString(R.string.piece));
			}
			break;
		case R.id.windowAdd:
			// Quantity grows only while it is below stock, so with stock 3 and count 3 the tap is
			// ignored.
			if (count < stock) {
				count++;
				windowNumber.setText(count
						+ getResources().getString(R.string.piece));
			}
			break;
		case R.id.windowConfirm:
			if (TextUtils.isEmpty(skuId) || count > stock) {// 没有这个颜色尺码，或库存不够
				ToastUtil.showShort(getContext(), R.string.nostock);
				break;
			}
			// detail, sku and product are the same objects passed to setOrderDetail, so the order
			// line is edited in place before the listener sees it.
			OrderDetail detail = orderDetail;
			MallProductSku sku = orderDetail.getProductSku();
			MallProduct product = orderDetail.getProductSku().getProduct();
			sku.setId(skuId);
			sku.setBaseColor(selectColor);
			sku.setSize(selectSize);
			detail.setProductSku(sku);
			sku.setProduct(product);
			detail.setQuantity(count);
			if (listener != null) {
				listener.joinInfo(detail);
			}
			popupWindow.dismiss();
			break;
		}
	}

	public boolean getIsaddtoshopcart() {
		return payOrAddToShopcart;
	}

	/**
	 * Sets the button label and records the chosen mode for getIsaddtoshopcart.
	 */
	public void changeWindowConfirmText(boolean payNow) {
		if (payNow) {
			windowConfirm.setText(getResources().getString(R.string.paynow));
		} else {
			windowConfirm.setText(getResources().getString(R.string.join_in_shopping_cart));
		}
		payOrAddToShopcart = payNow;
	}
}
