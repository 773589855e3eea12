/*
 * Collects the extra input a chosen payment method needs and then moves on to the order details
 * screen. The fragment is built from an order, a list of field ids and optional banks. When its
 * view is created, FieldsIds builds one FieldInfo per id, keyboard focus is chained across the
 * text fields, and, when both phone and country fields are present, the phone prefix follows the
 * selected country. The next button or the keyboard's done action validates all fields. Only when
 * every field passes are their values written into a map on the order and the order details
 * fragment shown.
 */
package net.cytenix.alphacomm.shop.payment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.shop.payment.fields.BankField;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldsIds;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.Utils;

public class PaymentMethodFieldsFragment extends BaseFragment {

	/**
	 * Filled by initFieldInfos in the order of mPaymentMethodFields, and cleared there first so a
	 * rebuilt view does not add duplicates; validation and value writing walk this same order.
	 */
	private List<FieldInfo<?>> mFieldsInfo = new ArrayList<>();

	private String[] mPaymentMethodFields;
	private BankDto[] mBanks;

	private Order mOrder;
	private View mNext;

	public static PaymentMethodFieldsFragment newInstance(@NonNull Order order,
			@NonNull String[] paymentMethodFields, @Nullable BankDto[] banks) {
		// A phone number is demanded only when the product requiresMsisdn; payment method and
		// product are always required, otherwise IllegalArgumentException is thrown.
		if (order.getPaymentMethod() == null || order.getProduct() == null
				|| (order.getProduct().requiresMsisdn() && order.getPhoneNumber() == null)) {
			throw new IllegalArgumentException("Payment method(" + order.getPaymentMethod() + "), phoneNumber("
					+ order.getPhoneNumber() + ") and product(" + order.getProduct() + ") should be non null");
		}

		PaymentMethodFieldsFragment instance = new PaymentMethodFieldsFragment();
		instance.mOrder = order;
		instance.mPaymentMethodFields = paymentMethodFields;
		instance.mBanks = banks;
		return instance;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.f_payment_method_fields;
	}

	@Nullable
	@Override
	protected String getActionBarTitle() {
		return PaymentMethodUtils.getPaymentMethodTitle(getActivity(), mOrder.getPaymentMethod());
	}

	@Nullable
	@Override
	protected String getAnalyticsScreenName() {
		return "screen_payment_method_fields";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the system recreates the fragment, the fields set by newInstance are empty, so they
		// are read back from the bundle filled in onSaveInstanceState.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(BundleContract.ORDER)) {
				mOrder = (Order) savedInstanceState.getSerializable(BundleContract.ORDER);
			}
			if (savedInstanceState.containsKey(BundleContract.PAYMENT_METHOD_FIELDS)) {
				mPaymentMethodFields = savedInstanceState.getStringArray(BundleContract.PAYMENT_METHOD_FIELDS);
			}
			if (savedInstanceState.containsKey(BundleContract.BANKS)) {
				mBanks = Utils.readParcelableArray(savedInstanceState, "banks", BankDto[].class);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must be looked up before initFieldInfos, which makes the button visible at its end, and
		// before initViews, which attaches its click listener.
		mNext = view.findViewById(R.id.next);

		initFieldInfos((ViewGroup) view);
		initViews();
	}

	private void initViews() {
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextPressed();
			}
		});
	}

	/**
	 * Ids for which createPaymentMethodField returns null get no field. Each EditText's next focus
	 * points to the following EditText, skipping other field views: for ids [text A, bank spinner,
	 * text B], A's next focus is B.
	 */
	private void initFieldInfos(ViewGroup parent) {
		if (getView() == null || !(getView() instanceof ViewGroup)) {
			return;
		}

		mFieldsInfo.clear();

		EditText lastEditText = null;
		for (String id : mPaymentMethodFields) {
			FieldInfo<? extends View> fieldInfo = FieldsIds.createPaymentMethodField(id, parent, mBanks, mOrder);

			if (fieldInfo != null) {
				mFieldsInfo.add(fieldInfo);
				if (fieldInfo.isEditText()) {
					EditText prevEditText = lastEditText;
					lastEditText = (EditText) fieldInfo.getView();
					if (prevEditText != null) {
						prevEditText.setNextFocusDownId(lastEditText.getId());
						prevEditText.setNextFocusRightId(lastEditText.getId());
					}
				}
			}
		}

		// Only the last text field gets the Done action, so finishing the keyboard there acts like
		// the next button; other actions return false and are left to the system.
		if (lastEditText != null) {
			lastEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			lastEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						onNextPressed();
						handled = true;
					}
					return handled;
				}
			});
		}

		// Both ids being requested does not guarantee both fields were built, since the factory
		// may return null; that case throws below.
		if (Arrays.asList(mPaymentMethodFields).contains(FieldsIds.MSISDN)
				&& Arrays.asList(mPaymentMethodFields).contains(FieldsIds.COUNTRY_CODE)) {

			// After the listener is attached, the spinner is set again to the position it already
			// shows.
			final FieldInfo msisdnField = getFieldById(FieldsIds.MSISDN);
			final FieldInfo countryField = getFieldById(FieldsIds.COUNTRY_CODE);

			if (msisdnField == null || countryField == null) {
				throw new IllegalStateException("Fields msisdn and country must exist");
			}

			((Spinner) countryField.getView()).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// Zero means no prefix has been written yet; the listener keeps the last code
				// written so the next change can swap it out.
				int currentPhoneCode = 0;

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					currentPhoneCode = updateMsisdnCode(msisdnField, countryField, currentPhoneCode);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			((Spinner) countryField.getView())
					.setSelection(((Spinner) countryField.getView()).getSelectedItemPosition());
		}

		// The button appears only once fields are built; the early return above leaves it as the
		// layout sets it.
		mNext.setVisibility(View.VISIBLE);
	}

	/**
	 * Linear search returning the first field with a matching id, or null when none matches.
	 */
	private FieldInfo getFieldById(@NonNull String id) {
		for (FieldInfo info : mFieldsInfo) {
			if (info.getId().equals(id)) {
				return info;
			}
		}

		return null;
	}

	/**
	 * The country field's value is a region code that libphonenumber turns into a dialing code.
	 * Example: current 31, new region gives 49; text "+31612" becomes "+49612", but text without
	 * "+31" is replaced by just "+49". The returned value becomes the listener's currentPhoneCode;
	 * an unchanged code leaves the text alone.
	 */
	@SuppressLint("SetTextI18n")
	private int updateMsisdnCode(FieldInfo msisdnField, FieldInfo countryField, int currentPhoneCode) {
		String countryCode = countryField.getValue();

		int newPhoneCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode);

		EditText msisdnEdit = (EditText) msisdnField.getView();

		if (currentPhoneCode == 0) {
			msisdnEdit.setText("+" + newPhoneCode);
		} else if (currentPhoneCode != newPhoneCode) {
			String oldText = msisdnEdit.getText().toString();
			if (oldText.contains("+" + currentPhoneCode)) {
				msisdnEdit.setText(oldText.replace("+" + currentPhoneCode, "+" + newPhoneCode));
			} else {
				msisdnEdit.setText("+" + newPhoneCode);
			}
		} else {
			return currentPhoneCode;
		}

		return newPhoneCode;
	}

	protected void onNextPressed() {
		boolean result = true;
		// Every field is validated, not stopping at the first failure, and focus goes only to the
		// first invalid field in list order.
		for (FieldInfo<? extends View> fieldInfo : mFieldsInfo) {
			if (!fieldInfo.validate()) {
				if (result) {
					fieldInfo.getView().requestFocus();
				}
				result = false;
			}
		}
		if (result) {
			showOrderDetailsFragment();
		}
	}

	protected void showOrderDetailsFragment() {
		Map<String, String> params = new HashMap<>();
		FieldInfo<?> selectedBankFieldInfo = null;
		// Each field writes its own entries into the shared map; if several BankFields exist, the
		// last one supplies the value for the analytics event.
		for (FieldInfo<?> fieldInfo : mFieldsInfo) {
			fieldInfo.writeValue(params);
			if (fieldInfo instanceof BankField) {
				selectedBankFieldInfo = fieldInfo;
			}
		}

		if (selectedBankFieldInfo != null) {
			trackEvent("ideal_bank", selectedBankFieldInfo.getValue());
		}

		// The map replaces the order's payment method params as a whole before the order is passed
		// on.
		mOrder.setPaymentMethodParams(params);

		OrderDetailsFragment orderDetailsFragment = OrderDetailsFragment.newInstance(mOrder);
		showFragmentIfPossible(orderDetailsFragment);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These three keys are what onCreate reads back after recreation.
		outState.putSerializable(BundleContract.ORDER, mOrder);
		outState.putStringArray(BundleContract.PAYMENT_METHOD_FIELDS, mPaymentMethodFields);
		outState.putParcelableArray(BundleContract.BANKS, mBanks);
	}
}
