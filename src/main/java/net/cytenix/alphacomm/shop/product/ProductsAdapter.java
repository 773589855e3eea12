/*
 * Maps a category's product array onto list rows and reuses the recycled row when one is given.
 * Each bind sets the title, price and image, and uses the logo drawable when there is no image.
 * Each row also gets its own click listener, which reports the position to the listener set
 * through setOnItemClickListener.
 */
package net.cytenix.alphacomm.shop.product;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.ValuesFormatter;

/**
 * One row per product of a category: its image (or the provider's), its title (or the category's
 * title with the price) and its price.
 */
public class ProductsAdapter extends BaseAdapter implements IProductAdapter {

    private final LayoutInflater mInflater;
    private final CategoryDto mCategory;
    private final ProviderDto mProvider;
    /**
     * May stay null, in which case row clicks are ignored.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public ProductsAdapter(Context context, CategoryDto category, ProviderDto provider) {
        mInflater = LayoutInflater.from(context);
        mCategory = category;
        mProvider = provider;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A category whose products array is null gives an empty list.
        return mCategory.getProducts() != null ? mCategory.getProducts().length : 0;
    }

    @Override
    public ProductDto getItem(int position) {
        return mCategory.getProducts()[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they don't follow a product when the array changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A reused row still shows its old product, so every view below is set again.
        View row = convertView != null ? convertView : mInflater.inflate(R.layout.i_product, parent, false);
        ProductDto product = getItem(position);
        CharSequence price = ValuesFormatter.formatMoney(row.getContext(), product.getPrice());
        if (product.getTitle() == null) {
            // The generated title is stored on the product itself, so it is built only once, from
            // the price as formatted at the first bind.
            product.setTitle(mCategory.getTitle(price.toString()));
        }
        ((TextView) row.findViewById(R.id.title)).setText(product.getTitle());
        ((TextView) row.findViewById(R.id.price)).setText(price);
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        String image = product.getImage(mProvider);
        // A null or empty image URL shows the bundled logo.
        if (TextUtils.isEmpty(image)) {
            icon.setImageResource(R.drawable.logo);
        } else {
            // Glide loads the image asynchronously into the icon of this row, which may be a
            // reused one.
            Glide.with(row.getContext()).load(image).into(icon);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The parent is passed as null and the id equals the position, as getItemId
                    // gives it, so listeners must not use the AdapterView argument.
                    mOnItemClickListener.onItemClick(null, v, position, position);
                }
            }
        });
        return row;
    }
}
