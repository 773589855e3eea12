package net.cytenix.alphacomm.shop.product;

import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list of one category's products that reports clicks itself, with positions in the category's
 * products (list headers not counted).
 */
public interface IProductAdapter extends ListAdapter {

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);
}
