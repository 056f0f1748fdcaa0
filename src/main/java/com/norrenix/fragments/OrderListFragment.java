/*
 * A searchable list that fetches BuyNumberItem entries from Api.addNumber one page at a time and
 * appends them as the user scrolls. onCreate reads an optional parent item, onViewCreated adds a
 * header and a loading footer, and onActivityCreated wires the adapter, the search filter, the
 * paging state and the scroll listener. The scroll listener calls loadOrder whenever the list
 * nears its end. loadOrder either replaces or appends the adapter data, then advances currPage or
 * stops paging. Tapping a row hands that item to the host activity when the host is a
 * BuyNumberActivity.
 */
package com.norrenix.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.activities.BuyNumberActivity;
import com.norrenix.adapters.BuyNumberAdapter;
import com.norrenix.models.BuyNumberItem;
import com.norrenix.models.BuyNumberResponse;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.ClearEditText;

public class OrderListFragment extends BaseFragment {
    /**
     * This is the next page index to request. It rises by one after each successful page until it
     * reaches the response's page count.
     */
    private int currPage = 0;
    private EndlessOnScrollListener endlessOnScrollListener;
    private BuyNumberResponse buyNumberResponse;
    /**
     * canLoad turns false for good once the last page or a null response arrives. isLoading blocks
     * a second request while one is in flight.
     */
    private boolean canLoad, isLoading;
    private BuyNumberItem numberItem;

    private ListView listView;
    private View list_footer, footer_holder;
    private BuyNumberAdapter cityAdapter;

    private ClearEditText search_input;
    /**
     * firstLoad stays true until the first successful response. It selects a full-screen loading
     * state over the footer spinner, and it selects replacing the list over appending to it.
     */
    private boolean firstLoad;
    private TextView header_text;

    public static OrderListFragment newInstance(Bundle args) {
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // numberItem is null when no "number_item" argument was passed. In that case loadOrder
        // asks for the "START" phase with a null action.
        numberItem = (BuyNumberItem) getArguments().getParcelable("number_item");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_country_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = getView().findViewById(R.id.list);
        search_input = getView().findViewById(R.id.search_input);
        search_input.setHint(getString(R.string.search_by_name));

        View headerView = getActivity().getLayoutInflater().inflate(R.layout.country_city_header, null, false);
        header_text = headerView.findViewById(R.id.text);
        // The header is not selectable, but it still shifts list positions, so adapter indexes are
        // the list position minus getHeaderViewsCount().
        listView.addHeaderView(headerView, null, false);

        list_footer = getActivity().getLayoutInflater().inflate(R.layout.list_footer, null, false);
        footer_holder = list_footer.findViewById(R.id.footer_holder);
        // The footer's holder serves as the loading indicator for every page after the first.
        listView.addFooterView(list_footer, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cityAdapter = new BuyNumberAdapter(getActivity());
        listView.setAdapter(cityAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with one header, a tap at list position 1 maps to adapter item 0.
                BuyNumberItem item = cityAdapter.getItem(position - listView.getHeaderViewsCount());
                // An "END" item without a price inherits the parent item's price. The item is
                // changed in place inside the adapter, so the lookup just below returns the same,
                // now priced, object.
                if ("END".equalsIgnoreCase(item.phase) && item.price == null
                        && numberItem != null && numberItem.price != null) {
                    item.price = numberItem.price;
                }

                loadNumberItem(cityAdapter.getItem(position - listView.getHeaderViewsCount()));
            }
        });

        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change refilters the adapter. A clear through the widget's clear
                // action passes null instead.
                cityAdapter.getFilter().filter(s.toString());
            }
        });
        search_input.setListener(new ClearEditText.ClearEditTextListener() {

            @Override
            public void didClearText() {
                cityAdapter.getFilter().filter(null);
            }
        });

        // The paging state is reset here without requesting anything directly. The first load
        // comes from the scroll listener, whose condition already holds when the list contains
        // only its header and footer: 2 - 2 <= 0 + 3.
        currPage = 0;
        isLoading = false;
        canLoad = true;
        firstLoad = true;

        endlessOnScrollListener = new EndlessOnScrollListener();
        listView.setOnScrollListener(endlessOnScrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenView("OrderListFragment");
    }

    private void loadOrder() {
        // On the first load the whole content is hidden behind the loading state. Later loads show
        // only the footer spinner, so rows already loaded stay visible.
        if (firstLoad)
            showContent(false);
        else
            footer_holder.setVisibility(View.VISIBLE);

        isLoading = true;

        // Example: a null numberItem gives action null and phase "START". A numberItem with a null
        // phase gives its url and a null phase.
        String action = numberItem != null ? numberItem.url : null;
        String phase = null;
        if (numberItem != null) {
            if (numberItem.phase != null)
                phase = numberItem.phase;
        } else {
            phase = "START";
        }

        Api.getInstance().addNumber(action, phase, currPage, new RequestListener<BuyNumberResponse>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                // The isAdded checks keep callbacks from touching views after the fragment is
                // detached. A failure leaves canLoad true, so the next scroll near the end retries
                // the same page.
                if (isAdded()) {
                    isLoading = false;
                    showContent(true);
                }
            }

            @Override
            public void onRequestSuccess(BuyNumberResponse response) {
                if (isAdded()) {
                    if (response != null) {
                        buyNumberResponse = response;

                        // A header value of "zemlje" selects the countries label and any other
                        // non-empty value selects the phone-number label. An empty header leaves
                        // the current text unchanged.
                        if (!TextUtils.isEmpty(buyNumberResponse.message_header)) {
                            if (buyNumberResponse.message_header.equals("zemlje"))
                                header_text.setText(getString(R.string.countries));
                            else
                                header_text.setText(getString(R.string.phone_number));
                        }

                        // The first page replaces the adapter contents and every later page is
                        // appended to them.
                        if (firstLoad)
                            cityAdapter.setNumberList(response.items);
                        else
                            cityAdapter.addNumberList(response.items);

                        // Example with pages = 2: the requests for page 0 and page 1 each advance
                        // currPage. The response for page 2 then matches pages and stops paging. A
                        // pages value of 0 stops after the first response.
                        if (response.pages == 0 || currPage == response.pages) {
                            stopLoadMore();
                        } else {
                            currPage++;
                        }
                    } else
                        stopLoadMore();

                    // Content is revealed after the first response even when that response was
                    // null, so the loading state cannot stay on screen.
                    if (firstLoad)
                        showContent(true);

                    firstLoad = false;
                    isLoading = false;
                }
            }
        });
    }

    private void stopLoadMore() {
        canLoad = false;
        footer_holder.setVisibility(View.GONE);
    }

    private void loadNumberItem(BuyNumberItem item) {
        if (getActivity() instanceof BuyNumberActivity)
            ((BuyNumberActivity) getActivity()).loadNumberItem(item);
    }

    private class EndlessOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A load starts once the last visible row is within three rows of the end. Example:
            // total 20, visible 8, first 9 gives 12 <= 12, so a load begins. Header and footer are
            // included in these counts.
            if (canLoad && !isLoading && totalItemCount - visibleItemCount <= firstVisibleItem + 3) {
                loadOrder();
            }
        }
    }
}
