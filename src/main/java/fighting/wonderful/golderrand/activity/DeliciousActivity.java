/*
 * Lists recommended foods for one meal type at a time. Header buttons switch the type, and
 * stopping a scroll at the end loads the next page. getfoods is the single loader: it shows the
 * footer, posts page and type with Volley, appends parsed items to the shared foods list and
 * refreshes the adapter. The page field holds the next page to ask for and currentType the type on
 * screen; switching types clears the list and restarts at page 0, and replies for any other type
 * are ignored. Tapping a row opens FoodDetialActivity with the chosen Food.
 */
package fighting.wonderful.golderrand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import fighting.wonderful.golderrand.adapter.DeliciousFoodAdapter;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Food;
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

public class DeliciousActivity extends BaseActivity implements View.OnClickListener ,AbsListView.OnScrollListener{
    @ViewInject(R.id.ibBack)
    private ImageButton ibBack;
    @ViewInject(R.id.lvDelicious)
    private ListView lvDeliciousFood;
    private DeliciousFoodAdapter foodAdapter;
    private List<Food> foods = new ArrayList<Food>();
    /**
     * Set by onScroll when the last row is on screen; read when scrolling stops.
     */
    private boolean isBottom = false;
    /**
     * Next page number to request for currentType; each getfoods(page++, ...) call leaves it one
     * past the page sent.
     */
    private int page = 0;
    /**
     * True from each request until its reply is handled; blocks scroll-triggered loads meanwhile.
     */
    private boolean isRequest = false;
    private Button btBreakfast, btLunch, btDinner, btMidnightSnack;
    private View footerView,headerView;
    private ProgressBar pb;
    private TextView tv;
    private int currentType; //1,早餐；2，午餐；3，晚餐；4夜宵

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delicious);
        x.view().inject(this);
        //让它加载更多的footerView
        footerView = getLayoutInflater().inflate(R.layout.lv_footer_view, null);
        pb = (ProgressBar) footerView.findViewById(R.id.pb);
        tv = (TextView) footerView.findViewById(R.id.tv);
        pb.setVisibility(View.VISIBLE);
        tv.setText("正在加载...");
        //给listView设置一个headerView
        headerView=getLayoutInflater().inflate(R.layout.lv_header_view,null);
        //初始化头布局的元素
        btBreakfast=(Button) headerView.findViewById(R.id.btBreakfast);
        btLunch=(Button) headerView.findViewById(R.id.btLunch);
        btDinner=(Button) headerView.findViewById(R.id.btDinner);
        btMidnightSnack=(Button) headerView.findViewById(R.id.btMidnightSnack);
        //设置点击监听
        setViewListeners();
        // The reply is handled after onCreate returns, by which time currentType is 1, so the type
        // check in getfoods keeps it even though currentType is still 0 at this point.
        getfoods(page++,1);
        currentType=1;
        lvDeliciousFood.addFooterView(footerView);
        lvDeliciousFood.addHeaderView(headerView);
        // Attaches the adapter to the still-empty list; later calls from getfoods only notify it.
        setAdapter();
    }

    private void setAdapter() {
        if (foodAdapter==null){
            foodAdapter=new DeliciousFoodAdapter(this,foods);
            lvDeliciousFood.setAdapter(foodAdapter);
        }else{
            foodAdapter.notifyDataSetChanged();
        }
    }

    private void setViewListeners() {
        ibBack.setOnClickListener(this);
        btBreakfast.setOnClickListener(this);
        btLunch.setOnClickListener(this);
        btDinner.setOnClickListener(this);
        btMidnightSnack.setOnClickListener(this);
        lvDeliciousFood.setOnScrollListener(this);
        lvDeliciousFood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header; positions past the list are footers
                int index = position - 1;
                if (index < 0 || index >= foods.size()) {
                    return;
                }
                Intent intent=new Intent(DeliciousActivity.this,FoodDetialActivity.class);
                // The Food travels as a Serializable extra under the key "food", which is the key
                // FoodDetialActivity reads back.
                intent.putExtra("food", foods.get(index));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibBack:
                finish();
                break;
           // Each meal button records the type, empties the list, resets to page 0 and requests
           // that page, which leaves page at 1. Setting currentType first is what lets getfoods
           // drop replies still arriving for the old type.
           case R.id.btBreakfast:
               currentType=1;
               foods.clear();
               page = 0;
               getfoods(page++,currentType);
               break;
            case R.id.btLunch:
                currentType=2;
                foods.clear();
                page = 0;
                getfoods(page++,currentType);
                break;
            case R.id.btDinner:
                currentType=3;
                foods.clear();
                page = 0;
                getfoods(page++,currentType);
                break;
            case R.id.btMidnightSnack:
                currentType=4;
                foods.clear();
                page = 0;
                getfoods(page++,currentType);
                break;
        }
    }
    /**
     * page and type are captured by the callbacks and getParams, so each reply is judged by what
     * was asked for, not by the fields at reply time.
     */
    public void getfoods(final int page,final int type){
        String url= UrlFactory.getDeliciousFoods();
        isRequest=true;
        lvDeliciousFood.addFooterView(footerView);
        // foods.size() + 1 skips the header row, so this selects the footer just added below the
        // last food.
        lvDeliciousFood.setSelection(foods.size()+1);
        StringRequest request=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply for a meal type the user has since left is dropped; the new type's
                // request is still running.
                if (type != currentType) {
                    return;
                }
                // Removed only after the type check, so a dropped stale reply leaves the footer up
                // for the request that is still running.
                lvDeliciousFood.removeFooterView(footerView);
                isRequest=false;
                CommonUtils.logi("获取美食列表：","获取美食列表的回执："+response);
                try {
                    JSONObject object=new JSONObject(response);
                    if (object.getInt("code")==0){
                        JSONArray array=object.getJSONArray("data");
                        // Items are appended; only the meal buttons empty the list, so every later
                        // page adds to what is already shown.
                        for (int i=0;i<array.length();i++){
                            JSONObject obj=array.getJSONObject(i);
                            Food food=new Food(obj.getString("id"),
                            obj.getString("type"),
                            obj.getString("time"),
                            obj.getString("cover"),
                            obj.getString("title"),
                            obj.getString("content"),
                            obj.getString("rank"),
                            obj.getString("status"),
                            obj.getString("cover_pic"));
                            foods.add(food);
                        }
                        setAdapter();
                    }else{
                        // A non-zero code on page 2 or later is shown as the end of the list; on
                        // pages 0 and 1 it passes silently.
                        if(page>1){
                            Toast.makeText(DeliciousActivity.this,"没有更多了！",Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DeliciousActivity.this,"获取美食列表失败，请检查网络！",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (type != currentType) {
                    return;
                }
                // The field already points past this page: a failed page 3 (field 4) steps back to
                // 3, so the next scroll asks for it again.
                if(page>0){
                    DeliciousActivity.this.page--;
                }
                lvDeliciousFood.removeFooterView(footerView);
                isRequest=false;
                Toast.makeText(DeliciousActivity.this,"获取美食列表失败，请检查网络！",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", MyApplication.getApp().getToken());
                // Sent as decimal strings; type is 1 to 4 as listed at currentType.
                params.put("page",""+page);
                params.put("type",""+type);
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Fixed threshold: at least six foods must be loaded, so a short first page never
                // pages further by scrolling.
                if(isBottom&&!isRequest&&foods.size()>5){
                    getfoods(page++,currentType);
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the header and footer, so the end is reached when the footer row,
        // or the last food when no footer is shown, is visible.
        if (firstVisibleItem+visibleItemCount==totalItemCount){
            isBottom=true;
        }else{
            isBottom=false;
        }
    }
}
