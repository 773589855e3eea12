/*
 * Shows one category as a vertical panel with a custom-amount entry view and a row of product
 * buttons, both inflated from R.layout.v_product_panel by init, which every constructor calls.
 * setData must run before any selection, since it stores the category and provider that the
 * custom-amount callback reads, and it builds the buttons. Button clicks and entered amounts both
 * pass through onProductSelected, which clears the amount view's error and then notifies the
 * listener if one is set.
 */
package net.cytenix.alphacomm.shop.product;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.ValuesFormatter;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class CategoryView extends LinearLayout {

    /**
     * At most this many product buttons are shown; with six products only the first four get
     * buttons.
     */
    private static final int MAX_DEFAULT_PRODUCTS = 4;
    private CustomAmountView mCustomAmountView;
    private LinearLayout mProductsContainer;

    private OnProductSelectedListener mOnProductSelectedListener;
    private ProviderDto mProvider;
    private CategoryDto mCategory;

    public CategoryView(Context context) {
        super(context);
        init();
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.v_product_panel, this);
        setOrientation(LinearLayout.VERTICAL);

        mCustomAmountView = (CustomAmountView) findViewById(R.id.custom_amount);
        mCustomAmountView.setOnAmountSelectedListener(new CustomAmountView.OnAmountSelectedListener() {
            @Override
            public void onAmountSelected(String name, BigDecimal productPrice, String formattedPrice) {
                // mCategory and mProvider are read when the amount is chosen, not when the
                // listener is attached, so this uses whatever setData stored last.
                CategoryView.this.onAmountSelected(name, productPrice, formattedPrice, mCategory, mProvider);
            }
        });

        mProductsContainer = (LinearLayout) findViewById(R.id.products);
    }

    protected void onAmountSelected(String name, BigDecimal price, String formattedPrice, CategoryDto category, ProviderDto provider) {
        // Turns an entered amount into a ProductDto with the provider's image, zero and the
        // range's request type, so listeners receive the same shape as for a fixed product.
        ProductDto targetProduct = new ProductDto(name, price, formattedPrice, provider.getImage(), BigDecimal.ZERO, category.getProductsRange().getRequestType());
        onProductSelected(targetProduct, category, provider);
    }

    private View createProductButton(Context context, final ProductDto product, final CategoryDto category, final ProviderDto provider) {
        final Button button = (Button) LayoutInflater.from(context).inflate(R.layout.v_product_button, mProductsContainer, false);
        // The button label uses formatMoney, while the titles filled in by setData use
        // formatMoneyInt.
        button.setText(ValuesFormatter.formatMoney(context, product.getPrice()));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductSelected(product, category, provider);
            }
        });
        return button;
    }

    protected void onProductSelected(@NonNull ProductDto product, @NonNull CategoryDto category, @NonNull ProviderDto provider) {
        // Clearing the error first means a stale custom-amount error disappears whichever way a
        // product was picked.
        mCustomAmountView.hideError();
        if (mOnProductSelectedListener != null) {
            mOnProductSelectedListener.onProductSelected(product, category, provider);
        }
    }

    public void setOnProductSelectedListener(OnProductSelectedListener onProductSelectedListener) {
        mOnProductSelectedListener = onProductSelectedListener;
    }

    public void setData(
            @NonNull CategoryDto category,
            @NonNull ProviderDto provider,
            boolean displayCustomAmount) {
        mCategory = category;
        mProvider = provider;
        // Old buttons or the empty view are dropped, so repeated calls do not stack content.
        mProductsContainer.removeAllViews();
        // The amount view is shown when the category allows custom amounts or the caller asks for
        // it; if only the caller asks, it is shown with input disabled. When neither holds, its
        // visibility is left as it was.
        if (category.withCustomAmount() || displayCustomAmount) {
            mCustomAmountView.setVisibility(VISIBLE);
            if (category.withCustomAmount()) {
                mCustomAmountView.setCategory(category);
            } else {
                mCustomAmountView.disableInput();
            }
        }

        if (category.getProducts() != null && category.getProducts().length > 0) {
            // All buttons share these params: zero width and weight 1 split the row evenly, so
            // four buttons each get a quarter.
            LayoutParams layoutParams = new LayoutParams(0, WRAP_CONTENT, 1f);

            ProductDto[] products = category.getProducts();

            for (int i = 0; i < Math.min(products.length, MAX_DEFAULT_PRODUCTS); i++) {

                String formattedPrice = ValuesFormatter.formatMoneyInt(getContext(), products[i].getPrice()).toString();

                // Missing titles are filled in on the DTO itself from the category title and the
                // formatted price, so the change persists beyond this view.
                if (TextUtils.isEmpty(products[i].getTitle())) {
                    products[i].setTitle(category.getTitle(formattedPrice));
                }

                mProductsContainer.addView(createProductButton(getContext(), products[i], category, provider), layoutParams);

            }
        } else {
            // show default empty view
            TextView emptyView = new TextView(getContext());
            emptyView.setText(R.string.no_products_found);
            emptyView.setGravity(Gravity.CENTER);
            mProductsContainer.addView(emptyView, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            // With no products the amount view is hidden, even if it was made visible just above.
            mCustomAmountView.setVisibility(GONE);
        }
        requestLayout();
    }

    @NonNull
    public CustomAmountView getCustomAmountView() {
        return mCustomAmountView;
    }

    public interface OnProductSelectedListener {
        void onProductSelected(ProductDto product, CategoryDto category, ProviderDto provider);
    }
}
