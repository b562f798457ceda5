/*
 * Drives the shopping-cart list: each row shows one order line (image, name, colour, size, price,
 * quantity) in a display layout or, when edit mode is on, an edit layout with delete, minus/plus
 * and modify controls. Row checkbox state lives in a shared list of SKU ids that every row reads
 * on binding and changes on click; after a change the owner is told to recompute the total through
 * a callback. Stock data on the SKU decides whether a row shows an out-of-stock mark and may be
 * selected at all. A long press offers collect, cancel or delete; collect sends a Volley request
 * with the stored user token and, on success, records the product locally.
 */
package com.elnerel.bluebox.shopcart.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.sqlite.dao.MeiWUCollectDao;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.goodthings.json.GoodsJsonAnaly;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.user.collect.json.CollectJsonAnaly;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 购物车列表
 */
public class ShopCartListAdp extends AbsListAdapter<OrderDetail> {
    /**
     * Fired only by the edit-mode modify button, with the row's item and its position in the data
     * source.
     */
    public interface OnModifyShopCartListener {
        void onModify(OrderDetail orderDetail, int index);
    }
    /**
     * Called when the checked set changes so the owner can recompute the cart total: on each
     * checkbox toggle, and on long-press delete when the deleted row was checked.
     */
    public interface IschangeTotalPrice{
        void change();
    }

    /**
     * Optional; when null the modify button does nothing.
     */
    OnModifyShopCartListener listener;
    boolean isEdit;
    /**
     * SKU ids of the checked rows, shared by all rows and kept across rebinding; a row is checked
     * exactly when its SKU id is in this list.
     */
    ArrayList<String> select;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Image side length is derived from screen width; see the constructor.
     */
    int screenWidth,picWidth,picHeight;
    RelativeLayout.LayoutParams imgParams;
    /**
     * Shared by the display and edit layouts of every row so both rows have the same height as the
     * image.
     */
    FrameLayout.LayoutParams layoutParams;
    IschangeTotalPrice ischangeTotalPrice;
    RequestQueue queue;
    /**
     * Told after a collect request succeeds.
     */
    ShopCartListCollectSuccess shopCartListCollectSuccess;

    /**
     * Lets the owner react after a product was saved as collected.
     */
    public interface ShopCartListCollectSuccess{
        public void collectSuccess();
    }


    /**
     * Callers must pass non-null price and collect callbacks and a request queue, since rows and
     * collect call them without null checks.
     */
    public ShopCartListAdp(Context context, List<OrderDetail> dataSource,boolean isEdit,IschangeTotalPrice ischangeTotalPrice,RequestQueue queue
            ,ShopCartListCollectSuccess shopCartListCollectSuccess) {
        super(context, dataSource);
        this.isEdit = isEdit;
        select = new ArrayList<String>();
        imageLoader = ImageLoader.getInstance();
        // Placeholder image shown while loading, on empty URI and on failure; results are cached
        // in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnLoading(R.drawable.load)  //设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.load)  // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .build();
        screenWidth = AppUtil.getWindowWidth(context);// 屏幕的宽度  px
        // Example: a 1080 px wide screen gives a 216 x 216 px image and a 216 px row height.
        picWidth = screenWidth / 5;
        picHeight = screenWidth / 5;
        imgParams = new RelativeLayout.LayoutParams(picWidth, picHeight);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,picHeight);
        this.ischangeTotalPrice=ischangeTotalPrice;
        this.queue=queue;
        this.shopCartListCollectSuccess=shopCartListCollectSuccess;



    }


    /**
     * Switching mode redraws every visible row, so each one rebinds into the display or edit
     * layout.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public void setOnModifyShopCartListener(OnModifyShopCartListener listener) {
        this.listener = listener;
    }

    /**
     * Reuses recycled row views: the holder is created once per inflated view and stored as its
     * tag, then rebound to the new position on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopCartListAdp.Holder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.activity_shop_cart_list_item, parent, false);
            holder = new ShopCartListAdp.Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShopCartListAdp.Holder) convertView.getTag();
        }
        holder.update(position);
        return convertView;
    }

    /**
     * Returns the adapter's own list, not a copy, so callers see and can change the same checked
     * set.
     */
    public ArrayList<String> getSelect() {
        return select;
    }

    /**
     * Appends each given id to the existing set without clearing it first, so ids already present
     * are added again.
     */
    public void setSelect(ArrayList<String> select) {
        for (int i = 0; i <select.size() ; i++) {
            this.select.add(select.get(i));
        }

    }

    /**
     * Caches the row's views and rebinds them, with fresh click listeners, each time the row is
     * reused.
     */
    class Holder{
        ImageView shopCartListItemImage,shopCartListItemReduction
                ,shopCartListItemAdd,noStockImage;
        View shopCartListItemShowLayout,shopCartListItemEditLayout;
        TextView shopCartListItemName,shopCartListItemColor
                ,shopCartListItemSize,shopCartListItemPrice
                ,shopCartListItemNumber,shopCartListItemDelete
                ,shopCartListItemEditNumber
                ,shopCartListItemEditColor,shopCartListItemEditSize
                ,shopCartListItemModify;
        private final ImageView isSelectImage;
        private final View isselectRL;

        /**
         * Working quantity for the bound row, reloaded from the item on each update and changed by
         * the minus and plus buttons.
         */
        int quantity;

        Holder(View v) {
            shopCartListItemImage = (ImageView) v.findViewById(R.id.shopCartListItemImage);
            shopCartListItemShowLayout = v.findViewById(R.id.shopCartListItemShowLayout);
            shopCartListItemName = (TextView) v.findViewById(R.id.shopCartListItemName);
            shopCartListItemColor = (TextView) v.findViewById(R.id.shopCartListItemColor);
            shopCartListItemSize = (TextView) v.findViewById(R.id.shopCartListItemSize);
            shopCartListItemPrice = (TextView) v.findViewById(R.id.shopCartListItemPrice);
            shopCartListItemNumber = (TextView) v.findViewById(R.id.shopCartListItemNumber);
            isSelectImage= (ImageView) v.findViewById(R.id.isSelect);
            isselectRL=v.findViewById(R.id.isSelectRL);
            //--------------------------------------------------------------------------------
            shopCartListItemEditLayout = v.findViewById(R.id.shopCartListItemEditLayout);
            shopCartListItemDelete = (TextView) v.findViewById(R.id.shopCartListItemDelete);
            shopCartListItemReduction = (ImageView) v.findViewById(R.id.shopCartListItemReduction);
            shopCartListItemEditNumber = (TextView) v.findViewById(R.id.shopCartListItemEditNumber);
            shopCartListItemAdd = (ImageView) v.findViewById(R.id.shopCartListItemAdd);
            shopCartListItemEditColor = (TextView) v.findViewById(R.id.shopCartListItemEditColor);
            shopCartListItemEditSize = (TextView) v.findViewById(R.id.shopCartListItemEditSize);
            shopCartListItemModify = (TextView) v.findViewById(R.id.shopCartListItemModify);
            //没有库存的图片
            noStockImage=(ImageView)v.findViewById(R.id.noStockImage);
        }

        /**
         * Rebinds every listener on each call, so closures capture the current item and index
         * rather than those of a recycled row.
         */
        void update(final int index) {
            final OrderDetail item = getDataSource().get(index);

            shopCartListItemShowLayout.setLayoutParams(layoutParams);
            //长按列表item
            shopCartListItemShowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    String[] arrays = new String[]{
                            getContext().getString(R.string.collect),
                            getContext().getString(R.string.cancel),
                            getContext().getString(R.string.delete)};
                    builder.setItems(arrays, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choice positions follow the array order: 0 collect, 1 cancel,
                            // anything else delete.
                            if (which == 0) {//收藏
                                //网络请求
                                //收藏上传到服务器
                               collect(item.getProductSku().getProduct().getId());

                            } else if (which == 1) {//取消
                                dialog.dismiss();
                            } else {//删除
                                // The SKU id is taken out of the checked set before the row is
                                // removed so the total recomputed by the callback no longer counts
                                // it.
                                if(select.contains(getDataSource().get(index).getProductSku().getId())) {
                                    select.remove(getDataSource().get(index).getProductSku().getId());
                                    ischangeTotalPrice.change();
                                }
                                // Removes by object equality, then redraws so the following rows
                                // shift up.
                                getDataSource().remove(getDataSource().get(index));
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
            shopCartListItemEditLayout.setLayoutParams(layoutParams);

            //设置选择框的状态
            String id=item.getProductSku().getId();
            // Checkbox state is derived from the shared set, not from the recycled view, so a
            // reused view never keeps the previous row's state.
            if(select.contains(id)){
                isSelectImage.setSelected(true);
            }else{
                isSelectImage.setSelected(false);
            }


            //设置图片

            Cover cover = item.getProductSku().getProduct().getCover();

            // Without inventory data the row is treated as in stock: no out-of-stock mark and the
            // selector stays visible.
            JSONObject wmsSellableInventory = item.getProductSku().getWmsSellableInventory();
            if(wmsSellableInventory!=null) {
                //有库存数据的时候才会有显示暂缺的图片
                int count = 0;
                try {
                    String sellableQty = wmsSellableInventory.getString("sellableQty");
                    Log.i("-------count", sellableQty+"--");
                    count = Integer.parseInt(sellableQty);
                    // Example: sellableQty "0" shows the out-of-stock mark, hides the selector and
                    // drops the SKU from the checked set so it cannot be submitted.
                    if (count <= 0) {
                        //没有库存
                        noStockImage.setVisibility(View.VISIBLE);
                        //隐藏选择按钮
                        isselectRL.setVisibility(View.GONE);
                        //如果是缺货就不能提交
                        if(select.contains(item.getProductSku().getId())){
                           select.remove(item.getProductSku().getId());
                        }
                  }else{
                        noStockImage.setVisibility(View.GONE);
                        isselectRL.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    noStockImage.setVisibility(View.GONE);
                    isselectRL.setVisibility(View.VISIBLE);

                }
            }else{
                noStockImage.setVisibility(View.GONE);
                isselectRL.setVisibility(View.VISIBLE);
            }

            //无库存返回的库存是0；但是为空说明有库存
            if(!TextUtils.isEmpty(item.getProductSku().getStock())){
                if(Integer.parseInt(item.getProductSku().getStock())<=0){
                    //没有库存
                    noStockImage.setVisibility(View.VISIBLE);
                    //隐藏选择按钮
                    isselectRL.setVisibility(View.GONE);
                    //如果是缺货就不能提交
                    if(select.contains(item.getProductSku().getId())){
                        select.remove(item.getProductSku().getId());
                    }
                }
            }


            if (cover != null) {
                String url = cover.getAbsoluteMediaUrl();
                imageLoader.displayImage(url.replace("dev", "prd"), shopCartListItemImage, options);
            } else {
                // Cancelling any pending load stops an earlier row's image from arriving in this
                // recycled view after the failure image is set.
                imageLoader.cancelDisplayTask(shopCartListItemImage);
                shopCartListItemImage.setImageResource(R.mipmap.failed);
            }
          //点击选择框
            isselectRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isSelectImage.isSelected()) {
                          select.remove(item.getProductSku().getId());
                        isSelectImage.setSelected(false);
                    } else {
                        select.add(item.getProductSku().getId());
                        isSelectImage.setSelected(true);
                    }

                    ischangeTotalPrice.change();


                }
            });
            // Opens the product detail screen with the product id, the cover URL (empty when there
            // is no cover) and the source tag; the new-task flag allows starting it from a context
            // that is not an Activity.
            shopCartListItemImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String productId = item.getProductSku().getProduct().getId();
                    String imgUrl = "";
                    if (cover != null) {
                        imgUrl = cover.getAbsoluteMediaUrl();
                    }
                    getContext().startActivity(new Intent(getContext(), GoodsDetailAty.class)
                            .putExtra("productId", productId)
                            .putExtra("imgUrl", imgUrl)
                            .putExtra("from","shopCartList")
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });

            //设置名称
            String productName = item.getProductSku().getProduct().getName();
            //设置尺码
            String size = item.getProductSku().getSize();
            //设置颜色
            String color = item.getProductSku().getBaseColor();
            //设置价格
            double price = item.getPrice();

            //商品数量
           quantity = item.getQuantity();

            // Display mode: only the read-only layout is visible; empty name, size or colour show
            // as blank text.
            if (!isEdit) {
                shopCartListItemShowLayout.setVisibility(View.VISIBLE);
                shopCartListItemEditLayout.setVisibility(View.GONE);
                shopCartListItemName.setText(TextUtils.isEmpty(productName) ? "" : productName);
                shopCartListItemSize.setText(TextUtils.isEmpty(size) ? "" : size);
                shopCartListItemColor.setText(TextUtils.isEmpty(color) ? "" : color);
                // Price is prefixed with the currency string and formatted by the shared helper;
                // quantity is followed by the piece unit.
                shopCartListItemPrice.setText(getResources().getString(R.string.rmb) + DataUtil.formatDouble(price));
                shopCartListItemNumber.setText(item.getQuantity() + getResources().getString(R.string.piece));
            } else {
                shopCartListItemEditLayout.setVisibility(View.VISIBLE);
                shopCartListItemShowLayout.setVisibility(View.GONE);

                // Edit-mode delete removes by position and drops the SKU from the checked set
                // first.
                shopCartListItemDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                            if(select.contains(getDataSource().get(index).getProductSku().getId())) {
                               select.remove(getDataSource().get(index).getProductSku().getId());
                           }
                         getDataSource().remove(index);
                         notifyDataSetChanged();





                    }
                });
                shopCartListItemReduction.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                         // Quantity never goes below 1; at 1 the button does nothing.
                         if(quantity >1) {
                            quantity--;
                          shopCartListItemEditNumber.setText(quantity + getResources().getString(R.string.piece));
                            // The new quantity is written back to the item so the rebind triggered
                            // by the redraw reloads the same value.
                            getDataSource().get(index).setQuantity(quantity);
                             notifyDataSetChanged();
                        }
                    }
                });
                shopCartListItemEditNumber.setText(item.getQuantity() + getResources().getString(R.string.piece));
                shopCartListItemAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Raising quantity is capped by sellableQty when inventory data exists;
                        // without it there is no cap.
                        JSONObject wmsSellableInventory = item.getProductSku().getWmsSellableInventory();
                        if(wmsSellableInventory==null){
                            //没有库存数据视为有库存
                            quantity++;
                        }else{
                            int count = 0;
                            try {
                                String sellableQty = wmsSellableInventory.getString("sellableQty");
                                Log.i("-------count", sellableQty+"--");
                                count= Integer.parseInt(sellableQty);
                                // Example: sellableQty 3 and quantity 2 raises it to 3; a further
                                // press finds 3 not greater than 3 and shows the no-stock toast
                                // instead.
                                if(count>quantity){
                                    quantity++;
                                }else{
                                   ToastUtil.showShort(getContext(),getContext().getString(R.string.nostock));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                         }


                         // Runs even when the count did not change, so the text and item always
                         // match the counter.
                         shopCartListItemEditNumber.setText(quantity + getResources().getString(R.string.piece));
                        getDataSource().get(index).setQuantity(quantity);
                        notifyDataSetChanged();

                    }
                });
                shopCartListItemEditColor.setText(TextUtils.isEmpty(color) ? "" : color);
                shopCartListItemEditSize.setText(TextUtils.isEmpty(size) ? "" : size);
                shopCartListItemModify.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                       // Hands the row's item and position to the owner, which handles colour and
                       // size changes.
                       if(listener != null){
                           listener.onModify(item, index);
                       }



                    }
                });
            }
        }
    }





   /**
    * Marks a product as collected on the server for the logged-in user; the result is reported by
    * toast and, on success, stored locally and passed to the owner.
    */
   void collect(final String productId){

           // The access token is read from the local user table, which is opened only for this
           // read.
           UserInfoDao userInfoDao = new UserInfoDao(getContext());
           userInfoDao.open();
           String accessToken = userInfoDao.getUserInfo().getToken();
           userInfoDao.close();
           // A GET request whose token and product id are concatenated into the query string as
           // they are.
           StringRequest request = new StringRequest("https://rest.shop.example/v3/profile/crm-user-like-mall-product.html?access-token=" +
                   accessToken +
                   "&mallProductId=" +
                   productId, new Response.Listener<String>() {
               @Override
               public void onResponse(String response) {

                        // The response body is checked for success before anything is stored.
                        boolean isOK= GoodsJsonAnaly.analyOK(response);
                            if(isOK){
                                  CollectJsonAnaly.analyCollectList(response);
                                  MeiWUCollectDao dao = new MeiWUCollectDao(getContext());
                                             dao.open();
                                             // The product id is saved to the local collect table
                                             // so other screens can show it as collected.
                                             dao.save(productId);
                                             dao.close();
                                  ToastUtil.showShort(getContext(),getContext().getString(R.string.collect_success));

                                    shopCartListCollectSuccess.collectSuccess();


                            }else{
                              // On a failure response the server's reason is shown as a toast and
                              // nothing is stored.
                              ToastUtil.showShort(getContext(), GoodsJsonAnaly.analyFailedReason(response));
                             }

               }
           }, new Response.ErrorListener() {
               @Override
               public void onErrorResponse(VolleyError error) {

               }
           });




       // Sends the request on the shared queue; Volley runs the response callbacks on the main
       // thread, so they can show toasts directly.
       queue.add(request);



    }

}
