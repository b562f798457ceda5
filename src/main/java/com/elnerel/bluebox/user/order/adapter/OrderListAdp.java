/*
 * Renders a list of orders. Each row has a header with the order number, date and a coloured
 * status, plus one OrderGoodView per order line, rebuilt on every bind. Tapping the detail area
 * opens the order detail screen, and tapping a product image opens its product page. The shipment
 * button opens a dialog whose WebView loads tracking for that line's id. The refund button passes
 * the line and the row position to the host's RefundsCallBack.
 */
package com.elnerel.bluebox.user.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.view.OrderGoodView;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.user.order.bean.Order;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.elnerel.bluebox.user.order.ui.OrderDetailAty;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class OrderListAdp extends AbsListAdapter<Order> {
    /**
     * Supplied by the host; only refund clicks invoke it.
     */
    RefundsCallBack callBack;
    public OrderListAdp(Context context, ArrayList<Order> list, RefundsCallBack callBack) {
        super(context, list);
        this.callBack = callBack;
    }


    /**
     * Shared by all rows; one placeholder covers the empty, loading and failed states, and RGB_565
     * uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.load)//uri為空顯示圖片
            .showImageOnLoading(R.drawable.load)//下載過程中顯示圖片
            .showImageOnFail(R.drawable.load) //下載失敗顯示圖片
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)//解碼設置
            .resetViewBeforeLoading(true)//加載前重置imageview
            .cacheInMemory(true)//是否緩存到內存
            .cacheOnDisk(true)//是否緩存到sd卡
            .build();

    /**
     * 更新
     * @param data
     */
    public void update(ArrayList<Order> data) {
        // Appends rather than replaces: adding a page of 10 to 20 shown orders gives 30 rows.
        getDataSource().addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // The holder rides on the view's tag, so the findViewById lookups run once per inflated
        // row, not on each scroll.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.fragment_order_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.update(getDataSource().get(position), position);
        return convertView;
    }


    class Holder {
        LinearLayout odrListItemLayout;//商品布局
        TextView odrListItemNo;//订单编号
        TextView odrListItemTime;//下单时间
        TextView odrListItemStatus;//订单状态
        LinearLayout odrListItemDtlLayout;//订单详情布局
        TextView odrListItemDtlTag;
        ImageView odrListItemDtlIcon;

        Holder(View convertView) {
            odrListItemNo = (TextView) convertView.findViewById(R.id.odrListItemNo);
            odrListItemTime = (TextView) convertView.findViewById(R.id.odrListItemTime);
            odrListItemStatus = (TextView) convertView.findViewById(R.id.odrListItemStatus);
            odrListItemLayout = (LinearLayout) convertView.findViewById(R.id.odrListItemLayout);
            odrListItemDtlLayout = (LinearLayout) convertView.findViewById(R.id.odrListItemDtlLayout);
            odrListItemDtlTag = (TextView) convertView.findViewById(R.id.odrListItemDtlTag);
            odrListItemDtlIcon = (ImageView) convertView.findViewById(R.id.odrListItemDtlIcon);
        }

        /**
         * 更新
         * @param order
         */
        void update(final Order order, final int position) {
            // Shows the localized order prefix followed by the number, or blank text when the
            // number is empty.
            odrListItemNo.setText(TextUtils.isEmpty(order.getDocumentNum()) ? "" : getResources().getString(R.string.order) + order.getDocumentNum());
            odrListItemTime.setText(TextUtils.isEmpty(order.getFilingDate()) ? "" : order.getFilingDate());
            final String status = order.getDisplayStatus();
            // The literal "null" from the server counts as no status and hides the label.
            if (!TextUtils.isEmpty(status)&&!"null".equals(status)){
                odrListItemStatus.setVisibility(View.VISIBLE);
                odrListItemStatus.setText(TextUtils.isEmpty(status) ? "" : status);
            }else{
                odrListItemStatus.setVisibility(View.GONE);
            }
            // The colour is picked by comparing the status text with localized strings; any other
            // value, including a hidden status, gets the cancelled colour.
            if (getResources().getString(R.string.unpaid).equals(status)){
                odrListItemStatus.setTextColor(getResources().getColor(R.color.unpaid));
            }else if (getResources().getString(R.string.to_be_shipped).equals(status)){
                odrListItemStatus.setTextColor(getResources().getColor(R.color.to_be_shipped));
            }else if (getResources().getString(R.string.delivered).equals(status)){
                odrListItemStatus.setTextColor(getResources().getColor(R.color.delivered));
            }else{
                odrListItemStatus.setTextColor(getResources().getColor(R.color.cancelled));
            }
            // The listener is replaced on each bind so a recycled row opens the order now shown in
            // it.
            odrListItemDtlLayout.setOnClickListener(new View.OnClickListener() {//整个订单详情
                @Override
                public void onClick(View view) {
                    getContext().startActivity(new Intent(getContext(), OrderDetailAty.class)
                            .putExtra("action","show")
                            .putExtra("odrId", order.getId()));
                    ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                }
            });
            // A recycled row still holds the previous order's line views; without clearing, lines
            // from several orders would pile up.
            odrListItemLayout.removeAllViews();
            final ArrayList<OrderDetail> orderDetails = order.getDetails();
            for (int i = 0; i < orderDetails.size(); i++) {
                final OrderDetail orderDetail = orderDetails.get(i);
                OrderGoodView orderGoodView = new OrderGoodView(getContext());
                orderGoodView.setName(orderDetail.getProductSku().getProduct().getName());//商品名字
                orderGoodView.setPrice(orderDetail.getPrice());//商品价格
                orderGoodView.setCount(orderDetail.getQuantity());//订单数量
                // The listener captures the line itself, not an index, so it stays correct when
                // the row is rebound.
                orderGoodView.setOdrGoodImgClickListener(new ClickListener(orderDetail,getContext()));//点击商品图片
                    orderGoodView.setColor(orderDetail.getProductSku().getBaseColor());
                    orderGoodView.setSize(orderDetail.getProductSku().getSize());
                if(!TextUtils.isEmpty(orderDetail.getDisplayStatus())&&!"null".equals(orderDetail.getDisplayStatus())){
                    orderGoodView.setStatus(orderDetail.getDisplayStatus(),true);
                }else{
                    orderGoodView.setStatus(null,false);//订单状态
                }
                // The flag's own text becomes the button label, and the button appears only when
                // it is non-empty and not "null".
                if(!TextUtils.isEmpty(orderDetail.getShowShipmentButton())&&!"null".equals(orderDetail.getShowShipmentButton())){//物流
                    orderGoodView.setTerms(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLogistics(orderDetail.getId());
                        }
                    }, orderDetail.getShowShipmentButton());
                }else{
                    orderGoodView.setTerms(false,null,null);
                }
                final Cover cover = orderDetail.getProductSku().getProduct().getCover();

                // Each OrderGoodView is newly created, so skipping the load for a missing cover
                // leaves no stale image behind.
                if (cover != null) {
                    ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), orderGoodView.getOdrGoodImg(), options);
                }
                // Refund is offered only when canBeReturned holds real text, which also serves as
                // the button label.
                String returnDisplayStatus = orderDetail.getCanBeReturned();
                if(!TextUtils.isEmpty(returnDisplayStatus)&&!"null".equals(returnDisplayStatus)){
                    orderGoodView.setRefunds(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Position is the adapter row index captured at bind time, so the host
                            // can find the order to refresh.
                            callBack.refunds(orderDetail,position);

                        }
                    }, orderDetail.getCanBeReturned());
                }else{
                    orderGoodView.setRefunds(false,null,null);
                }
                odrListItemLayout.addView(orderGoodView);
            }
        }

        class ClickListener implements View.OnClickListener{
            OrderDetail detail;
            Context context;
            ClickListener(OrderDetail detail,Context context){
                this.detail = detail;
                this.context = context;

            }
            @Override
            public void onClick(View view) {
                // The "from" extra marks the product page as opened from an order.
                context.startActivity(new Intent(context, GoodsDetailAty.class)
                        .putExtra("productId", detail.getProductSku().getProduct().getId())
                        .putExtra("from","order"));
            }
        }
    }
    /**
     * Builds a new dialog on each call; its WebView loads the tracking page for the given order
     * line id, and the image acts as the close button.
     */
    void showLogistics(String id){
        final AlertDialog dialog=new AlertDialog.Builder(getContext()).create();
        final View view =LayoutInflater.from(getContext()).inflate(R.layout.orderdetail_dialogview, null);

        ImageView odrDtlLogisticsImg=(ImageView)view.findViewById(R.id.odrDtlLogisticsImg);
        WebView odrDtlLogisticsWeb=(WebView)view.findViewById(R.id.odrDtlLogisticsWeb);
        String url = "https://prd.shop.example/embed/wms-shipment/view-by-om-sale-order-detail-id.html"+"?id="+ id;
        Log.i("---------logist",url);
        odrDtlLogisticsWeb.loadUrl(url);
        //物流详情点击事件
        odrDtlLogisticsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();

    }
    /**
     * Implemented by the host screen to handle a refund request for one order line.
     */
    public interface RefundsCallBack{
          void refunds(OrderDetail orderDetail,int position);
     }
}
