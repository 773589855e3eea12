/*
 * Wraps one form input view, found by id inside a container, and pairs it with a parameter key.
 * Subclasses supply validate and getValue, and writeValue combines them so a caller collecting
 * parameters from several fields adds each valid field's value under its key.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import net.cytenix.alphacomm.utils.Utils;

public abstract class FieldInfo<E extends View> {
    private final String mId;
    private final E      mView;

    public FieldInfo(String id, ViewGroup container, int viewId) {
        mId = id;
        // The cast is unchecked because of erasure, so a view of the wrong type fails only later,
        // where getView's result is used as E.
        mView = (E) container.findViewById(viewId);
        if (mView == null) {
            throw new IllegalArgumentException("container doesn't contain view with id: " + viewId);
        }
        mView.setVisibility(View.VISIBLE);
    }

    public String getId() {
        return mId;
    }

    public E getView() {
        return mView;
    }

    public boolean isEditText() {
        return Utils.isSubclass(mView.getClass(), EditText.class);
    }

    public boolean isSpinner() {
        return Utils.isSubclass(mView.getClass(), Spinner.class);
    }

    @NonNull
    protected Context getContext() {
        return mView.getContext();
    }

    protected String getString(@StringRes int resId, Object... params) {
        return getContext().getString(resId, params);
    }

    /**
     * When validation fails this adds nothing, leaves the map as it was and returns false.
     */
    public boolean writeValue(@NonNull Map<String, String> params) {
        if (validate()) {
            params.put(mId, getValue());
            return true;
        }
        return false;
    }

    public abstract boolean validate();

    public abstract String getValue();
}
