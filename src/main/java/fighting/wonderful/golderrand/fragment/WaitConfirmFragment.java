/*
 * Loads the current customer's orders with status "6" and shows them in a pull-to-refresh list, or
 * an empty view when there are none. Resuming and pulling both reset the page counter and fetch
 * page 0. Stopping at the bottom of a list of more than eight rows adds a loading footer and
 * fetches the next page. After each request the page field is one more than the page asked for, so
 * a reply counts as current only when its page is one below it. The request code, the list display
 * and the scroll callbacks share that counter, the isRequest and isBottom flags, and the orders
 * list the adapter draws from.
 */
package fighting.wonderful.golderrand.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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

public class WaitConfirmFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    /**
     * List layout shared through MyApplication and returned as this fragment's view.
     */
    private View WaitConfirmView;
    private ProgressBar pb;
    private TextView tv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lvOrder;
    private View footerView;
    private OrderAdapter adapter;
    private RelativeLayout rlEmpty;
    private View root;
    /**
     * Rows shown by the adapter; cleared and appended in place and never reassigned.
     */
    private List<Order> orders = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Next page number to ask for: a first load sets it to 0 and post-increments it, a paged load
     * increments it, and a failed paged load decrements it.
     */
    private int page = 0;
    /**
     * Set when a request starts and cleared when its current reply or failure arrives, so a scroll
     * cannot start a second paged load meanwhile.
     */
    private boolean isRequest = false;
    /**
     * Written by onScroll and read when scrolling stops.
     */
    private boolean isBottom = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.activity_my_order,null);
        // The list view is cached on the application object until this fragment is destroyed and
        // reused if the view is made again before then, so its listeners are bound again on every
        // call. Each call also inflates a new root for the adapter.
        if (MyApplication.getApp().getWaitConfirmView() == null){
            WaitConfirmView = inflater.inflate(R.layout.fragment_lv_order,null);
            MyApplication.getApp().setWaitConfirmView(WaitConfirmView);
        }else {
            WaitConfirmView = MyApplication.getApp().getWaitConfirmView();
        }
        // A new footer is built each time the view is made. It is added only while a paged load
        // runs, and its spinner and loading text are set here and not changed later.
        footerView = inflater.inflate(R.layout.lv_footer_view,null);
        pb = (ProgressBar) footerView.findViewById(R.id.pb);
        tv = (TextView) footerView.findViewById(R.id.tv);
        pb.setVisibility(View.VISIBLE);
        tv.setText("正在加载...");


        swipeRefreshLayout = (SwipeRefreshLayout) WaitConfirmView.findViewById(R.id.swipeRefreshlayout);
        lvOrder = (ListView) WaitConfirmView.findViewById(R.id.lvOrder);
        rlEmpty = (RelativeLayout) WaitConfirmView.findViewById(R.id.rlEmpty);
        lvOrder.setOnItemClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 0 is requested and the counter is left at 1, so the reply passes the
                // staleness check and later scroll loads start at page 1.
                page = 0;
                getWaitConfirmOrders(page++);
                swipeRefreshLayout.setRefreshing (true);
            }
        });
        lvOrder.setOnScrollListener(this);


        return WaitConfirmView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so coming back reloads page 0 and replaces any pages
        // loaded by scrolling.
        page = 0;
        getWaitConfirmOrders(page++);
    }

    /**
     * Switches between the list and the empty view by row count, then hands the rows over. The
     * first call creates the adapter with the orders list and the inflated root. Later calls only
     * notify it, which is enough because orders is changed in place.
     */
    private void showOederList() {
        if (orders.size() == 0){
            lvOrder.setVisibility(View.INVISIBLE);
            rlEmpty.setVisibility(View.VISIBLE);
        }else {
            lvOrder.setVisibility(View.VISIBLE);
            rlEmpty.setVisibility(View.INVISIBLE);
        }
        if (adapter == null){
            adapter = new OrderAdapter(getActivity(),orders,root);
            lvOrder.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The page argument is captured by the listeners and by getParams, so each reply is judged by
     * the page it asked for, not by the field's value when the reply arrives.
     */
    private void getWaitConfirmOrders(final int page){
        isRequest = true;
        String url = UrlFactory.getAllOrdersUrl();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A later page asked for before a refresh or resume reset the counter answers too
                // late, and its rows are dropped.
                if (page > 0 && page != WaitConfirmFragment.this.page - 1)
                    return;
                // The footer is removed after any reply not dropped above, whether it was a first
                // load or a paged one.
                if (lvOrder.getFooterViewsCount() > 0) {
                    lvOrder.removeFooterView(footerView);
                }
                isRequest = false;
                swipeRefreshLayout.setRefreshing (false);
                // Page 0 replaces the list and later pages append to it. Because the list is
                // cleared before parsing, a page 0 reply with a nonzero code or a body that does
                // not parse shows the empty view.
                if (page == 0)
                    orders.clear();
                CommonUtils.logi("待确认待确认待确认","待确认待确认待确认："+s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("code") == 0){
                        JSONArray array = obj.getJSONArray("data");
                        // Rows are parsed into a local list that shadows the field and are added
                        // in one step. A JSONException on, say, the third row therefore leaves
                        // that reply's first two rows out as well.
                        List<Order> orders = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            Order order = gson.fromJson(data.toString(), Order.class);
                            orders.add(order);
                        }
                        WaitConfirmFragment.this.orders.addAll(orders);
                    } else {
                        // Only pages from 2 up show the no-more toast; a nonzero code on page 0 or
                        // 1 passes silently.
                        if (page >1){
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
                if (page > 0 && page != WaitConfirmFragment.this.page - 1)
                    return;
                isRequest = false;
                if (lvOrder.getFooterViewsCount() > 0) {
                    lvOrder.removeFooterView(footerView);
                }
                // A failed paged load hands its number back. For example, page 2 failing sets the
                // counter from 3 to 2, so the next scroll asks for page 2 again. A failed page 0
                // leaves the counter at 1.
                if (page > 0)
                    WaitConfirmFragment.this.page--;
                swipeRefreshLayout.setRefreshing (false);
                Toast.makeText(getActivity(), "获取订单信息失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads these fields when it sends the request, so the token and user id
                // are the ones current at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("customer_id", ""+ MyApplication.getApp().getCurrentUser().getId());
                params.put("status", "6");
                params.put("page",""+page);
                return params;
            }
        };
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
            case OnScrollListener.SCROLL_STATE_IDLE:
                // 列表滚动到底部并处于停滞状态
                if (isBottom && !isRequest) {
                    // Paging starts only above eight rows. With nine rows at the bottom, the
                    // footer is added, position 9 (the footer, right after the last order) is
                    // selected, and the next page is requested. Eight or fewer rows never page.
                    if (orders.size()>8) {
                        lvOrder.addFooterView(footerView);
                        lvOrder.setSelection(orders.size());
                        getWaitConfirmOrders(page++);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so while it is attached, reaching the bottom means
        // the footer is on screen.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isBottom = true;// 滚动到最后一条
        } else {
            isBottom = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The application lets go of the view; BaseFragment drops the replies still to come.
        MyApplication.getApp().setWaitConfirmView(null);
    }
}
