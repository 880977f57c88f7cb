/*
 * Shows the current user's orders with status 5 in a paged list. The list reloads from page 0 on
 * every resume and on pull-to-refresh, and appends the next page when scrolling stops at the
 * bottom. Each load posts the token, user id, status and page through the application's Volley
 * queue, turns the reply's data array into Order objects with Gson, and redraws either the list or
 * its empty view. The page field holds the next page to ask for, so each call passes page++; both
 * reply handlers compare their own page with it to drop answers overtaken by a reset, and the
 * error handler steps it back. The scroll-driven load runs only when isBottom, set in onScroll, is
 * true and isRequest, set while a load is out, is false.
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

public class PendingPaymentFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Root handed back to the host; while one is cached in MyApplication, that same instance is
     * used.
     */
    private View waitPayOrderView;
    /**
     * Rows on screen. The list is passed to the adapter once and afterwards only cleared and
     * appended to, never replaced.
     */
    private List<Order> orders = new ArrayList<>();
    private OrderAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lvOrder;
    /**
     * One Gson instance is reused to turn every row of every reply into an Order.
     */
    Gson gson = new Gson();
    private RelativeLayout rlEmpty;
    /**
     * Next page to request, not the last one received: after asking for page n it holds n+1, which
     * is why replies test their own page against page - 1.
     */
    private int page = 0;
    /**
     * True from the start of a load until a reply that is not dropped arrives; while true,
     * reaching the bottom starts no further load.
     */
    private boolean isRequest = false;
    /**
     * Inflated from a separate layout on each view creation and passed only to the adapter; it is
     * not the view returned.
     */
    private View view;
    /**
     * Set by onScroll when the last item, footer included, is on screen.
     */
    private boolean isBottom = false;
    /**
     * Loading row put below the list only while a scroll-driven page is being fetched.
     */
    private View footerView;
    private ProgressBar pb;
    private TextView tv;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_my_order,null);
        // The root is cached in MyApplication until onDestroy, so a view made again before then
        // reuses the same views and re-points their listeners at this fragment.
        if(MyApplication.getApp().getWaitPayOrderView()==null){
            waitPayOrderView = inflater.inflate(R.layout.fragment_lv_order, null);
            MyApplication.getApp().setWaitPayOrderView(waitPayOrderView);
        }else {
            waitPayOrderView = MyApplication.getApp().getWaitPayOrderView();
        }
        // The footer always shows its loading state; later code only adds and removes it, never
        // changes its text.
        footerView = inflater.inflate(R.layout.lv_footer_view,null);
        pb = (ProgressBar) footerView.findViewById(R.id.pb);
        tv = (TextView) footerView.findViewById(R.id.tv);
        pb.setVisibility(View.VISIBLE);
        tv.setText("正在加载...");
        swipeRefreshLayout = (SwipeRefreshLayout) waitPayOrderView.findViewById(R.id.swipeRefreshlayout);
        lvOrder = (ListView) waitPayOrderView.findViewById(R.id.lvOrder);
        rlEmpty = (RelativeLayout) waitPayOrderView.findViewById(R.id.rlEmpty);
        lvOrder.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 0 and leaves the counter at 1; the reply clears the
                // rows and stops the spinner.
                page = 0;
                getWaitPayOrders(page++);
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        lvOrder.setOnScrollListener(this);

        return waitPayOrderView;
    }
    @Override
    public void onResume() {
        super.onResume();
        page = 0;
        // Every resume reloads from page 0, so coming back from another screen shows fresh rows;
        // the counter becomes 1.
        getWaitPayOrders(page++);
    }
    /**
     * Picks the list or the empty view by row count, then creates the adapter on the first call
     * and only notifies it on later calls.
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
            adapter = new OrderAdapter(getActivity(),orders,view);
            lvOrder.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }

    }
    /**
     * @param page //页数
     *             待付款信息
     * 待付款
     *                    status:5
     */
    private void getWaitPayOrders(final int page) {
        // Set before the request is queued, so a scroll that stops during this load cannot start a
        // second one.
        isRequest = true;
        String url = UrlFactory.getAllOrdersUrl();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A later page asked for before a refresh or resume reset the counter answers too
                // late, and its rows are dropped.
                if (page>0 && page!=PendingPaymentFragment.this.page-1){
                    return;
                }
                // A footer is present only when the load came from scrolling, so removal is
                // conditional.
                if (lvOrder.getFooterViewsCount()>0){
                    lvOrder.removeFooterView(footerView);
                }
                isRequest = false;
                swipeRefreshLayout.setRefreshing(false);
                // Page 0 replaces the rows and later pages append. The clear runs before parsing,
                // so a page-0 reply with a nonzero code or bad JSON leaves the empty view showing.
                if (page==0){
                    orders.clear();
                }
                CommonUtils.logi("待付款待付款待付款","待付款待付款待付款："+s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("code") == 0) {//code 0为获取数据成功
                        JSONArray array = obj.getJSONArray("data");//获取订单信息
                        // This local list shadows the field and is added only after every row has
                        // parsed, so a JSONException partway through adds no rows from this page.
                        List<Order> orders = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            Order order = gson.fromJson(data.toString(), Order.class);
                            orders.add(order);
                        }
                        CommonUtils.logi("订单：","订单：订单：订单："+ orders.toString());
                        PendingPaymentFragment.this.orders.addAll(orders);
                    }else {
                        // The toast shows only for page 2 and later; for pages 0 and 1 a nonzero
                        // code just redraws with no new rows.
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
                if (page>0 && page!=PendingPaymentFragment.this.page-1){
                    return;
                }
                isRequest = false;
                if (lvOrder.getFooterViewsCount()>0){
                    lvOrder.removeFooterView(footerView);
                }
                // A failed later page gives its number back, so the next scroll asks for it again:
                // asking for page 2 leaves the counter at 3, and this returns it to 2. A failed
                // page 0 is not stepped back, and its old rows stay because nothing was cleared.
                if (page>0){
                    PendingPaymentFragment.this.page--;
                }
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "获取订单信息失败，请检查网络！", Toast.LENGTH_SHORT).show();
                CommonUtils.logi("Volley:","Volley:Volley:Volley:" + volleyError.getMessage());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields of the POST; page here is the value captured when this load was
                // started, not the current counter.
                Map<String ,String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("customer_id", ""+MyApplication.getApp().getCurrentUser().getId());
                params.put("status", "5");
                params.put("page", ""+page);
                return params;
            }
        };

        // Tagged with this fragment so its requests can be cancelled together through the queue by
        // tag.
        request.setTag(this);
        MyApplication.getApp().getRequestQueue().add(request);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header is added, so position indexes orders directly; the loading footer after them
        // opens nothing.
        if (position < orders.size()) {
            itemClick(lvOrder,getActivity(),orders.get(position));
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            case SCROLL_STATE_IDLE://监听滚动状态---停止时
                if (isBottom&&!isRequest){//是否滚动到底部并不再请求中？
                    // Example: with 10 rows and the counter at 1, the footer goes in at position
                    // 10, the list jumps to it, and page 1 is requested, leaving the counter at 2.
                    if (orders.size()>8) {//数据超过8条时才加载下一页
                        lvOrder.addFooterView(footerView);
                        lvOrder.setSelection(orders.size());
                        getWaitPayOrders(page++);//加载下一页
                    }
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL://监听滚动状态---滚动中
                break;

        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 6, 4 visible, 10 in total gives 10 == 10, so the bottom is
        // reached; once added, the footer is counted in the total.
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
        MyApplication.getApp().setWaitPayOrderView(null);
    }
}
