/*
 * Shows a bottom popup in which the user picks a size, a color and a quantity for one order line,
 * then hands the edited OrderDetail back through JoinCallBackListener. Callers set it up in order:
 * setOrderDetail fills the header and the current color and size, setDynamicData builds the two
 * option grids and highlights those values, and setSkuInfo supplies the lookup tables used to
 * resolve the SKU id and its stock. Each grid tap re-resolves skuId and stock from the new pair.
 * The plus and minus buttons keep the count within 1 and that stock. While the popup is showing,
 * the host activity window is dimmed to half alpha, and onDismiss restores it.
 */
package com.elnerel.bluebox.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.MallProduct;
import com.elnerel.bluebox.common.bean.MallProductSku;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.goodthings.adapter.GoodsDynamicAttrListAdp;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.user.bluebox.ui.BlueBoxChooseActivity;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description： 商品规格和数量选择的UI弹出层
 */
public class NewJoinShopCartView extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * One adapter per option grid, created only when setDynamicData receives a non-empty list;
     * onItemClick reaches them through the tapped grid's adapter.
     */
    private GoodsDynamicAttrListAdp sizeAdapter, colorAdapter;

    private ImageView headImage, cancelImage;
    private TextView name, price, number, reduction, add;
    private Button windowConfirm;
    private HeaderGridView chooseSize, chooseColor;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    /**
     * Maps the concatenation color + size to a SKU id; read only in getSkuProductId.
     */
    JSONObject skuMap;
    /**
     * Maps a SKU id to its available stock as an int; read only in getStock.
     */
    JSONObject skuStock;

    JoinCallBackListener listener;

    OrderDetail orderDetail;

    /**
     * The currently chosen color and size, and the SKU id resolved from them ("" when the pair has
     * no entry).
     */
    String selectColor, selectSize, skuId;

    /**
     * count is the chosen quantity, seeded from the order; stock is the stock of the resolved SKU,
     * which caps count and gates the confirm button.
     */
    int count, stock;

    //true 代表立即支付，false 代表加入购物车
    boolean payOrAddToShopcart;

    Context context;

    PopupWindow popupWindow;

    public NewJoinShopCartView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public NewJoinShopCartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public NewJoinShopCartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
        setClipChildren(false);
        setBackgroundColor(getResources().getColor(R.color.transparent));

    }

    void init(Context context) {
        // Both layouts are inflated with this view as root, so they attach as its children and
        // each findViewById searches that shared tree.
        View view = LayoutInflater.from(context).inflate(R.layout.newjoininshopcartview, this);
        View headlayout = LayoutInflater.from(context).inflate(R.layout.shopcar_headimage, this);
        View viewById = view.findViewById(R.id.rl);
        name = (TextView) view.findViewById(R.id.name);
        price = (TextView) view.findViewById(R.id.price);
        headImage = (ImageView) headlayout.findViewById(R.id.headImage);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
        // Sizing is based on a quarter of the display width. On a 1080 px wide screen the head
        // image is 270x270, and the info block gets a left margin of 300 and a height of 245,
        // which places it beside the image.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, windowManager.getDefaultDisplay().getWidth() / 4 - 25
        );
        params.setMargins(windowManager.getDefaultDisplay().getWidth() / 4 + 30, 0, 0, 0);
        viewById.setLayoutParams(params);


        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(windowManager.getDefaultDisplay().getWidth() / 4, windowManager.getDefaultDisplay().getWidth() / 4);
        headImage.setLayoutParams(lp);


        chooseSize = (HeaderGridView) view.findViewById(R.id.chooseSizeGrid);
        chooseColor = (HeaderGridView) view.findViewById(R.id.chooseColorGrid);


        number = (TextView) view.findViewById(R.id.windowNumber);
        reduction = (TextView) view.findViewById(R.id.windowReduction);
        add = (TextView) view.findViewById(R.id.windowAdd);
        windowConfirm = (Button) view.findViewById(R.id.windowConfirm);
        cancelImage = (ImageView) view.findViewById(R.id.cancleImage);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loading)
                .showImageForEmptyUri(R.mipmap.empty)
                .showImageOnFail(R.mipmap.failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // The popup takes the full display width and four fifths of the display height, so 1536 px
        // on a 1920 px tall screen. With clipping off it may be drawn past the screen edges.
        popupWindow = new PopupWindow(this, windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight() * 4 / 5);
        popupWindow.setClippingEnabled(false);
        // 设置透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.PopAlphaAnim);
        popupWindow.setOutsideTouchable(false);

// 设置pop得到焦点
        popupWindow.setFocusable(true);
        // Dismissing by any route, whether the cancel icon, confirm, or a back press while
        // focused, runs onDismiss, which undoes the window dimming.
        popupWindow.setOnDismissListener(this);

        setListener();
    }

    /**
     * Sets the column count from DataUtil helpers applied to the option strings, and uses the
     * choose_tag_margin dimension as both horizontal and vertical spacing.
     */
    void initGrid(GridView grid, ArrayList<String> data) {
        int maxLen = DataUtil.getArraMaxLen(data);
        int numColumns = DataUtil.getGridNumColumns(maxLen);
        grid.setNumColumns(numColumns);

        int dimension = (int) getResources().getDimension(R.dimen.choose_tag_margin);

        grid.setHorizontalSpacing(dimension);
        grid.setVerticalSpacing(dimension);
    }

    void setListener() {


        chooseSize.setOnItemClickListener(NewJoinShopCartView.this);
        chooseColor.setOnItemClickListener(NewJoinShopCartView.this);

        cancelImage.setOnClickListener(NewJoinShopCartView.this);
        add.setOnClickListener(NewJoinShopCartView.this);
        reduction.setOnClickListener(NewJoinShopCartView.this);
        windowConfirm.setOnClickListener(NewJoinShopCartView.this);
    }

    /**
     * Must run before setDynamicData and setSkuInfo, because those read the selectColor and
     * selectSize set at the end of this method. The image URL falls back to "" if any link in the
     * cover chain throws. When it resolves, every "dev" in it becomes "prd".
     */
    public void setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
        String name = orderDetail.getProductSku().getProduct().getName();
        String imgUrl = "";
        try {
            imgUrl = orderDetail.getProductSku().getProduct().getCover().getAbsoluteMediaUrl().replace("dev", "prd");
        } catch (Exception ex) {
        }
        this.name.setText(TextUtils.isEmpty(name) ? "" : name);
        imageLoader.displayImage(imgUrl, headImage, options);
        double price = orderDetail.getPrice();
        this.price.setText(getResources().getString(R.string.rmb) + DataUtil.formatDouble(price));
        count = orderDetail.getQuantity();
        number.setText(String.valueOf(count) + getResources().getString(R.string.piece));
        selectColor = orderDetail.getProductSku().getBaseColor();
        selectSize = orderDetail.getProductSku().getSize();
    }

    /**
     * A null or empty list leaves that grid without an adapter. Otherwise the first entry equal to
     * the current selection is highlighted. If nothing matches, no index is set, but the selection
     * value itself stays as it was.
     */
    public void setDynamicData(ArrayList<String> sizeList, ArrayList<String> colorList) {
        if (sizeList != null && sizeList.size() > 0) {
            initGrid(chooseSize, sizeList);
            sizeAdapter = new GoodsDynamicAttrListAdp(getContext(), sizeList);
            chooseSize.setAdapter(sizeAdapter);
            for (int i = 0; i < sizeList.size(); i++) {
                if (sizeList.get(i).equals(selectSize)) {
                    sizeAdapter.setIndex(i);
                    break;
                }
            }
        }
        if (colorList != null && colorList.size() > 0) {
            initGrid(chooseColor, colorList);
            colorAdapter = new GoodsDynamicAttrListAdp(getContext(), colorList);
            chooseColor.setAdapter(colorAdapter);
            for (int i = 0; i < colorList.size(); i++) {
                if (colorList.get(i).equals(selectColor)) {
                    colorAdapter.setIndex(i);
                    break;
                }
            }
        }
    }

    /**
     * Resolves skuId and stock for the pair set by setOrderDetail. Until this has run, taps and
     * confirm have no tables to read.
     */
    public void setSkuInfo(JSONObject skuMap, JSONObject skuStock) {
        this.skuMap = skuMap;
        this.skuStock = skuStock;
        skuId = getSkuProductId(selectColor, selectSize);
        stock = getStock(selectColor, selectSize);
    }

    /**
     * Looks the SKU id up in skuStock. A missing key throws JSONException, which is logged, and 0
     * is returned. With 0 stock, plus never increments and confirm always shows the no-stock
     * toast.
     */
    int getStock(String color, String size) {
        int result = 0;
        try {
            String mallProductSkuId = getSkuProductId(color, size);
            result = skuStock.getInt(mallProductSkuId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The key is a plain concatenation, so color "Red" and size "M" look up "RedM". An absent key
     * returns "", and confirm treats that as an unavailable combination.
     */
    String getSkuProductId(String color, String size) {
        String id = "";
        try {
            String key = color + size;
            id = skuMap.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((GoodsDynamicAttrListAdp) parent.getAdapter()).setIndex(position);
        if (parent.getId() == chooseSize.getId()) {
            selectSize = ((GoodsDynamicAttrListAdp) parent.getAdapter()).getDataSource().get(position);
        } else
            selectColor = ((GoodsDynamicAttrListAdp) parent.getAdapter()).getDataSource().get(position);
        // Both values are re-resolved on every tap. count is not clamped here, so it can exceed
        // the new stock until confirm rejects it.
        skuId = getSkuProductId(selectColor, selectSize);
        stock = getStock(selectColor, selectSize);
    }


    public void setJoinCallBackListener(JoinCallBackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancleImage:
                popupWindow.dismiss();
                break;
            case R.id.windowReduction:
                // The quantity never goes below 1.
                if (count > 1) {
                    count--;
                    number.setText(String.valueOf(count) + getResources().getString(R.string.piece));
                }
                break;
            case R.id.windowAdd:
                // The quantity stops at the stock of the current SKU. For example, with stock 3
                // and count 3 a tap does nothing.
                if (count < stock) {
                    count++;
                    number.setText(String.valueOf(count) + getResources().getString(R.string.piece));
                }
                break;
            case R.id.windowConfirm:
                // Blocks when the pair maps to no SKU or the quantity exceeds stock, and the popup
                // stays open.
                if (TextUtils.isEmpty(skuId) || count > stock) {// 没有这个颜色尺码，或库存不够
                    ToastUtil.showShort(getContext(), R.string.nostock);
                    break;
                }
                // returnDetail is the same object passed to setOrderDetail, and productSku is its
                // own SKU. The caller's OrderDetail is therefore changed in place with the new id,
                // color, size and quantity before the listener receives it.
                OrderDetail returnDetail = orderDetail;
                final MallProductSku productSku = orderDetail.getProductSku();
                MallProduct product = orderDetail.getProductSku().getProduct();
                productSku.setId(skuId);
                productSku.setBaseColor(selectColor);
                productSku.setSize(selectSize);
                returnDetail.setProductSku(productSku);
                productSku.setProduct(product);
                returnDetail.setQuantity(count);
                if (listener != null)
                    listener.joinInfo(returnDetail);
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Checks the platform's config_showNavigationBar flag. When it is set, the popup is lifted by
     * navigation_bar_height so it sits above the on-screen buttons.
     */
    public void showAtLocation(View parent) {

        Resources resources = context.getResources();
        boolean isvisible = false;
        int navigationBarHeight = 0;

        int rid = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (rid > 0) {
            isvisible = resources.getBoolean(rid);
        }
        //有虚拟按键
        if (isvisible) {
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, navigationBarHeight);

        // The context must be a GoodsDetailAty or a BlueBoxChooseActivity. Any other type fails
        // the cast in the else branch. The window alpha is set to 0.5 to dim the page behind the
        // popup.
        if (context instanceof GoodsDetailAty) {
            final GoodsDetailAty aty = (GoodsDetailAty) context;
            WindowManager.LayoutParams lp = aty.getWindow().getAttributes();
            lp.alpha = 0.5f;
            aty.getWindow().setAttributes(lp);
        } else {
            final BlueBoxChooseActivity aty = (BlueBoxChooseActivity) context;
            WindowManager.LayoutParams lp = aty.getWindow().getAttributes();
            lp.alpha = 0.5f;
            aty.getWindow().setAttributes(lp);


        }
    }

    /**
     * Shows the popup without dimming the host window, though onDismiss still resets its alpha to
     * 1.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Receives the edited OrderDetail when confirm passes the SKU and stock checks.
     */
    public interface JoinCallBackListener {
        void joinInfo(OrderDetail orderDetail);
    }

    @Override
    public void onDismiss() {
        // Restores full alpha on the same two activity types that showAtLocation(View) dims.
        if (context instanceof GoodsDetailAty) {
            final GoodsDetailAty aty = (GoodsDetailAty) context;
            WindowManager.LayoutParams lp = aty.getWindow().getAttributes();
            lp.alpha = 1f;
            aty.getWindow().setAttributes(lp);
        } else {
            final BlueBoxChooseActivity aty = (BlueBoxChooseActivity) context;
            WindowManager.LayoutParams lp = aty.getWindow().getAttributes();
            lp.alpha = 1f;
            aty.getWindow().setAttributes(lp);
        }
    }

    /**
     * Returns the flag last set by changeWindowConfirmText. It is false if that method was never
     * called.
     */
    public boolean getIsaddtoshopcart() {
        return payOrAddToShopcart;
    }

    //改变弹窗确认字眼
    public void changeWindowConfirmText(boolean payNow) {
        // Changes both the button label and the flag that getIsaddtoshopcart returns.
        if (payNow) {
            windowConfirm.setText(getResources().getString(R.string.paynow));
        } else {
            windowConfirm.setText(getResources().getString(R.string.join_in_shopping_cart));
        }
        payOrAddToShopcart = payNow;
    }

    /**
     * Only relabels the confirm button. payOrAddToShopcart keeps its last value.
     */
    public void blueBox() {
        windowConfirm.setText(context.getString(R.string.addtobluebox));
    }
}
