/*
 * Keeps the History tab's order list in step with the login. showOrders makes a fresh adapter and,
 * when logged in, requests page 0; the scroll listener asks for the next page whenever the last
 * row comes into view. Each response is applied only if its adapter is still the one shown, so
 * pages requested before a logout are dropped. The session the list was built for is remembered,
 * so a view re-created under another session first clears the tab's pushed screens.
 */
package net.cytenix.alphacomm.history;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderProductDto;
import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.ValuesFormatter;

/**
 * The History tab: the user's orders, Constants.HISTORY_PAGE_SIZE at a time, the next page loaded
 * when the end of the list is reached. A tap opens the order's details. Without a login it asks
 * for one.
 */
public class HistoryFragment extends TabRootFragment {

    private ListView mList;
    private View mLoginPrompt;
    private OrdersAdapter mAdapter;
    /**
     * Zero-based index of the page to request next; only a successful, current response advances
     * it.
     */
    private int mNextPage;
    /**
     * False when logged out or after a short page, which stops the scroll listener from loading.
     */
    private boolean mHasMore;
    /**
     * The session the shown list was built for, compared when the view is re-created.
     */
    private String mShownSession;

    @Override
    protected int getLayoutId() {
        return R.layout.f_history;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.history);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_history";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView) view.findViewById(android.R.id.list);
        mLoginPrompt = view.findViewById(R.id.login_prompt);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFragmentIfPossible(OrderDetailsFragment.newInstance(mAdapter.getItem(position)));
            }
        });
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads when the last row is visible and no request runs. With 20 rows, 12 first
                // visible and 8 visible, 12 + 8 reaches 20. An empty list never triggers it, since
                // showOrders requests the first page itself.
                if (mHasMore && !isLoading() && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        // A detached tab is not told of a logout: another session than the shown one means that
        // the screens of the previous user are dropped.
        if (mShownSession != null && !mShownSession.equals(Singletons.getAuthManager().getSession())) {
            clearBackStack();
        }
        showOrders();
    }

    @Override
    protected void onLogout() {
        clearBackStack();
        showOrders();
    }

    /**
     * Starts again from the first page.
     */
    private void showOrders() {
        boolean loggedIn = Singletons.getAuthManager().isAuthorized();
        mShownSession = Singletons.getAuthManager().getSession();
        mLoginPrompt.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        // A new adapter on each call; its identity tells the responses of loadNextPage which list
        // they belong to.
        mAdapter = new OrdersAdapter(getActivity());
        mList.setAdapter(mAdapter);
        mNextPage = 0;
        mHasMore = loggedIn;
        if (loggedIn) {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        // Captures the adapter that is current at request time, for the check in onSuccess.
        final OrdersAdapter adapter = mAdapter;
        executeRequest().getOrders(Constants.HISTORY_PAGE_SIZE, mNextPage, new FragmentResultListener<OrdersDto>(this) {
            @Override
            public void onSuccess(@NonNull OrdersDto orders) {
                // A response that arrives after the fragment left, or after showOrders replaced
                // the adapter, is ignored and does not advance mNextPage.
                if (!isAdded() || adapter != mAdapter) {
                    return;
                }
                mNextPage++;
                // A full page means more may follow. With a page size of 20, a page of 20 orders
                // keeps loading and one of 7 stops it. A history of exactly 40 costs a third
                // request that returns none.
                mHasMore = orders.getOrders().length == Constants.HISTORY_PAGE_SIZE;
                mAdapter.addAll(Arrays.asList(orders.getOrders()));
            }
        });
    }

    /**
     * A row per order: date, product and price.
     */
    private static class OrdersAdapter extends ArrayAdapter<OrderDto> {

        OrdersAdapter(Context context) {
            super(context, R.layout.i_order);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Reuses the recycled row when the list passes one, and only inflates otherwise.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.i_order, parent, false);
            OrderDto order = getItem(position);
            OrderProductDto product = order.getCoreProduct();
            ((TextView) row.findViewById(R.id.date)).setText(ValuesFormatter.formatDateTime(getContext(), order.getDate()));
            ((TextView) row.findViewById(R.id.title)).setText(product != null ? product.getTitle() : "");
            ((TextView) row.findViewById(R.id.price)).setText(ValuesFormatter.formatMoney(getContext(), order.getPrice()));
            return row;
        }
    }
}
