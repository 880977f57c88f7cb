/*
 * Shows the signed-in customer's coupons in a paged list. Pulling down refreshes the list, and
 * stopping a scroll at its end loads the next page. Every page comes from the Volley POST built in
 * loadMyCoupans: page 0 replaces the shared coupans list and later pages are appended to it. The
 * page field holds the next page to ask for, so callers pass page++, and a failed later page steps
 * it back. isRequest, isBottom and visibleCount are set by the request and scroll callbacks and
 * decide when another page may be fetched.
 */
package fighting.wonderful.golderrand.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.adapter.CoupanAdapter;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Coupan;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CoupanActivity extends AppCompatActivity implements AbsListView.OnScrollListener {
    @ViewInject(R.id.ibBack)
    private ImageButton ibBack;
    @ViewInject(R.id.lvCoupan)
    private ListView lvCoupan;
    @ViewInject(R.id.swipeRefreshlayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    private CoupanAdapter adapter;
    /**
     * Cleared and refilled in place rather than replaced, since this same list object is what the
     * adapter is built with.
     */
    private List<Coupan> coupans = new ArrayList<>();
    private View footerView;
    private ProgressBar pb;
    private TextView tv;
    /**
     * Next page number to request; starts at 0 and moves on with each page++ call.
     */
    private int page = 0;
    /**
     * True from the start of a request until either callback runs; scroll-triggered loads wait
     * while it is set.
     */
    private boolean isRequest = false;
    private boolean isBottom = false;
    /**
     * Rows visible at the last onScroll. The list must hold more coupons than this before
     * scrolling can load another page, so a list that fits on one screen never pages.
     */
    private int visibleCount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupan);
        x.view().inject(this);
        setViewListeners();
        // Requests page 0 and leaves page at 1. footerView is only inflated below, but Volley
        // delivers the reply later on the main thread, so it is set by the time the callbacks
        // touch it.
        loadMyCoupans(page++);
        footerView = getLayoutInflater().inflate(R.layout.lv_footer_view, null);
        pb = (ProgressBar) footerView.findViewById(R.id.pb);
        tv = (TextView) footerView.findViewById(R.id.tv);
        pb.setVisibility(View.VISIBLE);
        tv.setText("正在加载...");
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 0, whose reply replaces the list instead of
                // appending to it.
                page = 0;
                loadMyCoupans(page++);
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        lvCoupan.setOnScrollListener(this);
    }


    private void setViewListeners() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * The page parameter shadows the field: it is the number sent and tested by the callbacks,
     * while the field is only stepped back on failure.
     */
    private void loadMyCoupans(final int page){
        isRequest=true;
        String url= UrlFactory.getMyCoupanurl();
        StringRequest request =new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.logi("获取优惠卷:","获取优惠卷的回执："+response);
                // The footer is added only by a scroll-triggered load, so first loads and
                // refreshes may have none to remove.
                if (lvCoupan.getFooterViewsCount()>0){
                    lvCoupan.removeFooterView(footerView);
                }
                isRequest=false;
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject obj=new JSONObject(response);
                    if (obj.getInt("code")==0){
                        JSONArray array=obj.getJSONArray("data");
                        List<Coupan> coupans=new ArrayList<Coupan>();
                        for (int i=0;i<array.length();i++){
                            JSONObject o=array.getJSONObject(i);
                            // Every value is read with getString, so a missing key throws
                            // JSONException and drops the whole page with the generic toast.
                            Coupan coupan=new Coupan(o.getString("id"),
                                    o.getString("been_use"),
                                    o.getString("time"),
                                    o.getString("type"),
                                    o.getString("customer_id"),
                                    o.getString("money"),
                                    o.getString("condition"),
                                    o.getString("status"),
                                    o.getString("exceed_date"));
                            coupans.add(coupan);
                        }
                        if (page==0){
                            setCoupanAdapter(coupans,true);
                        }else {
                            setCoupanAdapter(coupans,false);
                        }

                    }else {
                        Toast.makeText(CoupanActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CoupanActivity.this, "未知错误！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                  if (lvCoupan.getFooterViewsCount()>0){
                      lvCoupan.removeFooterView(footerView);
                  }
                  isRequest=false;
                  // The field already points past this page, so a failed page 2 (field 3) sets it
                  // back to 2 and the next scroll retries it; page 0 is not stepped back.
                  if (page>0){
                      CoupanActivity.this.page--;
                  }
                  swipeRefreshLayout.setRefreshing(false);
                  Toast.makeText(CoupanActivity.this,"获取优惠卷失败，请检查网络！",Toast.LENGTH_SHORT).show();
              }
          }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("customer_id", "" + MyApplication.getApp().getCurrentUser().getId());
                params.put("page",""+page);
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }
    /**
     * isClear empties the list first for page 0; the first call creates and attaches the adapter,
     * and later calls only notify it.
     */
    private void setCoupanAdapter(List<Coupan> coupans,boolean isClear){
        if (isClear){
            this.coupans.clear();
        }
        this.coupans.addAll(coupans);
        if (adapter==null){
            adapter=new CoupanAdapter(this,this.coupans);
            lvCoupan.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // With 12 coupons and 6 rows visible, stopping at the end adds the footer, jumps
                // to it and asks for the next page; with 4 coupons all on screen nothing happens.
                if (isBottom&&!isRequest&&coupans.size()>visibleCount){
                    lvCoupan.addFooterView(footerView);
                    // Position coupans.size() is the footer row just added below the last coupon.
                    lvCoupan.setSelection(coupans.size());
                    loadMyCoupans(page++);
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleCount=visibleItemCount;
        // totalItemCount includes the footer, so the footer row counts as the end while it is
        // shown.
        if (firstVisibleItem+visibleItemCount==totalItemCount){
            isBottom=true;
        }else{
            isBottom=false;
        }
    }

}
