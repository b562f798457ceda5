/*
 * Bottom navigation bar with five tabs, inflated from activity_common_bottom into this
 * LinearLayout. After construction the host activity must call config with its own tab index. That
 * stores the activity used for navigation, records the current tab, and colours the chosen tab
 * light green with its selected icon while the others get black text and plain icons. Tapping
 * another tab starts that tab's activity with a fade transition and finishes the host, so each tab
 * screen carries its own bar. The shop-cart tab also shows a count badge whose width depends on
 * how many digits the count has.
 */
package com.elnerel.bluebox.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.goodthings.ui.GoodThingsAty;
import com.elnerel.bluebox.jinji.ui.JinJiAty;
import com.elnerel.bluebox.shesaid.ui.SheSaidAty;
import com.elnerel.bluebox.shopcart.ui.ShopCartAty;
import com.elnerel.bluebox.user.ui.UserAty;

public class AtyComBtmView extends LinearLayout {

	/**
	 * Tab indices passed to config and stored by each click listener; updateRes switches on these
	 * values.
	 */
	public static final int JinJiIndex = 0;
	public static final int SheSaidIndex = 1;
	public static final int GoodThingsIndex = 2;
	public static final int ShopCartIndex = 3;
	public static final int UserIndex = 4;

	View commonJinJiLayout;
	TextView commonJinJi;
	ImageView commonJinJiImg;
	View commonSheSaidLayout;
	TextView commonSheSaid;
	ImageView commonSheSaidImg;
	View commonGoodThingsLayout;
	TextView commonGoodThings;
	ImageView commonGoodThingsImg;
	View commonShopCartLayout;
	TextView commonShopCart;
	TextView commonShopCartNumber;
	ImageView commonShopCartImg;
	View commonUserLayout;
	TextView commonUser;
	ImageView commonUserImg;
	/**
	 * Layout values that showNumberSize rebuilds each time the badge is resized.
	 */
	RelativeLayout.LayoutParams numberParams;
	int numberWidth;
	int numberHeight;

	/**
	 * Set only by config, which must run before any tab is tapped, because intentAty starts and
	 * finishes this activity.
	 */
	Activity activity;
	/**
	 * Index of the tab on screen; it is 0, the JinJi tab, until config sets it.
	 */
	int curIndex = 0;

	public AtyComBtmView(Context context) {
		super(context);
		init(context);
	}

	public AtyComBtmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AtyComBtmView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor ends here. The layout is inflated with this view as its parent before
	 * findViews runs, because the ids are looked up among the inflated children.
	 */
	void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.activity_common_bottom,
				this);
		findViews();
		setListener();
	}

	void findViews() {
		commonJinJiLayout = findViewById(R.id.commonJinJiLayout);
		commonJinJi = (TextView) findViewById(R.id.commonJinJi);
		commonJinJiImg = (ImageView) findViewById(R.id.commonJinJiImg);
		commonSheSaidLayout = findViewById(R.id.commonSheSaidLayout);
		commonSheSaid = (TextView) findViewById(R.id.commonSheSaid);
		commonSheSaidImg = (ImageView) findViewById(R.id.commonSheSaidImg);
		commonGoodThingsLayout = findViewById(R.id.commonGoodThingsLayout);
		commonGoodThings = (TextView) findViewById(R.id.commonGoodThings);
		commonGoodThingsImg = (ImageView) findViewById(R.id.commonGoodThingsImg);
		commonShopCartLayout = findViewById(R.id.commonShopCartLayout);
		commonShopCart = (TextView) findViewById(R.id.commonShopCart);
		commonShopCartNumber = (TextView) findViewById(R.id.commonShopCartNumber);
		commonShopCartImg = (ImageView) findViewById(R.id.commonShopCartImg);
		commonUserLayout = findViewById(R.id.commonUserLayout);
		commonUser = (TextView) findViewById(R.id.commonUser);
		commonUserImg = (ImageView) findViewById(R.id.commonUserImg);
	}

	/**
	 * The whole layout of each tab is clickable, and each one gets a listener that remembers the
	 * tab's index.
	 */
	void setListener() {
		commonJinJiLayout.setOnClickListener(new MyClickListener(JinJiIndex));
		commonSheSaidLayout
				.setOnClickListener(new MyClickListener(SheSaidIndex));
		commonGoodThingsLayout
				.setOnClickListener(new MyClickListener(GoodThingsIndex));
		commonShopCartLayout
				.setOnClickListener(new MyClickListener(ShopCartIndex));
		commonUserLayout.setOnClickListener(new MyClickListener(UserIndex));
	}

	/**
	 * Same as setShopCartNumber.
	 */
	public void setNumber(int number) {
		setShopCartNumber(number);
	}

	/**
	 * Chooses the badge by digit count: 0 hides it, 5 gives a one-unit-wide badge showing 5, and
	 * 42 a two-unit badge showing 42. Anything 100 or above, or any negative number, gives a
	 * three-unit badge showing the max_number string.
	 */
	public void setShopCartNumber(int number) {
		if (number == 0)
			commonShopCartNumber.setVisibility(View.GONE);
		else if (0 < number && number < 10) {
			showNumberSize(1);
			commonShopCartNumber.setText(String.valueOf(number));
		} else if (9 < number && number < 100) {
			showNumberSize(2);
			commonShopCartNumber.setText(String.valueOf(number));
		} else {
			showNumberSize(3);
			commonShopCartNumber.setText(R.string.max_number);
		}
	}

	/**
	 * Width is the shop_cart_number_round_width dimension times the digit count while height stays
	 * one unit, so width equals height for one digit. For example, with a 16px dimension and times
	 * 2 the badge is 32 by 16.
	 */
	void showNumberSize(int times) {
		numberWidth = (int) getResources().getDimension(
				R.dimen.shop_cart_number_round_width)
				* times;
		numberHeight = (int) getResources().getDimension(
				R.dimen.shop_cart_number_round_width);
		// Fresh params replace whatever the badge had, so the RIGHT_OF rule must be added again to
		// keep it beside the cart icon.
		numberParams = new RelativeLayout.LayoutParams(numberWidth,
				numberHeight);
		numberParams.addRule(RelativeLayout.RIGHT_OF, R.id.commonShopCartImg);
		commonShopCartNumber.setLayoutParams(numberParams);
		// A badge that was hidden for a count of 0 becomes visible again here.
		commonShopCartNumber.setVisibility(VISIBLE);
	}

	/**
	 * The index should be one of the five tab constants; any other value leaves every tab's colour
	 * and icon unchanged, because updateRes has no default case.
	 */
	public void config(Activity activity, int index) {
		this.activity = activity;
		curIndex = index;
		updateRes(index);
	}

	void updateRes(int index) {
		// Each case sets all five tabs: the selected one gets light green text and its ss icon,
		// and the rest get black text and their dd icons. The result therefore never depends on
		// the previous state.
		switch (index) {
		case JinJiIndex:
			commonJinJi.setTextColor(getResources()
					.getColor(R.color.light_green));
			commonJinJiImg.setImageResource(R.mipmap.icon_jin_ji_ss);
			commonSheSaid.setTextColor(getResources().getColor(
					R.color.black_text));
			commonSheSaidImg.setImageResource(R.mipmap.icon_she_said_dd);
			commonGoodThings.setTextColor(getResources().getColor(
					R.color.black_text));
			commonGoodThingsImg.setImageResource(R.mipmap.icon_mall_dd);
			commonShopCart.setTextColor(getResources().getColor(
					R.color.black_text));
			commonShopCartImg.setImageResource(R.mipmap.icon_shop_cart_dd);
			commonUser.setTextColor(getResources().getColor(R.color.black_text));
			commonUserImg.setImageResource(R.mipmap.icon_user_dd);
			break;
		case SheSaidIndex:
			commonJinJi.setTextColor(getResources().getColor(
					R.color.black_text));
			commonJinJiImg.setImageResource(R.mipmap.icon_jin_ji_dd);
			commonSheSaid.setTextColor(getResources().getColor(
					R.color.light_green));
			commonSheSaidImg.setImageResource(R.mipmap.icon_she_said_ss);
			commonGoodThings.setTextColor(getResources().getColor(
					R.color.black_text));
			commonGoodThingsImg.setImageResource(R.mipmap.icon_mall_dd);
			commonShopCart.setTextColor(getResources().getColor(
					R.color.black_text));
			commonShopCartImg.setImageResource(R.mipmap.icon_shop_cart_dd);
			commonUser.setTextColor(getResources().getColor(R.color.black_text));
			commonUserImg.setImageResource(R.mipmap.icon_user_dd);
			break;
		case GoodThingsIndex:
			commonJinJi.setTextColor(getResources().getColor(
					R.color.black_text));
			commonJinJiImg.setImageResource(R.mipmap.icon_jin_ji_dd);
			commonSheSaid.setTextColor(getResources().getColor(
					R.color.black_text));
			commonSheSaidImg.setImageResource(R.mipmap.icon_she_said_dd);
			commonGoodThings.setTextColor(getResources().getColor(
					R.color.light_green));
			commonGoodThingsImg.setImageResource(R.mipmap.icon_mall_ss);
			commonShopCart.setTextColor(getResources().getColor(
					R.color.black_text));
			commonShopCartImg.setImageResource(R.mipmap.icon_shop_cart_dd);
			commonUser.setTextColor(getResources().getColor(R.color.black_text));
			commonUserImg.setImageResource(R.mipmap.icon_user_dd);
			break;
		case ShopCartIndex:
			commonJinJi.setTextColor(getResources().getColor(
					R.color.black_text));
			commonJinJiImg.setImageResource(R.mipmap.icon_jin_ji_dd);
			commonSheSaid.setTextColor(getResources().getColor(
					R.color.black_text));
			commonSheSaidImg.setImageResource(R.mipmap.icon_she_said_dd);
			commonGoodThings.setTextColor(getResources().getColor(
					R.color.black_text));
			commonGoodThingsImg.setImageResource(R.mipmap.icon_mall_dd);
			commonShopCart.setTextColor(getResources().getColor(
					R.color.light_green));
			commonShopCartImg.setImageResource(R.mipmap.icon_shop_cart_ss);
			commonUser.setTextColor(getResources().getColor(R.color.black_text));
			commonUserImg.setImageResource(R.mipmap.icon_user_dd);
			break;
		case UserIndex:
			commonJinJi.setTextColor(getResources().getColor(
					R.color.black_text));
			commonJinJiImg.setImageResource(R.mipmap.icon_jin_ji_dd);
			commonSheSaid.setTextColor(getResources().getColor(
					R.color.black_text));
			commonSheSaidImg.setImageResource(R.mipmap.icon_she_said_dd);
			commonGoodThings.setTextColor(getResources().getColor(
					R.color.black_text));
			commonGoodThingsImg.setImageResource(R.mipmap.icon_mall_dd);
			commonShopCart.setTextColor(getResources().getColor(
					R.color.black_text));
			commonShopCartImg.setImageResource(R.mipmap.icon_shop_cart_dd);
			commonUser.setTextColor(getResources().getColor(
					R.color.light_green));
			commonUserImg.setImageResource(R.mipmap.icon_user_ss);
			break;
		}
	}

	/**
	 * overridePendingTransition follows startActivity so the alpha fade applies to this switch.
	 * Finishing the host keeps tab switches from stacking screens on the back stack.
	 */
	void intentAty(Class<?> cls) {
		activity.startActivity(new Intent(getContext(), cls));
		activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		activity.finish();
	}

	/**
	 * Click handler for one tab. The stored index only decides whether the tap is ignored; the
	 * target activity is chosen from the clicked view's id.
	 */
	class MyClickListener implements OnClickListener {

		int index;

		public MyClickListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Tapping the tab already shown does nothing. For example, on the cart screen curIndex
			// is 3, the cart listener's index is also 3, and no activity starts.
			if (index != curIndex)
				switch (v.getId()) {
				case R.id.commonJinJiLayout:
					curIndex = JinJiIndex;
					intentAty(JinJiAty.class);
					break;
				case R.id.commonSheSaidLayout:
					curIndex = SheSaidIndex;
					intentAty(SheSaidAty.class);
					break;
				case R.id.commonGoodThingsLayout:
					curIndex = GoodThingsIndex;
					intentAty(GoodThingsAty.class);
					break;
				case R.id.commonShopCartLayout:
					curIndex = ShopCartIndex;
					intentAty(ShopCartAty.class);
					break;
				case R.id.commonUserLayout:
					curIndex = UserIndex;
					intentAty(UserAty.class);
					break;
				}
		}

	}
}
