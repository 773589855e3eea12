/*
 * Adapter that turns payment method DTOs into rows with a logo and title, for both list and
 * spinner use. The logo comes from the method's URL through Glide when one is set, else from a
 * local drawable matched by method name, else is cleared so a recycled row does not keep an old
 * image. getDropDownView reuses getView, and rows are recycled through a ViewHolder stored in the
 * row's tag.
 */
package net.cytenix.alphacomm.shop.payment;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;

public class PaymentMethodsAdapter extends ArrayAdapter<PaymentMethodDto> {

	@LayoutRes
	private static final int LAYOUT_ID = R.layout.i_payment_method;

	private final LayoutInflater mLayoutInflater;

	private final boolean mWithPrice;

	/**
	 * Prices are shown when at least one method's cost is not zero, whatever its scale.
	 */
	public PaymentMethodsAdapter(Context context, PaymentMethodDto[] objects) {
		this(context, objects, hasNonZeroCosts(objects));
	}

	/**
	 * Stops at the first method with a non-zero cost; an empty array yields false.
	 */
	private static boolean hasNonZeroCosts(PaymentMethodDto[] objects) {
		boolean withPrice = false;
		for (PaymentMethodDto method : objects) {
			if (method.getCost().signum() != 0) {
				withPrice = true;
				break;
			}
		}
		return withPrice;
	}

	public PaymentMethodsAdapter(Context context, PaymentMethodDto[] objects, boolean withPrice) {
		super(context, LAYOUT_ID, R.id.payment_method_name, objects);
		mLayoutInflater = LayoutInflater.from(context);
		mWithPrice = withPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.obtain(mLayoutInflater, convertView);

		PaymentMethodDto method = getItem(position);

		// Clearing the image when no drawable matches matters because convertView may still hold
		// another method's logo.
		if (!TextUtils.isEmpty(method.getLogoUrl())) {
			Glide.with(getContext())
					.load(method.getLogoUrl())
					.into(holder.paymentMethodIcon);
		} else {
			int icon = PaymentMethodUtils.drawableIdByPaymentMethod(method.getName());
			// A value above zero means a matching drawable exists.
			if (icon > 0) {
				holder.paymentMethodIcon.setImageResource(icon);
			} else {
				holder.paymentMethodIcon.setImageDrawable(null);
			}
		}

		if (mWithPrice) {
		}

		String paymentMethodName = PaymentMethodUtils.getPaymentMethodTitle(getContext(), method);
		holder.paymentMethodName.setText(paymentMethodName);

		return holder.root;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	static class ViewHolder {

		ImageView paymentMethodIcon;

		TextView paymentMethodName;

		ViewGroup root;

		/**
		 * Only a freshly inflated row gets a holder attached as its tag; a convertView is assumed
		 * to have come from this method, since its tag is cast back to a ViewHolder.
		 */
		static ViewHolder obtain(LayoutInflater inflater, View convertView) {
			ViewHolder holder;
			if (convertView == null) {
				ViewGroup row = (ViewGroup) inflater.inflate(LAYOUT_ID, null);
				holder = new ViewHolder();

				holder.root = row;
				holder.paymentMethodIcon = (ImageView) row.findViewById(R.id.icon);
				holder.paymentMethodName = (TextView) row.findViewById(R.id.payment_method_name);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			return holder;
		}
	}
}
