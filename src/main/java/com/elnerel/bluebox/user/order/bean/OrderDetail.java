/*
 * Holds one order or cart line: price, quantity, status flags kept as strings, and the product
 * SKU. It is Parcelable so a line can be passed between screens. The parcel round trip keeps only
 * some fields. writeToParcel writes price, quantity, SKU id, size, colour, product name and cover,
 * and CREATOR builds a fresh MallProductSku and MallProduct from just those values.
 */
package com.elnerel.bluebox.user.order.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean.MallProduct;
import com.elnerel.bluebox.common.bean.MallProductSku;

/**
 * 订单/购物车明细
 */
public class OrderDetail implements Parcelable {
	String id;
	double price;
	int quantity;
	String displayStatus;
	String canBeReturned;
	String showShipmentButton;
	MallProductSku productSku;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public String getDisplayStatus() {
		return displayStatus;
	}
	public void setDisplayStatus(String displayStatus) {
		this.displayStatus = displayStatus;
	}
	public String getCanBeReturned() {
		return canBeReturned;
	}
	public void setCanBeReturned(String canBeReturned) {
		this.canBeReturned = canBeReturned;
	}
	public String getShowShipmentButton() {
		return showShipmentButton;
	}
	public void setShowShipmentButton(String showShipmentButton) {
		this.showShipmentButton = showShipmentButton;
	}
	public MallProductSku getProductSku() {
		return productSku;
	}
	public void setProductSku(MallProductSku productSku) {
		this.productSku = productSku;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	// 下单页只读 sku 的 id/尺码/颜色 和商品的名称/封面
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel stores no field names, so these writes must stay in the same order as the reads
		// in createFromParcel; a new field has to go at the same position in both.
		dest.writeDouble(price);
		dest.writeInt(quantity);
		// productSku and its product must be non-null here, or this throws NullPointerException.
		dest.writeString(productSku.getId());
		dest.writeString(productSku.getSize());
		dest.writeString(productSku.getBaseColor());
		dest.writeString(productSku.getProduct().getName());
		// flags are passed on so Cover writes itself with the same parcelling flags.
		dest.writeParcelable(productSku.getProduct().getCover(), flags);
	}

	public static final Parcelable.Creator<OrderDetail> CREATOR = new Parcelable.Creator<OrderDetail>() {
		public OrderDetail createFromParcel(Parcel source) {
			// id, displayStatus, canBeReturned and showShipmentButton are not in the parcel, so
			// they stay null on the rebuilt object.
			OrderDetail d = new OrderDetail();
			d.price = source.readDouble();
			d.quantity = source.readInt();
			d.productSku = new MallProductSku();
			d.productSku.setId(source.readString());
			d.productSku.setSize(source.readString());
			d.productSku.setBaseColor(source.readString());
			MallProduct product = new MallProduct();
			product.setName(source.readString());
			// Cover's class loader is passed so the parcel can find the Cover class when it
			// recreates the object.
			product.setCover(source.readParcelable(Cover.class.getClassLoader()));
			d.productSku.setProduct(product);
			return d;
		}

		public OrderDetail[] newArray(int size) {
			return new OrderDetail[size];
		}
	};
}
