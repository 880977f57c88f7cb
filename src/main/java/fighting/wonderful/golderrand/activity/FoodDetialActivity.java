/*
 * Shows one Food passed in the starting intent: its title, cover image, publish date and content.
 * initViewContent fills the views from the intent extra and starts the cover download through
 * disPlayImage. Its Volley callbacks later set the bitmap or a failure icon.
 */
package fighting.wonderful.golderrand.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Food;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FoodDetialActivity extends BaseActivity {
    @ViewInject(R.id.ibBack)
    private ImageButton ibBack;
    @ViewInject(R.id.tvFoodName)
    private TextView tvFoodName;
    @ViewInject(R.id.tvTime)
    private TextView tvTime;
    @ViewInject(R.id.tvContent)
    private TextView tvContent;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.ivCover)
    private ImageView ivCover;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_detial);
        x.view().inject(this);
        initViewContent();
        setViewListeners();
    }

    private void setViewListeners() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViewContent() {
        intent=getIntent();
        if (intent!=null){
            // Read under the "food" key that DeliciousActivity writes.
            Food food= (Food) intent.getSerializableExtra("food");
            tvTitle.setText(food.getTitle());
            try{
                // The scheme is prefixed here. Only exceptions thrown while the request is built
                // and queued reach the catch; a failed download goes to the error listener
                // instead.
                disPlayImage("http://"+food.getCover_pic(),ivCover);
            }catch (Exception e){
                ivCover.setImageResource(R.drawable.icon_load_fail);
            }
            tvFoodName.setText(food.getTitle());
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            // time is in seconds and Date takes milliseconds, so "1500000000" becomes
            // 1500000000000; the format uses the default time zone.
            Date date=new Date(Long.parseLong(food.getTime())*1000);
            tvTime.setText(sdf.format(date));
            tvContent.setText(food.getContent());
        }else{
            Toast.makeText(this,"当前网络连接慢，请检查网络！",Toast.LENGTH_SHORT).show();
        }

    }
    private void disPlayImage(String url, final ImageView image){
        // maxWidth comes from the application and maxHeight from the view's current height, which
        // is 0 before the view is laid out. Volley treats a zero limit as no limit on that side,
        // and RGB_565 uses two bytes per pixel with no alpha.
        ImageRequest imageRequest=new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                image.setImageBitmap(response);
            }
        }, MyApplication.getApp().getmWidth(), image.getHeight(), Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                image.setImageResource(R.drawable.icon_load_fail);
            }
        });
        MyApplication.getApp().getRequestQueue().add(imageRequest);
    }
}
