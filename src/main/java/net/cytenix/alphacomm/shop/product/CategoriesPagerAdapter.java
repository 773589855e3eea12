/*
 * Pages through a provider's categories, one list page per category, and reports product choices
 * to an optional listener. instantiateItem builds each page from R.layout.i_category_list, adds
 * optional headers above the product list and attaches the page to the container. The view itself
 * is the page key, which isViewFromObject compares by identity and destroyItem removes. Products
 * picked from the list and amounts entered in a custom-amount header both reach the same
 * OnProductSelectedListener, together with the category and provider.
 */
package net.cytenix.alphacomm.shop.product;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.ValuesFormatter;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class CategoriesPagerAdapter extends PagerAdapter {

    private final ProviderDto                               mProvider;
    private final View[]                                    mViews;
    private final CategoryView.OnProductSelectedListener    mOnProductSelectedListener;
    private final boolean                                   mWithHeader;

    public CategoriesPagerAdapter(@NonNull ProviderDto provider,
                                  CategoryView.OnProductSelectedListener productSelectedListener,
                                  boolean withHeader) {
        mProvider = provider;
        // mProvider must be set first, because getCount reads its categories to size this array.
        mViews = new View[getCount()];
        mOnProductSelectedListener = productSelectedListener;
        mWithHeader = withHeader;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = mViews[position];
        // The position is always below getCount, so the categories array is non-null here.
        final CategoryDto category = mProvider.getCategories()[position];

        if (view == null) {
            view = instantiateItem(container.getContext(), container, category);
        }

        container.addView(view);

        return view;
    }

    /**
     * Builds one page: a ListView backed by a ProductsAdapter, with up to two header views added
     * before the adapter is set, as ListView requires on older platform versions.
     */
    protected View instantiateItem(Context context, ViewGroup container, final CategoryDto category) {
        View view = LayoutInflater.from(context).inflate(R.layout.i_category_list, container, false);
        IProductAdapter adapter = new ProductsAdapter(context, category, mProvider);
        ListView listView = (ListView) view.findViewById(android.R.id.list);

        // Categories that accept a custom amount get a header with the title in bold, a subtitle
        // showing the allowed range and an amount entry view, stacked vertically.
        if (category.withCustomAmount()) {

            // Small spacing goes above and below and standard spacing on both sides; the title has
            // no bottom margin and the subtitle no vertical margins, so the two read as one block.
            int margin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            int sideMargin = context.getResources().getDimensionPixelSize(R.dimen.space_standard);

            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            titleLayoutParams.setMargins(sideMargin, margin, sideMargin, 0);

            TextView titleTextView = new TextView(context);
            titleTextView.setLayoutParams(titleLayoutParams);
            titleTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleTextView.setTypeface(null, Typeface.BOLD);
            titleTextView.setText(category.getTitle());


            LinearLayout.LayoutParams subtitleLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            subtitleLayoutParams.setMargins(sideMargin, 0, sideMargin, 0);

            TextView subtitleTextView = new TextView(context);
            subtitleTextView.setLayoutParams(subtitleLayoutParams);
            subtitleTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            // The range string resource is filled with the formatted minimum and maximum from
            // getProductsRange, in that order.
            subtitleTextView.setText(String.format(context.getString(R.string.dynamic_topup_range),
                   ValuesFormatter.formatMoneyInt(context, category.getProductsRange().getMin()).toString(),
                   ValuesFormatter.formatMoneyInt(context, category.getProductsRange().getMax()).toString()));


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            layoutParams.setMargins(sideMargin, margin, sideMargin, margin);

            CustomAmountView customAmountView = new CustomAmountView(context);
            customAmountView.setLayoutParams(layoutParams);
            customAmountView.setCategory(category);
            customAmountView.setOnAmountSelectedListener(new CustomAmountView.OnAmountSelectedListener() {
                @Override
                public void onAmountSelected(String name, BigDecimal price, String formattedPrice) {
                    if (mOnProductSelectedListener != null) {
                        // An entered amount has no product entry of its own, so one is built from
                        // the name and prices, the provider's image, zero and the range's request
                        // type.
                        ProductDto targetProduct = new ProductDto(name, price, formattedPrice, mProvider.getImage(), BigDecimal.ZERO, category.getProductsRange().getRequestType());
                        mOnProductSelectedListener.onProductSelected(targetProduct,  category, mProvider);
                    }
                }
            });
            LinearLayout customAmountLayout = new LinearLayout(context);
            customAmountLayout.setOrientation(LinearLayout.VERTICAL);

            customAmountLayout.addView(titleTextView);
            customAmountLayout.addView(subtitleTextView);
            customAmountLayout.addView(customAmountView);

            // It is added before the optional shop header, so it sits above it.
            listView.addHeaderView(customAmountLayout);

        }

        // The shop header carries a fixed text and follows any custom-amount header.
        if (mWithHeader) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.v_shop_header, listView, false);
            TextView headerTextView = (TextView) headerView.findViewById(R.id.initial_page_header);
            headerTextView.setText("Aufladen - Vodafone");
            listView.addHeaderView(headerView);
        }
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnProductSelectedListener != null) {
                    // position indexes straight into the category's products array, so the
                    // adapter's click positions must match that array.
                    mOnProductSelectedListener.onProductSelected(category.getProducts()[position], category, mProvider);
                }
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        // A provider without categories yields no pages rather than failing.
        return mProvider.getCategories() != null ? mProvider.getCategories().length : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mProvider.getCategories()[position].getTitle();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }
}
