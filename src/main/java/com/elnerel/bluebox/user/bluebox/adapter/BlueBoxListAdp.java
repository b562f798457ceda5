/*
 * Shows one row per box with its status text, a status icon chosen from the numeric status key,
 * and an optional name. Rows are recycled through convertView, with a BBHolder stored as the view
 * tag. The view lookups therefore run once per inflated row, and updata rebinds the fields for
 * each position.
 */
package com.elnerel.bluebox.user.bluebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.user.bluebox.bean.BlueBoxListBean;

import java.util.ArrayList;

public class BlueBoxListAdp extends BaseAdapter{

    ArrayList<BlueBoxListBean> blueBoxListBeans;
    Context context;
    public BlueBoxListAdp( ArrayList<BlueBoxListBean> blueBoxListBeans, Context context)
    {
        this.blueBoxListBeans=blueBoxListBeans;
        this.context=context;
    }

    @Override
    public int getCount() {
        return blueBoxListBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return blueBoxListBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row needs inflating and a holder; a recycled row already carries its holder
        // in the tag.
        if (convertView==null)
        {
            convertView= LayoutInflater.from(context).inflate(R.layout.bluebox_listapd,null);
            convertView.setTag(new BBHolder(convertView));
        }
        BBHolder bbHolder= (BBHolder) convertView.getTag();
        bbHolder.updata(blueBoxListBeans.get(position));
        return convertView;
    }

    class BBHolder
    {

        TextView status,name;

        private final ImageView statusImage,arrowImage;

        BBHolder(View view)
        {
            status=(TextView)view.findViewById(R.id.status);
            name=(TextView)view.findViewById(R.id.name);
            statusImage=(ImageView)view.findViewById(R.id.statusImage);
            arrowImage=(ImageView)view.findViewById(R.id.arrowImage);
        }
        void updata(BlueBoxListBean blueBoxListBean)
        {
            // The key is numeric text, and parseInt throws NumberFormatException if it is null or
            // not a number. Codes not listed below leave the icon and arrow as the recycled row
            // last had them.
            switch (Integer.parseInt(blueBoxListBean.getMallBlueBoxHeaderStatusKey()))
            {
                case 10:
                    statusImage.setImageResource(R.mipmap.bluebox_status_choosed);
                    arrowImage.setVisibility(View.VISIBLE);
                    break;
                // Codes 20 and 30 share one icon and are the only codes that hide the arrow.
                case 30:
                case 20:
                    arrowImage.setVisibility(View.GONE);
                    statusImage.setImageResource(R.mipmap.bluebox_status_yijichu);
                    break;
                case 40:
                    arrowImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.mipmap.bluebox_status_receive);
                    break;
                case 50:
                    arrowImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.mipmap.bluebox_status_payok);
                    break;
                case 60:
                    arrowImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.mipmap.bluebox_status_yijihui);
                    break;
                case 70:
                    arrowImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.mipmap.bluebox_status_finash);
                    break;
            }
            status.setText(blueBoxListBean.getMallBlueBoxHeaderStatus());
            // The name can arrive as the literal text "null", so it is treated like an empty name
            // and the field is cleared, not left holding a recycled row's name.
            if (!TextUtils.isEmpty(blueBoxListBean.getName())&&!"null".equals(blueBoxListBean.getName()))
            {
                name.setText(blueBoxListBean.getName());
            }else {
                name.setText("");
            }
        }

    }
}
