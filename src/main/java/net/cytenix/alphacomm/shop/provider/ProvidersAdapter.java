/*
 * Binds an array of providers to grid cells that show the provider's image, loaded with Glide, or
 * its title when there is no image or loading fails. Each holder remembers which image URL it
 * shows, so rebinding the same image is skipped.
 */
package net.cytenix.alphacomm.shop.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.stub.OnImageLoadedListenerStub;

public class ProvidersAdapter extends RecyclerView.Adapter<ProvidersAdapter.ProviderViewHolder> {

	private final LayoutInflater mLayoutInflater;
	/**
	 * May be null, which getItemCount() treats as an empty list.
	 */
	private final ProviderDto[] mProviderDtos;

	ProvidersAdapter(@NonNull Context context, ProviderDto[] providers) {
		mLayoutInflater = LayoutInflater.from(context);
		mProviderDtos = providers;
	}

	@Override
	public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = mLayoutInflater.inflate(R.layout.i_provider, parent, false);
		return new ProviderViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ProviderViewHolder holder, int position) {
		final ProviderDto item = mProviderDtos[position];

		// Prevent unnecessary loading of same image
		if (holder.displayedImage != null && holder.displayedImage.equals(item.getImage())) {
			return;
		}

		// The URL is recorded before loading starts, so a rebind while a load is still running is
		// skipped too. The title is hidden until displayTitle() shows it again.
		holder.displayedImage = item.getImage();
		holder.title.setVisibility(View.GONE);
		// If there is no image, then showing provider title
		if (TextUtils.isEmpty(item.getImage())) {
			// A load still running for the holder's earlier item must not fill the cell later.
			Glide.clear(holder.imageView);
			displayTitle(holder, item);
		} else {
			Glide.with(holder.imageView.getContext())
					.load(item.getImage())
					.listener(new OnImageLoadedListenerStub<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							// Returning true tells Glide the failure is handled, so Glide does not
							// pass it on to the target and the title set here stays.
							displayTitle(holder, item);
							return true;
						}
					})
					.into(holder.imageView);
		}
	}

	/**
	 * Title and image take turns: the text becomes visible and the image is emptied, so the cell
	 * does not show both.
	 */
	private void displayTitle(ProviderViewHolder holder, ProviderDto item) {
		holder.title.setVisibility(View.VISIBLE);
		holder.title.setText(item.getTitle());
		holder.imageView.setImageDrawable(null);
	}

	@Override
	public int getItemCount() {
		return mProviderDtos == null ? 0 : mProviderDtos.length;
	}

	static class ProviderViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView;

		TextView title;

		/**
		 * The URL bound last, compared in onBindViewHolder() to skip reloading it.
		 */
		String displayedImage;

		ProviderViewHolder(View view) {
			super(view);
			imageView = (ImageView) view.findViewById(R.id.image);
			title = (TextView) view.findViewById(R.id.title);
		}
	}

}
