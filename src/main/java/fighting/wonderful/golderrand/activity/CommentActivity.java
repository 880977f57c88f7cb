/*
 * Lets the customer rate a finished order and leave a comment about the attendant who handled it.
 * onCreate binds the views and wires the listeners, then reads the Order passed in the launching
 * Intent. It fills the order's type, content and addresses, and fires an asynchronous POST for the
 * attendant's profile. That profile is stored in `other` only when the server answers with code 0,
 * so dialing checks it for null first. Submitting posts the chosen star level and comment text. A
 * full-screen loading popup stays up until Volley reports back, and the screen closes on code 0.
 */
package fighting.wonderful.golderrand.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.GlobalConstant;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Order;
import fighting.wonderful.golderrand.entity.Other;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.ui.RatingBar;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvStar;
    /**
     * Starts at 5 and changes only through the ratingBar2 listener, so a user who never touches
     * the bar submits a five-star rating.
     */
    private int currentStarLevel = 5;
    private Button btSubmitComment;
    private EditText etConment;
    /**
     * Set in submitComment and read later by the request's getParams, which runs when Volley
     * builds the form body.
     */
    private String comment;
    private Order order;
    /**
     * Stays null until setOtherInfo gets a code 0 response that parses fully; a network error or a
     * nonzero code leaves it null.
     */
    private Other other;

    /**
     * 初始化弹出对话框控件
     */
    View contentView;
    /**
     * Built in initLoadingPopup with the application's stored width and height, so once shown it
     * covers the screen.
     */
    private PopupWindow popup;


    private TextView tvOrderCounts;
    private TextView tvOtherName;
    private ImageView ivOtherHeader;
    private RatingBar starView;
    private ImageView ivCallOther;
    private ImageButton ibBack;

    private RatingBar ratingBar2;
    private ImageView ivType;
    private TextView tvType;
    private TextView tvContent;
    private TextView tvStartAddress;
    private TextView tvEndAddress;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setViews();
        setViewListeners();
        //获取前一页面传递进来的order对象；
        order = (Order) getIntent().getSerializableExtra("order");
        initViewsContent();
        initLoadingPopup();
    }

    /**
     * 设置控件的文本内容
     */
    private void initViewsContent() {
        //首先从服务器获取小哥的信息
        setOtherInfo();
        //接着设置订单类型及描述
        if( "1".equals(order.getType())){
            tvType.setText(GlobalConstant.BUY);
        }else if( "2".equals(order.getType())){
            tvType.setText(GlobalConstant.DELIVER);
        }else if("3".equals(order.getType())){
            tvType.setText(GlobalConstant.TAKE);
        }
        tvContent.setText(order.getContent());
        //接下设置订单的起始地址及目的地址
        tvStartAddress.setText(order.getOrigin_address().substring(0,order.getOrigin_address().lastIndexOf(",")));
        tvEndAddress.setText(order.getEndpoint_address().substring(0,order.getEndpoint_address().lastIndexOf(",")));
    }

    /**
     * 设置控件
     */
   private void setViews() {
        starView = (RatingBar) findViewById(R.id.ivRat);
        ivCallOther = (ImageView) findViewById(R.id.ivCallOther);
        ivOtherHeader = (ImageView) findViewById(R.id.ivOtherHeader);
        tvOtherName = (TextView) findViewById(R.id.tvOtherName);
        tvOrderCounts = (TextView) findViewById(R.id.tvOrderNumber);
        tvStar = (TextView) findViewById(R.id.tvStar);
        etConment = (EditText) findViewById(R.id.etConment);
        btSubmitComment = (Button) findViewById(R.id.btSubmitComment);
        ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
        ivType = (ImageView) findViewById(R.id.ivType);
        tvType = (TextView) findViewById(R.id.tvType);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvStartAddress = (TextView) findViewById(R.id.tvStartAddress);
        tvEndAddress = (TextView) findViewById(R.id.tvEndAddress);
        ibBack = (ImageButton)findViewById(R.id.ibBack);
    }

    /**
     * 初始化加载弹出框
     */
    private void initLoadingPopup() {
        //初始化加载动图的弹出框
        contentView = getLayoutInflater().inflate(
                R.layout.pop_loading_h_small, null);
        popup = new PopupWindow(contentView,
                MyApplication.getApp().getmWidth(), MyApplication.getApp()
                .getmHeight());
    }

    /**
     * 设置控件的监听器
     */
    private void setViewListeners() {
        ibBack.setOnClickListener(this);
        ivCallOther.setOnClickListener(this);
        btSubmitComment.setOnClickListener(this);
        // The float rating is cast to int, which truncates, so 3.5 is stored as 3.
        ratingBar2.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                currentStarLevel = (int)ratingCount;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button, the call icon and the submit button are handled; clicks from any
        // other view id fall through.
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.ivCallOther:
                //跳转到拨号界面，同时传递电话号码
                if (other == null) {
                    Toast.makeText(this, "当前网络连接慢，获取小哥信息失败！", Toast.LENGTH_SHORT).show();
                } else {
                    intoDial(other.getTelphone());
                }
                break;
            case R.id.btSubmitComment:
                submitComment();
                break;
        }
    }

    /**
     * 提交评价
     */
    private void submitComment(){
        comment = etConment.getText().toString();
        // An empty comment is replaced with the default praise text, so the appraise parameter is
        // never blank.
        if( comment == null || "".equals(comment)){
            comment = "默认好评！";
        }
        String url = UrlFactory.getCommentUrl();
        //显示加载弹窗；
        showLoadingPop();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                //关闭加载动图；
                dismissLoadingPop();
                CommonUtils.logi("提交评价：","提交评价的回执："+s);
                JSONObject object = null;
                try {
                    object = new JSONObject(s);
                    // Only code 0 closes the screen. Any other code, or a body that is not JSON,
                    // shows a failure toast and keeps the screen open so the user can resubmit.
                    if( object.getInt("code") == 0){
                        Toast.makeText(CommentActivity.this,"提交成功！",Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(CommentActivity.this,"提交失败,请检查网络!",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CommentActivity.this,"提交失败,请检查网络！",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(CommentActivity.this,"提交失败,请检查网络！",Toast.LENGTH_SHORT).show();
                //关闭加载动图；
                dismissLoadingPop();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("token", MyApplication.getApp().getToken());
                params.put("id",order.getId());
                // The user's id is turned into a String by concatenating it with an empty string,
                // because form parameters must be Strings.
                params.put("customer_id" , MyApplication.getApp().getCurrentUser().getId()+"" );
                params.put("star_level",currentStarLevel+"");
                params.put("appraise",comment);
                return params;
            }
        };
        MyApplication.getApp().getRequestQueue().add(request);
    }

    /**
     * 进入拨号界面，默认将电话号码设置进去
     */
    private void intoDial(String phoneNumber){
        // ACTION_DIAL only opens the dialer with the number filled in. The user still presses
        // call, so no call permission is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 设置头像
     */
    private void setHeader(String url ,final ImageView image){
        // The bitmap is decoded to at most 100 by 100 pixels in RGB_565, which uses two bytes per
        // pixel. On error, the ImageView falls back to the default header drawable.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                CommonUtils.logi("设置头像：","设置头像：" + "设置头像：" );
                image.setImageBitmap(bitmap);
            }
        }, 100, 100, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                image.setImageResource(R.drawable.default_header);
            }
        });
        MyApplication.getApp().getRequestQueue().add(imageRequest);

    }

    /**
     * 显示加载中
     */
    private void showLoadingPop() {
        // Making the popup focusable lets it take input focus, which keeps the covered screen from
        // receiving taps while a request is in flight.
        popup.setFocusable(true);
        View rootView = getLayoutInflater().inflate(
                R.layout.activity_comment, null);
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 隐藏加载中
     */
    private void dismissLoadingPop() {
        popup.dismiss();
    }

    /**
     * 设置小哥的信息
     */
   private void setOtherInfo(){
       String url = UrlFactory.getOtherInfo();
       // The profile is requested by the order's attendant_id together with the user's token. The
       // result is used only to fill the attendant header views and the `other` field.
       StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
           @Override
           public void onResponse(String s) {
               CommonUtils.logi("获取小哥信息：","获取小哥信息的回执："+s);

               try {
                   JSONObject json = new JSONObject(s);
                   // A nonzero code skips every update. The error listener is empty, so on a
                   // network failure the header keeps its layout defaults and `other` stays null.
                   if( json.getInt("code")==0){
                       JSONObject data = json.getJSONObject("data");
                       // Each of these keys must be present. getString throws JSONException on a
                       // missing key, which jumps to the catch below before `other` is assigned.
                       Other other = new Other(data.getString("id"),
                               data.getString("telphone"),
                               data.getString("cardnum"),
                               data.getString("idnum"),
                               data.getString("regdate"),
                               data.getString("status"),
                               data.getString("checkres"),
                               data.getString("current_coordinate"),
                               data.getString("works"),
                               data.getString("money"),
                               data.getString("avatar"),
                               data.getString("nickname"),
                               data.getString("gender"),
                               data.getString("token"),
                               data.getString("birthdate"),
                               data.getString("star_level"),
                               data.getString("orders_count"));
                       //得到小哥的信息，那么开始进行显示
                       CommentActivity.this.other = other;
                       setHeader(other.getAvatar(),ivOtherHeader);
                       tvOtherName.setText(other.getNickname()); //设置小哥姓名
                       // The order count is shown with the suffix 单, so "12" displays as "12单".
                       tvOrderCounts.setText(other.getOrders_count()+"单");//设置小哥订单数
                       // The star level is shown with ".0分" appended, for example "4" displays as
                       // "4.0分".
                       tvStar.setText(other.getStar_level()+".0分");//设置小哥星级
                       // Integer.parseInt needs an integer string here. A NumberFormatException is
                       // not caught by the JSONException handler below.
                       starView.setStar(Integer.parseInt(other.getStar_level()));
                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
       }, new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError volleyError) {
           }
       }){
           @Override
           protected Map<String, String> getParams() throws AuthFailureError {
               Map<String,String> params = new HashMap<>();
               params.put("token",MyApplication.getApp().getToken());
               // The attendant id comes from the Order received in onCreate and picks whose
               // profile the server returns.
               params.put("attendant_id",order.getAttendant_id());
               return params;
           }
       };
       MyApplication.getApp().getRequestQueue().add(request);

   }
}
