/*
 * Displays the current user's orders of one status in a pull-to-refresh list that pages in more
 * rows when scrolled to its end. onResume and the refresh gesture set the page counter back and
 * fetch page 0, while the scroll listeners fetch the next page once the list rests at its end.
 * Each fetch posts a form through the application's Volley queue; its callbacks clear or extend
 * the orders list and redraw through showOederList. The page field is the next page to request, so
 * the latest request is page - 1, and the callbacks drop replies for any other later page. Unlike
 * the other order lists, the adapter also receives an extra inflated layout.
 */
package fighting.wonderful.golderrand.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.adapter.OrderAdapter;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Order;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and scroll listener, so the callbacks and scroll handlers work on the same
 * paging fields.
 */
public class OnGoingFragment extends BaseFragment implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
    /**
     * Inflated on each view creation and used in this file only as the third argument when the
     * adapter is first built.
     */
    private View root;
    private ListView lvOrder;
    private OrderAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RelativeLayout rlEmpty;
    private View footerView;
    private ProgressBar pb;
    private TextView tv;

    private View onGoingOrderView;
    /**
     * Rows behind the adapter; an accepted page-0 reply clears it and each accepted reply with
     * code 0 appends to it.
     */
    private List<Order> orders = new ArrayList<>();

    /**
     * Next page to request; callers pass page++, so after requesting page 0 it holds 1, and an
     * accepted failure of a later page lowers it by one.
     */
    private int page = 0;
    /**
     * Set when a fetch starts and cleared by its accepted reply or failure; while set, no further
     * page is requested on scroll.
     */
    private boolean isRequest = false;
    /**
     * Updated by onScroll: true when the last adapter row, footer included, is on screen.
     */
    private boolean isBottom = false;

    private int lastPage = 0;
    Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_my_order, null);

        // The view lives on the application until this fragment is destroyed, and is reused if
        // the view is made again before then; its listeners are rebound to this one.
        if (MyApplication.getApp().getOnGoingOrderView() == null) {
            onGoingOrderView = inflater.inflate(R.layout.fragment_lv_order, null);
            MyApplication.getApp().setOnGoingOrderView(onGoingOrderView);
        } else {
            onGoingOrderView = MyApplication.getApp().getOnGoingOrderView();
        }
        // A new footer with spinner and loading text is inflated on each view creation and
        // attached only while a later page is fetched.
        footerView = inflater.inflate(R.layout.lv_footer_view, null);
        pb = (ProgressBar) footerView.findViewById(R.id.pb);
        tv = (TextView) footerView.findViewById(R.id.tv);
        pb.setVisibility(View.VISIBLE);
        tv.setText("正在加载...");
        swipeRefreshLayout = (SwipeRefreshLayout) onGoingOrderView.findViewById(R.id.swipeRefreshlayout);
        lvOrder = (ListView) onGoingOrderView.findViewById(R.id.lvOrder);
        rlEmpty = (RelativeLayout) onGoingOrderView.findViewById(R.id.rlEmpty);
        lvOrder.setOnItemClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Requests page 0 and leaves the counter at 1; the spinner stays until a callback
                // clears it.
                page = 0;
                getOnGoingOrders(page++);
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        lvOrder.setOnScrollListener(this);


        return onGoingOrderView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the foreground always refetches page 0, replacing rows gathered by earlier
        // paging when it arrives.
        page = 0;
        getOnGoingOrders(page++);
    }

    /**
     * Chooses between the list and the empty layout by row count, then builds the adapter on the
     * first call and afterwards only notifies it.
     */
    private void showOederList() {
        if(orders.size() == 0){
            lvOrder.setVisibility(View.INVISIBLE);
            rlEmpty.setVisibility(View.VISIBLE);
        }else{
            lvOrder.setVisibility(View.VISIBLE);
            rlEmpty.setVisibility(View.INVISIBLE);
        }
        if (adapter == null) {
            // The adapter is built once, so only the root inflated before the first accepted reply
            // is handed to it.
            adapter = new OrderAdapter(getActivity(), orders,root);
            lvOrder.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both callbacks and getParams capture page, so each reply is judged by the page it asked for,
     * not by the counter at reply time.
     */
    private void getOnGoingOrders(final int page) {
        isRequest = true;
        String url = UrlFactory.getAllOrdersUrl();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A later page asked for before a refresh or resume reset the counter answers too
                // late, and its rows are dropped.
                if(page > 0 && page != OnGoingFragment.this.page - 1){
                    return;
                }
                // No removal happens when no footer is attached, as for a page-0 fetch from a
                // refresh or resume.
                if(lvOrder.getFooterViewsCount() > 0){
                    lvOrder.removeFooterView(footerView);
                }
                isRequest = false;
                swipeRefreshLayout.setRefreshing(false);
                // Page 0 replaces the list; the clear runs before parsing, so a page-0 reply with
                // a non-zero code or a body that does not parse shows the empty state.
                if (page == 0) {
                    orders.clear();
                }
                CommonUtils.logi("进行中进行中进行中","进行中进行中进行中："+s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // Rows are appended only for code 0 and only after the whole array parses into
                    // a local list; a JSONException on any element adds none of that page.
                    if (obj.getInt("code") == 0) {
                        JSONArray array = obj.getJSONArray("data");
                        List<Order> orders = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            Order order = gson.fromJson(data.toString(),Order.class);
                            orders.add(order);
                        }
                        OnGoingFragment.this.orders.addAll(orders);
                    }else {
                        // For a non-zero code the toast is shown only from page 2 on; a page-1
                        // reply of that kind changes nothing.
                        if(page > 1){
                            Toast.makeText(getContext(), "没有更多了！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    showOederList();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showOederList();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The failure of such a late page is dropped too, so it cannot roll back the reset
                // counter.
                if(page > 0 && page != OnGoingFragment.this.page - 1){
                    return;
                }
                isRequest = false;
                if(lvOrder.getFooterViewsCount() > 0){
                    lvOrder.removeFooterView(footerView);
                }
                // Lowers the counter so the next scroll to the end asks for the failed page again:
                // page 1 failing takes it from 2 to 1, and the retry sends page 1. A failed page 0
                // leaves it at 1.
                if(page > 0){
                    OnGoingFragment.this.page--;
                }
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "获取订单信息失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("customer_id", "" + MyApplication.getApp().getCurrentUser().getId());
                // Fixed status value for this list; the other order lists send their own value in
                // the same field.
                params.put("status", "8");
                params.put("page",page+"");
                return params;
            }
        };
        // The tag lets BaseFragment.onDestroy cancel this request.
        request.setTag(this);
        MyApplication.getApp().getRequestQueue().add(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The loading footer comes after the orders and opens nothing.
        if (position < orders.size()) {
            itemClick(lvOrder,getActivity(),orders.get(position));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (isBottom && !isRequest) {
                    // Paging needs more than 8 rows, so 8 or fewer never ask for page 1. The
                    // footer is added first and setSelection(orders.size()) scrolls to it, one
                    // position past the last order.
                    if (orders.size() > 8) {
                        lvOrder.addFooterView(footerView);
                        lvOrder.setSelection(orders.size());
                        getOnGoingOrders(page++);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 3 with 8 visible and 11 in total gives 3 + 8 == 11, so the last
        // row is showing.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The application lets go of the view; BaseFragment drops the replies still to come.
        MyApplication.getApp().setOnGoingOrderView(null);
    }
}
