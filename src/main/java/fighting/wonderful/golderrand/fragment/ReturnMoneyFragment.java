/*
 * Lists the current user's orders with status 10 and keeps them paged. Page 0 is loaded whenever
 * the fragment resumes or the list is pulled to refresh, and later pages are appended when
 * scrolling stops at the end of a list holding more than eight rows. Each load is a form POST
 * through the application's Volley queue; its JSON reply is checked for code 0, and its data rows
 * are turned into Order objects and drawn, or the empty view is shown. The page counter always
 * points one past the last page asked for, and the success and error handlers both use it to
 * ignore replies made stale by a reset. isRequest and isBottom together decide when scrolling may
 * start a load.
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

public class ReturnMoneyFragment extends BaseFragment implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener{

    /**
     * Root returned to the host; reused from MyApplication while it is cached there, so listeners
     * are set on it again each time.
     */
    private View ReturnMoneyView;
    /**
     * Rows shown; given to the adapter once, then only cleared or appended to.
     */
    private List<Order> orders = new ArrayList<>();
    private OrderAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lvOrder;
    private RelativeLayout rlEmpty;
    /**
     * Holds the page after the last one requested, for example 1 right after the page-0 load
     * starts.
     */
    private int page = 0;
    /**
     * Raised when a load starts and lowered by the reply that is kept, which stops overlapping
     * scroll loads.
     */
    private boolean isRequest = false;
    /**
     * Updated on every scroll; true when the last adapter item, footer included, is visible.
     */
    private boolean isBottom = false;
    private int lastPage = 0;
    private View footerView;
    private ProgressBar pb;
    private TextView tv;
    /**
     * Shared Gson used to parse every reply row into an Order.
     */
    Gson gson = new Gson();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached in MyApplication until onDestroy, so a view made again before then gets the same
        // view tree and rebinds its listeners to this fragment.
        if(MyApplication.getApp().getReturnMoneyView()==null){
            ReturnMoneyView = inflater.inflate(R.layout.fragment_lv_order, null);
            MyApplication.getApp().setReturnMoneyView(ReturnMoneyView);
        }else {
            ReturnMoneyView = MyApplication.getApp().getReturnMoneyView();
        }
        // Footer shown under the rows during a scroll-driven load, fixed in its loading state.
        footerView = inflater.inflate(R.layout.lv_footer_view,null);
        pb = (ProgressBar) footerView.findViewById(R.id.pb);
        tv = (TextView) footerView.findViewById(R.id.tv);
        pb.setVisibility(View.VISIBLE);
        tv.setText("正在加载...");
        swipeRefreshLayout = (SwipeRefreshLayout) ReturnMoneyView.findViewById(R.id.swipeRefreshlayout);
        lvOrder = (ListView) ReturnMoneyView.findViewById(R.id.lvOrder);
        rlEmpty = (RelativeLayout) ReturnMoneyView.findViewById(R.id.rlEmpty);
        lvOrder.setOnItemClickListener(this);
        lvOrder.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for page 0 again; its reply wipes the rows and hides the
                // spinner.
                page = 0;
                getReturnMoneyOrders(page++);
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        return ReturnMoneyView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 0 and moves the counter to 1.
        page = 0;
        getReturnMoneyOrders(page++);
    }
    /**
     * Chooses the list or the empty view by row count; the adapter is built on the first call and
     * only notified after that.
     */
    private void showOederList() {
        if (orders.size()==0){
            lvOrder.setVisibility(View.INVISIBLE);
            rlEmpty.setVisibility(View.VISIBLE);
        }else {
            lvOrder.setVisibility(View.VISIBLE);
            rlEmpty.setVisibility(View.INVISIBLE);
        }
        if (adapter==null){
            adapter = new OrderAdapter(getActivity(),orders);
            lvOrder.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    private void getReturnMoneyOrders(final int page) {
        // Marked busy before queuing, so reaching the bottom during this load does nothing.
        isRequest = true;
        String url = UrlFactory.getAllOrdersUrl();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A later page asked for before a refresh or resume reset the counter answers too
                // late, and its rows are dropped.
                if (page>0 && page!=ReturnMoneyFragment.this.page-1){
                    return;
                }
                // Only scroll-driven loads add the footer, hence the count check before removing
                // it.
                if (lvOrder.getFooterViewsCount()>0){
                    lvOrder.removeFooterView(footerView);
                }
                isRequest = false;
                swipeRefreshLayout.setRefreshing(false);
                // Page 0 starts the rows over and other pages append. Because the clear comes
                // before parsing, bad JSON or a nonzero code on page 0 ends with the empty view.
                if (page==0){
                    orders.clear();
                }
                CommonUtils.logi("已退款已退款已退款","已退款已退款已退款已退款："+s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("code") == 0) {//code 0为获取数据成功
                        JSONArray array = obj.getJSONArray("data");
                        // The local list shadows the field; rows join the field only after the
                        // whole array has parsed, so a parse error drops the entire page.
                        List<Order> orders = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            Order order = gson.fromJson(data.toString(), Order.class);
                            orders.add(order);
                        }
                        ReturnMoneyFragment.this.orders.addAll(orders);
                    }else {
                        // Pages 0 and 1 with a nonzero code redraw silently; from page 2 on, a
                        // toast is shown.
                        if (page>1){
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
                if (page>0 && page!=ReturnMoneyFragment.this.page-1){
                    return;
                }
                isRequest = false;
                if (lvOrder.getFooterViewsCount()>0){
                    lvOrder.removeFooterView(footerView);
                }
                // A failed later page hands its number back for the next scroll, turning a counter
                // of 4 after asking for page 3 back into 3. Page 0 failures keep the counter and
                // the old rows.
                if (page>0){
                    ReturnMoneyFragment.this.page--;
                }
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "获取订单信息失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Status 10 selects the orders listed here; page is the number fixed when this
                // load was started.
                Map<String ,String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("customer_id", ""+MyApplication.getApp().getCurrentUser().getId());
                params.put("status", "10");
                params.put("page", ""+page);
                return params;
            }
        };

        // Tag is this fragment, so every request it queued can be cancelled at once by tag.
        request.setTag(this);
        MyApplication.getApp().getRequestQueue().add(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no header, position is the index into orders; the loading footer opens nothing.
        if (position < orders.size()) {
            itemClick(lvOrder,getActivity(),orders.get(position));
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            case SCROLL_STATE_IDLE://监听滚动状态---停止时
                if (isBottom&&!isRequest){//是否滚动到底部并不再请求中？
                    // Example: 12 rows with the counter at 1 puts the footer at position 12,
                    // scrolls there and requests page 1, moving the counter to 2.
                    if (orders.size()>8) {//数据超过8条时才加载下一页
                        lvOrder.addFooterView(footerView);
                        lvOrder.setSelection(orders.size());
                        getReturnMoneyOrders(page++);//加载下一页
                    }
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL://监听滚动状态---滚动中
                break;

        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 8, 5 visible, 13 in total sums to 13, so isBottom becomes true.
        if ((firstVisibleItem+visibleItemCount)==totalItemCount){//是否滚动到底部？
            isBottom = true;
        }else {
            isBottom = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The application lets go of the view; BaseFragment drops the replies still to come.
        MyApplication.getApp().setReturnMoneyView(null);
    }
}
