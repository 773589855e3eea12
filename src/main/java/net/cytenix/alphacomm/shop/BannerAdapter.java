/*
 * Feeds a view pager one inflated page per banner, setting its title and, only when the banner's
 * image is non-empty, loading that image into the page with Glide. The page view itself is
 * returned as the pager's key, so isViewFromObject compares by identity and destroyItem removes
 * that same view.
 */
package net.cytenix.alphacomm.shop;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.BannerInfoDto;

/**
 * One page per banner: its image when it has one, and its title.
 */
public class BannerAdapter extends PagerAdapter {

    private final Context mContext;
    private final BannerInfoDto[] mBanners;

    public BannerAdapter(Context context, BannerInfoDto[] banners) {
        mContext = context;
        mBanners = banners;
    }

    @Override
    public int getCount() {
        // A null array gives an empty pager instead of failing.
        return mBanners != null ? mBanners.length : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false because the page is added to the container explicitly
        // below, as the pager expects from instantiateItem.
        View page = LayoutInflater.from(mContext).inflate(R.layout.i_banner, container, false);
        BannerInfoDto banner = mBanners[position];
        ((TextView) page.findViewById(R.id.title)).setText(banner.getTitle());
        // Without an image the image view keeps what the layout gives it.
        if (!TextUtils.isEmpty(banner.getImage())) {
            Glide.with(mContext).load(banner.getImage()).into((ImageView) page.findViewById(R.id.image));
        }
        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so identity is the match.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
