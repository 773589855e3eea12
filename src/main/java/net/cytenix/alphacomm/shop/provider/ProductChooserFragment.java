/*
 * newInstance hands the provider and the header and single-brand flags to the base class. Once the
 * view exists, a pager adapter is set over the provider's categories, with the product selection
 * listener and header flag that the base class holds.
 */
package net.cytenix.alphacomm.shop.provider;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.shop.product.CategoriesPagerAdapter;

/**
 * A provider's categories, one page each.
 */
public class ProductChooserFragment extends AProviderFragment {

    public static ProductChooserFragment newInstance(ProviderDto provider, boolean withHeader, boolean isSingleBrandApp) {
        ProductChooserFragment fragment = new ProductChooserFragment();
        // onViewCreated later reads mProvider and mWithHeader, which the base class holds.
        fragment.showProvider(provider, withHeader, isSingleBrandApp);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_product_chooser;
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_product_select";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // A new adapter is built each time the view is created, for example after returning from
        // the back stack.
        viewPager.setAdapter(new CategoriesPagerAdapter(mProvider, mOnProductSelectedListener, mWithHeader));
    }
}
