/*
 * Binds the detail lines of one box into list rows showing a product image, name, colour, size,
 * whole-number price and quantity. When status is 1, each row shows a tick image, and tapping a
 * row toggles its position in selectList, which starts out holding every position. After each
 * toggle the whole list is handed to the SelectChange callback, so setCallBack must be called
 * before rows can be tapped. With any other status the tick is hidden and rows get no click
 * listener.
 */
package com.elnerel.bluebox.user.bluebox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.user.bluebox.bean.BlueBoxDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class BlueBoxExpandListChildAdp extends BaseAdapter{

    /**
     * Built once so every row shares the same exact scaling, RGB_565 decoding, and memory and disk
     * caching settings.
     */
    private final DisplayImageOptions options;
    ArrayList<BlueBoxDetail> mallBlueBoxDetail;
    Context context;
    /**
     * Width used to size the product image; each image is a square a quarter of this value on a
     * side.
     */
    int with;
    int status;
    /**
     * Holds row positions, not detail objects, so it matches the rows only while the backing list
     * keeps its order and size.
     */
    ArrayList<Integer> selectList;
    public BlueBoxExpandListChildAdp( ArrayList<BlueBoxDetail> mallBlueBoxDetail,Context context ,int with,int status)
    {
        this.mallBlueBoxDetail=mallBlueBoxDetail;
        this.context=context;
        this.with=with;
        this.status=status;
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig( Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).build();
        // every item starts out selected
        selectList=new ArrayList<>();
        for (int i=0;i<mallBlueBoxDetail.size();i++)
        {
            selectList.add(i);
        }


    }

    @Override
    public int getCount() {
        return mallBlueBoxDetail.size();
    }

    @Override
    public Object getItem(int position) {
        return mallBlueBoxDetail.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so the tick state
        // and click listener are rebuilt from selectList each time.
        View view= LayoutInflater.from(context).inflate(R.layout.bluebox_expandlist_childlistadp,null);
        ImageView goodsImg= (ImageView) view.findViewById(R.id.goodsImg);
        TextView name= (TextView) view.findViewById(R.id.name);
        TextView color= (TextView) view.findViewById(R.id.color);
        TextView size= (TextView) view.findViewById(R.id.size);
        TextView price=(TextView)view.findViewById(R.id.price);
        TextView num= (TextView) view.findViewById(R.id.num);
        ImageView chooseImage= (ImageView) view.findViewById(R.id.chooseImage);
        if (status==1)
        {
            chooseImage.setVisibility(View.VISIBLE);
            // Restores the tick from selectList so a row redrawn after scrolling shows its earlier
            // choice.
            chooseImage.setSelected(selectList.contains(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chooseImage.isSelected())
                    {
                        chooseImage.setSelected(false);
                        // The Integer cast makes this remove the value equal to the position; an
                        // int argument would remove by index instead, so position 3 in the list
                        // [0, 3] would be out of range.
                        selectList.remove((Integer) position);
                        selectChange.selectChange(selectList);
                    }else
                    {
                        chooseImage.setSelected(true);
                        selectList.add(position);
                        selectChange.selectChange(selectList);
                    }
                }
            });
        }else {
            chooseImage.setSelected(false);
            chooseImage.setVisibility(View.GONE);
        }
        // For a width of 1080 this gives a 270 by 270 image.
        goodsImg.setLayoutParams(new LinearLayout.LayoutParams(with/4,with/4));
        String url="";
        try {
            // media URLs are rewritten from the "dev" to the "prd" location
            url=mallBlueBoxDetail.get(position).getMallProductSku().getProduct().getCover().getAbsoluteMediaUrl().replace("dev","prd");
        }catch (Exception e)
        {
            // no cover: keep the empty url
        }
        ImageLoader.getInstance().displayImage(url,goodsImg, options);
        name.setText(mallBlueBoxDetail.get(position).getMallProductSku().getProduct().getName());
        color.setText(mallBlueBoxDetail.get(position).getMallProductSku().getBaseColor());
        size.setText(mallBlueBoxDetail.get(position).getMallProductSku().getSize());

        // The int cast drops the fraction, so a sale price of 199.9 shows as 199 after the
        // currency symbol.
        price.setText(context.getString(R.string.rmb)+" "+(int) mallBlueBoxDetail.get(position).getMallProductSku().getProduct().getSalePrice()+"");

        // Quantity is already text from the parser and is shown with a unit suffix added.
        num.setText(mallBlueBoxDetail.get(position).getQuantity()+"件");

        return view;
    }

    /**
     * Receives selectList itself after each toggle, so the listener holds the same list that later
     * taps keep changing.
     */
    SelectChange selectChange;

    public void setCallBack(SelectChange selectChange)
    {
        this.selectChange=selectChange;

    }
    public interface SelectChange
    {
        void selectChange(ArrayList<Integer> selectList);
    }
}
