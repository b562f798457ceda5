/*
 * Backs a list where the user picks a shipping address. Each row shows an address's name, phone,
 * district and street, a check mark when its id equals the chosen id, and a label when it is the
 * default. Rows are recycled through an AddressHolder kept in the view's tag. Tapping a row's edit
 * icon reports that row's position to the EditeAddress callback supplied by the caller.
 */
package com.elnerel.bluebox.user.address.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.user.address.bean.Address;

import java.util.ArrayList;

/*
收货地址列表用的adapter
 */
public class AddressListAdp extends BaseAdapter {

    Context context;
    ArrayList<Address> dataSource;
    EditeAddress edite;
    /**
     * Id of the address to show as selected; a null value matches no row, because String.equals
     * returns false for null.
     */
    String chooseedId;

    public AddressListAdp(Context context, ArrayList<Address> dataSource, String addressId, EditeAddress e) {
        this.context = context;
        this.dataSource = dataSource;
        this.chooseedId = addressId;
        edite = e;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered. The holder kept in its tag
        // avoids repeating findViewById on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.addresslist_choose, null);
            convertView.setTag(new AddressHolder(convertView));
        }
        AddressHolder holder = (AddressHolder) convertView.getTag();
        holder.update(position);
        return convertView;
    }

    /**
     * Implemented by the hosting screen; position is the index into the dataSource passed to the
     * constructor.
     */
    public interface EditeAddress {//编辑地址的时候回调，提示activity，编辑按钮点击了
        void editAddress(int position);
    }

    class AddressHolder {//每项的具体类
        ImageView adrMgrListItemCB;
        TextView adrMgrListItemName;
        TextView adrMgrListItemMobile;
        TextView adrMgrListItemCity;
        TextView adrMgrListItemDetail;
        TextView isdefaut;
        View editImage;

        AddressHolder(View v) {
            adrMgrListItemCB = (ImageView) v.findViewById(R.id.adrMgrListItemCB);
            adrMgrListItemName = (TextView) v.findViewById(R.id.adrMgrListItemName);
            adrMgrListItemMobile = (TextView) v.findViewById(R.id.adrMgrListItemMobile);
            adrMgrListItemCity = (TextView) v.findViewById(R.id.adrMgrListItemCity);
            adrMgrListItemDetail = (TextView) v.findViewById(R.id.adrMgrListItemDetail);
            isdefaut = (TextView) v.findViewById(R.id.isdefault);
            editImage = v.findViewById(R.id.editImage);
        }

        /**
         * Must run on every bind, because a recycled holder keeps the visibility settings and
         * listener of the row it showed before.
         */
        void update(final int position) {
            Address address = dataSource.get(position);
            if (address.getId().equals(chooseedId)) {
                adrMgrListItemCB.setVisibility(View.VISIBLE);
            } else {
                adrMgrListItemCB.setVisibility(View.GONE);
            }
            if (address.isDefault())
                isdefaut.setVisibility(View.VISIBLE);
            else isdefaut.setVisibility(View.GONE);
            // A new listener is set on each bind so that the captured position matches the row now
            // shown, not the one the view was first made for.
            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edite.editAddress(position);//通知编辑按钮点击了
                }
            });
            // Empty or null fields are shown as an empty string, which also clears text left over
            // from a recycled row.
            adrMgrListItemName.setText(TextUtils.isEmpty(address.getName()) ? "" : address.getName());
            adrMgrListItemMobile.setText(TextUtils.isEmpty(address.getMobile()) ? "" : address.getMobile());
            adrMgrListItemCity.setText(TextUtils.isEmpty(address.getSysHatDistrict()) ? "" : address.getSysHatDistrict());
            adrMgrListItemDetail.setText(TextUtils.isEmpty(address.getAddress()) ? "" : address.getAddress());
        }
    }
}
