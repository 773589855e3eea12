/*
 * Shows the given providers as a grid and opens the product chooser for the one tapped. The array
 * travels in the fragment arguments from newInstance() to onCreate(). The same array backs both
 * the adapter and the click handler, so a grid position is also an index into mProviders.
 */
package net.cytenix.alphacomm.shop.provider;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.view.ItemClickSupport;
import net.cytenix.alphacomm.view.PaddingItemDecoration;

public class ProviderChooserFragment extends BaseFragment {

	private ProviderDto[] mProviders;

	public static ProviderChooserFragment newInstance(ProviderDto[] providers) {
		final Bundle args = new Bundle();
		args.putParcelableArray(BundleContract.PROVIDERS, providers);
		final ProviderChooserFragment fragment = new ProviderChooserFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.f_provider_chooser;
	}

	@Override
	protected boolean withAppLogo() {
		return true;
	}

	@Nullable
	@Override
	protected String getAnalyticsScreenName() {
		return "screen_provider_select";
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		mProviders = Utils.readParcelableArray(arguments, "providers", ProviderDto[].class);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final RecyclerView providersGrid = (RecyclerView) view.findViewById(R.id.recycler_view);
		// The column count comes from a resource, so it can differ per screen configuration.
		final int columnCount = getResources().getInteger(R.integer.product_columns);
		providersGrid.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
		providersGrid.addItemDecoration(new PaddingItemDecoration((int) getResources().getDimension(R.dimen.space_mini)));
		final ProvidersAdapter adapter = new ProvidersAdapter(getActivity(), mProviders);
		providersGrid.setAdapter(adapter);
		ItemClickSupport.addTo(providersGrid).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {
				// The position comes from the same array the adapter binds, so it is in range as
				// long as the array is unchanged.
				final ProviderDto provider = mProviders[position];
				trackEvent("select_provider", provider.getName());
				// The chooser is opened without a header and not as a single-brand app.
				showFragmentIfPossible(ProductChooserFragment.newInstance(provider, false, false));
			}
		});
		// Hides the powered-by view nested inside this screen's header layout.
		view.findViewById(R.id.header_layout).findViewById(R.id.powered_by_alphacomm).setVisibility(View.GONE);
	}

}
