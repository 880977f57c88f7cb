/*
 * Drives the app's home screen: a Baidu map centred on the user's own position, a drawer menu with
 * the user's profile and balance, and buttons that open the order and account screens. On create
 * it builds the views, wires the listeners, starts a one-shot location fix and MyService,
 * registers a receiver for exit, other-location and force-off-line broadcasts, and sets a JPush
 * alias. The first location fix centres the map, drops the own marker, stores the position in
 * MyApplication and broadcasts a request for other users' positions. Those positions are then read
 * back as a list from MyApplication and drawn as markers. A shared myInfoChange flag in
 * MyApplication decides on each resume whether the profile is fetched again over Volley, and the
 * static exit method clears the session and returns to login.
 */
package fighting.wonderful.golderrand.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.app.MyApplication;
import fighting.wonderful.golderrand.entity.Order;
import fighting.wonderful.golderrand.entity.PersonLocation;
import fighting.wonderful.golderrand.entity.User;
import fighting.wonderful.golderrand.factory.UrlFactory;
import fighting.wonderful.golderrand.service.MyService;
import fighting.wonderful.golderrand.ui.CircleImageView;
import fighting.wonderful.golderrand.ui.RatingBar;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for every button and drawer row, dispatching on view
 * id in onClick. It is also the touch listener that swallows touches on the drawer panel.
 */
public class MainMapActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{
    private static final String TAG = "MainMapActivity";

    private Handler handler = new Handler();

    //保存当前用户的信息
    private User user = new User();

    //按下后退键的时间
    private long lastPressBackTime = 0;

    /**
     * The three order panels; showView makes one of them VISIBLE and sets the other two to GONE.
     */
    private LinearLayout llOrderForm, llWait, llOrdering;

    private View currentLayout;

    //订单状态里的布局
    private RelativeLayout rlConfirm;

    /**
     * Views of the waiting panel, bound in setViews to the ids named with Buy.
     */
    private TextView tvTypeWait, tvTypeContentWait,
            tvTypeStartAdressWait, tvTypeEndAdressWait,
            tvTypeWaitTime;
    private ImageView ivTypeWait;

    //用于接单后,将对方的信息展示在屏幕上
    private ImageView ivOtherHeader, ivType, ivCallOther;
    private TextView tvOtherName, tvType, tvContent,
            tvStartAdress, tvEndAdress, tvOrderCounts, tvStar;
    //用于展示订单对方的评价
    private RatingBar starView;
    private Button btNowStaus;

    //所有的Button
    private Button btBuy, btDeliver, btTake, btSupplyAccount;

    //所有的RelativeLayout
    private RelativeLayout rlMyCoupan, rlOnlineServer, rlMyWallet, rlMyOrder, rlInviteFriends, rlMessage, rlSetting;

    //头部显示部分所有的组件
    private ImageView ivToMenu, ivToOnlineServer;
    private CircleImageView ivHeader;
    private TextView tvNickName;
    private TextView tvAccount;
    private LinearLayout llTitle;

    private ImageView ivbg;

    //侧拉菜单
    private DrawerLayout mainDrawerLayout;
    private LinearLayout llMenu;

    //定位给出自己当前的位置
    private LocationClient locationClient;
    /**
     * Receives fixes from locationClient. With a scan span of 0 only one fix is requested, and
     * isFirstLocate guards the camera move, so a later fix would not pull the map back.
     */
    private BDLocationListener locationListeners = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            CommonUtils.logi("主界面的监听程序！", "主界面的监听程序！");

            //只让地图第一次定位时移动到自己的位置中心
            if (isFirstLocate) {
                //获取到坐标，并把地图移动到自己的位置
                moveCenter(bdLocation);
                // Cleared only after moveCenter returns, because moveCenter checks isFirstLocate
                // before adding the own-position marker; clearing it first would skip the marker.
                isFirstLocate = false;
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };
    private boolean isFirstLocate = true;//是否首次定位
    /**
     * Null until the first fix, which is why the relocate button checks it before animating.
     */
    private LatLng myLocation;//记录当前的位置

    //接收其他客户端的位置信息
    private InnerReceiver receiver ;//接收服务发来的广播
    /**
     * Markers for other users, removed from the map at the start of each signOthers redraw.
     */
    private List<Overlay> options = new ArrayList<>();//保存当前已经放置好的其他用户的Maker
    private Timer timer;

    //上方的全部View
    private MapView mapView;
    private BaiduMap baiduMap;//地图
    private ImageButton ibLocationAgain;//回到自己的位置

    //地图上，自己的Maker
    private Overlay myLocationMaker;

    //意图
    private Intent intent;

    //判断是否需要强制下线
    private boolean isForceOff = false;
    /**
     * One instance built in onCreate and reused for every force_off_line broadcast.
     */
    private AlertDialog dialog;

    //极光推送设置别名的消息
    private static final int MSG_SET_ALIAS=1001;

    /**
     * Order matters: setViews must run before setViewListeners and before any location callback,
     * since both dereference the view fields it fills. Setting myInfoChange to true here makes the
     * first onResume fetch the profile from the server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        CommonUtils.setStatusBar(this);

        setViews();

        setViewListeners();

        MyApplication.getApp().setMyInfoChange(true);
        //上方的地图的初始化
        initLocation();

        registComponent();

        //设置极光推送的别名
        setJPushAlias();

        // setJPushAlias runs first, so a stopped push service always forces the alias to be set
        // again; only then is push resumed.
        if(JPushInterface.isPushStopped(getApplicationContext())){
            JPushInterface.resumePush(getApplicationContext());
        }

        //设置账号在其他地方登录，本账号被迫下线的一个对话框
        dialog = new AlertDialog.Builder(this).setMessage("检测到您的账号在其他设备上登录，您已被迫下线！").setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit(MainMapActivity.this);
            }
        }).create();

        /**
         *  若意图中带有订单，则直接打开订单详情
         */
        Order order = (Order) getIntent().getSerializableExtra("order");
        // An order passed in the launching intent opens its detail screen on top of the map
        // straight away.
        if(order!=null){
            Intent intent = new Intent(this,OrderDetailsActivity.class);
            intent.putExtra("order", order);
            startActivity(intent);
        }
    }

    /**
     *  设置极光推送的别名
     *  极光推送停用时直接设置别名，
     *  否则根据SharedPreference中的标记判断是否已经设置过别名
     */
    private void setJPushAlias() {
        //极光推送是停用的
        if(JPushInterface.isPushStopped(getApplicationContext())){
            //设置极光推送的别名
            setAlias();
        }else{
            //极光推送正常
            SharedPreferences preferences = getSharedPreferences("alias", MODE_PRIVATE);
            String alias = preferences.getString("alias", null);
            // The flag is written as "success" only by mAliasCallback on result code 0. A missing
            // or different value, including null when nothing has been stored yet, sets the alias
            // again on every create.
            if(!"success".equals(alias)){
                //如果不存在别名标记，则设置别名
                setAlias();
            }
        }

    }

    /**
     *  发送广播，请求别人的位置信息
     */
    private void getOtherLocation(){
        //发送请求的广播
        Intent intent = new Intent();
        // InnerReceiver listens for return_other_location and draws the list held by MyApplication
        // at that moment.
        intent.setAction("get_other_location");
        sendBroadcast(intent);
    }

    /**
     *  注册各种需要用到的组件！
     *  比如：启动服务和注册广播！
     */
    private void registComponent() {
        /*
            启动服务
         */
        Intent service = new Intent(getApplicationContext(),MyService.class);
        // Calling startService on a service that is already running only delivers another start
        // request, so each create does not start a second instance.
        startService(service);

        /*
            注册广播接收者
         */
        receiver = new InnerReceiver();

        // The receiver handles exactly these three actions and is unregistered in onDestroy.
        // Because it is an inner class, its handlers act on this activity's fields.
        IntentFilter filter = new IntentFilter();
        filter.addAction("exit");
        filter.addAction("return_other_location");
        filter.addAction("force_off_line");

        //正式注册广播接收者！
        registerReceiver(receiver,filter);

    }

    /**
     *  判断是否需要，向服务器，再发送请求
     *  获取自己最新的消息
     *
     *  MyApplication.getApp().isMyInfoChange()
     *      true---->需要向服务器请求自己的最新消息
     *      false---->不需要
     *
     *      注意：需要在获取到用户的最新消息后，需要将isMyInfoChange设置为false
     */
    private void setMyInfo(){
        //如果不需要请求最新的用户信息，就不请求
        if(!MyApplication.getApp().isMyInfoChange()){
            // The flag is true after onCreate, after a failed or unparsable request, and after
            // exit. Any server reply clears it, even one with a non-zero code, so later resumes
            // skip the network call.
            return;
        }

        //获取到登录时候保存的当前用户的信息
        User user = MyApplication.getApp().getCurrentUser();
        //获取到当前用户ID
        int id = user.getId();

        //获取到用户的最新信息
        getUserInfo(id);

    }

    /**
     *  请求自己的消息！
     *
     *  将内存中当前用户的信息更新,保存到User中
     *
     *  修改自己页面显示的内容
     *      修改自己的昵称，余额，用户头像！
     *
     */
    private void getUserInfo(final int id) {
        String url = UrlFactory.getMyInfoUrl();

        // Posts the token and customer_id. On code 0 the reply's data object becomes the current
        // user in MyApplication and refreshes the nickname, balance and avatar in the drawer
        // header. Any other code leaves the screen and the stored user unchanged.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                //收到回执
                MyApplication.getApp().setMyInfoChange(false);

                CommonUtils.logi("调取自己信息:","调取自己信息的回执：" + s);

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    int code = jsonObject.getInt("code");

                    switch (code){
                        case 0://请求成功

                            JSONObject data = jsonObject.getJSONObject("data");

                            // Password and avatar file are not read from the reply and are passed
                            // as null. A missing key or a wrong type throws JSONException and
                            // falls into the catch.
                            User user = new User(
                                    data.getInt("id"),//id
                                    data.getString("telphone"),//电话
                                    null,//密码
                                    data.getInt("regdate"),//注册时间
                                    data.getInt("status"),//状态
                                    null,//头像文件
                                    data.getDouble("money"),//余额
                                    data.getString("avatar"),//头像地址
                                    data.getString("nickname"),//昵称
                                    data.getInt("gender"),//性别
                                    data.getString("birthdate")//生日
                            );

                            CommonUtils.logi(TAG,"当前用户："+user.toString());

                            //保存用户
                            MyApplication.getApp().setCurrentUser(user);

                            //设置用户名,昵称
                            tvNickName.setText(user.getNickname());

                            CommonUtils.logi("账户余额：","账户余额："+user.getMoney());

                            //设置余额
                            tvAccount.setText("余额：\u00A5" + CommonUtils.get2PointNumber(user.getMoney()));

                            //设置头像
                            setHeader(user.getAvatar(),ivHeader);

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.logi("JSON解析出错:","JSON解析出错:JSON解析出错:");
                    // Restoring the flag makes the next onResume try the request again.
                    MyApplication.getApp().setMyInfoChange(true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //提交失败，下次回到本页面时再请求
                MyApplication.getApp().setMyInfoChange(true);
                CommonUtils.logi("Volley出错:","Volley出错:Volley出错:"+volleyError.getMessage());
            }
        }){
            /**
             *  设置参数
             *
             * @return Map
             * @throws AuthFailureError
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so the token is read at
                // send time, not when the request object is created.
                Map<String,String> params = new HashMap<>();
                //提交Token和id
                CommonUtils.logi("我的token","传给服务器的token");
                params.put("token",MyApplication.getApp().getToken());
                CommonUtils.logi("我的ID","传给服务器的ID："+id);
                // The id captured from setMyInfo is sent as a string, because form parameters are
                // strings.
                params.put("customer_id",id+"");
                return params;
            }
        };

        /*
             提交请求
         */
        MyApplication.getApp().getRequestQueue().add(stringRequest);
    }

    private void setViews(){
        rlMyCoupan = (RelativeLayout)findViewById(R.id.rlMyCoupan);
        ivbg = (ImageView)findViewById(R.id.ivbg);
        //订单状况下的等待的布局
        ivTypeWait = (ImageView)findViewById(R.id.ivTypeBuy);
        tvTypeWait = (TextView)findViewById(R.id.tvTypeBuy);
        tvTypeContentWait = (TextView)findViewById(R.id.tvTypeBuyContent);
        tvTypeStartAdressWait = (TextView)findViewById(R.id.tvTypeBuyBuyAdress);
        tvTypeEndAdressWait = (TextView)findViewById(R.id.tvTypeBuyReceiveAdress);
        tvTypeWaitTime = (TextView)findViewById(R.id.tvTypeBuyWaitTime);

        /**
         *  接单后显示的界面，显示对方的
         *      评价,称呼,头像
         *      订单
         */
        starView = (RatingBar)findViewById(R.id.ivRat);
        ivCallOther = (ImageView)findViewById(R.id.ivCallOther);
        ivOtherHeader = (ImageView)findViewById(R.id.ivOtherHeader);//其他人头像图片
        ivType = (ImageView)findViewById(R.id.ivType);//其他人头像下面的图片
        tvType = (TextView)findViewById(R.id.tvType);//其他人头像下面的图片下面的文字
        tvContent = (TextView)findViewById(R.id.tvContent);//订单内容
        tvStartAdress = (TextView)findViewById(R.id.tvStartAdress);
        tvEndAdress = (TextView)findViewById(R.id.tvEndAdress);
        tvOtherName = (TextView)findViewById(R.id.tvOtherName);//对方名称
        tvOrderCounts = (TextView)findViewById(R.id.tvOrderNumber);//订单数
        tvStar = (TextView)findViewById(R.id.tvStar);//评分
        btNowStaus = (Button)findViewById(R.id.btNowStatus);//现在状况

        //需要控制的view，订单正常显示
        llOrderForm = (LinearLayout)findViewById(R.id.llOrderForm);//初始状况下的布局
        llWait = (LinearLayout)findViewById(R.id.llWait);//等待状况
        llOrdering = (LinearLayout)findViewById(R.id.llOrdering);//发布状况

        /**
         * 默认显示初始状况下的布局
         */
        currentLayout = llOrderForm;

        rlConfirm = (RelativeLayout)findViewById(R.id.rlConfirm);

        /**
         *  中下方的三个Button
         */
        btBuy = (Button)findViewById(R.id.btBuy);
        btDeliver = (Button)findViewById(R.id.btDeliver);
        btTake = (Button)findViewById(R.id.btTake);

        /*
            侧拉界面上的各个控件
        */

        /*
            全部的RelativeLayout
         */
        rlOnlineServer = (RelativeLayout)findViewById(R.id.rlOnlineServer);
        rlMyWallet = (RelativeLayout)findViewById(R.id.rlMyWallet);
        rlMyOrder = (RelativeLayout)findViewById(R.id.rlMyOrder);
        rlInviteFriends = (RelativeLayout)findViewById(R.id.rlInviteFriends);
        rlMessage = (RelativeLayout)findViewById(R.id.rlMessage);
        rlSetting = (RelativeLayout)findViewById(R.id.rlSetting);

        /*
            侧拉界面上的头部显示
         */
        ivHeader = (CircleImageView) findViewById(R.id.ivHeader);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        tvAccount = (TextView) findViewById(R.id.tvAccount);
        btSupplyAccount = (Button) findViewById(R.id.btSupplyAccount);

        /*
            主界面的头部显示
         */
        llTitle = (LinearLayout)findViewById(R.id.llTile);
        ivToMenu = (ImageView)findViewById(R.id.ivToMenu);
        mainDrawerLayout = (DrawerLayout)findViewById(R.id.activity_map);

        llMenu = (LinearLayout)findViewById(R.id.llMenu);
        ivToOnlineServer = (ImageView)findViewById(R.id.ivToOnlineServer);
        mapView = (MapView)findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
        ibLocationAgain = (ImageButton)findViewById(R.id.ibLocationAgain);

        //隐藏地图的第二个子控件（地图标志或缩放控件）
        View child = mapView.getChildAt(1);
        // The child at index 1 is hidden only if it is an ImageView or ZoomControls. If the map's
        // internal children are laid out differently, it is left alone.
        if(child!=null && (child instanceof ImageView||child instanceof ZoomControls)){
            child.setVisibility(View.INVISIBLE);
        }

        //隐藏地图上的比例尺
        mapView.showScaleControl(false);
        //隐藏缩放控件
        mapView.showZoomControls(false);
    }

    /**
     * Every button, drawer row and header view routes to onClick. llMenu gets the touch listener
     * so that drags on the open drawer do not pan the map underneath.
     */
    private void setViewListeners() {
        /**
         * 回到自己位置按钮的监听
         */
        ibLocationAgain.setOnClickListener(this);

        /**
         * 中下部的几个Button的监听
         */
        btBuy.setOnClickListener(this);
        btDeliver.setOnClickListener(this);
        btTake.setOnClickListener(this);

        /*
            侧拉菜单的RelativeLayout和要监听的Button
         */
        rlMyCoupan.setOnClickListener(this);
        rlOnlineServer.setOnClickListener(this);
        rlMyWallet.setOnClickListener(this);
        rlInviteFriends.setOnClickListener(this);
        rlMessage.setOnClickListener(this);
        rlMyOrder.setOnClickListener(this);
        rlSetting.setOnClickListener(this);

        btSupplyAccount.setOnClickListener(this);
        tvAccount.setOnClickListener(this);

        /*
            主界面的头部显示的ImageView
         */
        ivToMenu.setOnClickListener(this);
        ivToOnlineServer.setOnClickListener(this);

        /*
         侧拉菜单的头像和昵称
         */
        ivHeader.setOnClickListener(this);
        tvNickName.setOnClickListener(this);

        /*
            侧拉菜单布局的监听
         */
        llMenu.setOnTouchListener(this);


        /**
         *  点击地图监听
         */
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                CommonUtils.logi("点击点位置:",latLng.toString());
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves the POI tap unconsumed, so the map keeps its default
                // handling.
                return false;
            }
        });
    }

    //初始化定位
    private void initLocation(){
        // The client uses the application context rather than the activity. It is stopped in
        // onDestroy.
        locationClient = new LocationClient(getApplicationContext());

        //设置监听
        locationClient.registerLocationListener(locationListeners);

        //配置相关的定位设置
        LocationClientOption option = new LocationClientOption();
        //设置高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置坐标系
        option.setCoorType("bd09ll");
        //设置定位间隔，0为只定位一次
        option.setScanSpan(0);
        //设置是否需要详细地址
        option.setIsNeedAddress(true);
        //设置是否打开gps进行定位
        option.setOpenGps(true);
        //设置是否需要地址描述
        option.setIsNeedLocationDescribe(true);
        //设置是否需要poi
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        // The options must be set before start() so the single fix uses them.
        locationClient.setLocOption(option);

        //开启定位，获取到当前的位置信息
        locationClient.start();
    }

    /**
     * 定位成功后，将地图中心移动到自己的位置
     * @param bdLocation
     */
    private void moveCenter(BDLocation bdLocation){

        //设置发送点经纬度
        LatLng myLatLng = new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude());

        // The fix is in bd09ll, as configured in initLocation, matching the Baidu map's
        // coordinates. The same LatLng is kept locally for the relocate button and in
        // MyApplication for other code.
        CommonUtils.logi("位置","Latitude:"+bdLocation.getLatitude()+"Longitude:"+bdLocation.getLongitude());
        //存在用户的位置信息
        myLocation = myLatLng;

        /**
         *  保存自己的位置坐标
         */
        MyApplication.getApp().setMyCurrentLocation(myLatLng);

        /**
         * 获取到其他用户的位置！
         */
        getOtherLocation();

        //设置中心地图的缩放
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLngZoom(myLatLng,16f);

        //将地图缩放用动画的效果呈现出来
        baiduMap.animateMapStatus(statusUpdate);

        //设置自己最初始的位置的标记点
        if(isFirstLocate && myLocationMaker==null){
            // The own marker is placed at the first fix only; this code never moves it afterwards,
            // and the null check stops a second marker if moveCenter ran again.
            OverlayOptions options = new MarkerOptions().position(myLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_localtion));
            myLocationMaker = baiduMap.addOverlay(options);
        }
    }

    /**
     * 显示传入的布局，隐藏其他订单布局
     * @param view
     */
    private void showView(View view){
        // Ids other than the three panels fall to default and change nothing.
        switch (view.getId()){
            case R.id.llOrderForm://初始状态
                llOrderForm.setVisibility(View.VISIBLE);
                llOrdering.setVisibility(View.GONE);
                llWait.setVisibility(View.GONE);
                break;

            case R.id.llWait://等待
                llWait.setVisibility(View.VISIBLE);
                llOrderForm.setVisibility(View.GONE);
                llOrdering.setVisibility(View.GONE);
                break;

            case R.id.llOrdering://已接单状态
                llOrdering.setVisibility(View.VISIBLE);
                llOrderForm.setVisibility(View.GONE);
                llWait.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /*
        监听事件处理
    */
    @Override
    public void onClick(View v) {
        // Several ids share a target: the avatar and the nickname both open MyInfoActivity, and
        // tvAccount and rlMyWallet both open MyWalletActivity. The relocate button uses zoom 16,
        // the same level as the first fix.
        switch (v.getId()) {
            /**
             *  点击地图上方的按钮，回到自己
             *  目前在地图上的位置
             */
            case R.id.ibLocationAgain:
                //设置中心地图的缩放
                //第一次定位之前没有自己的位置
                if (myLocation != null) {
                    MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(myLocation,16f);

                    //将地图缩放用动画的效果呈现出来
                    baiduMap.animateMapStatus(update);
                }
                break;

            //打开侧拉菜单
            case R.id.ivToMenu:
                mainDrawerLayout.openDrawer(llMenu);
                break;

            case R.id.ivToOnlineServer:
                startActivity(new Intent(this, DeliciousActivity.class));
                break;

            /*
                三个功能按钮的监听，主要是还有意图的携带
             */
            case R.id.btBuy:
                // btBuy, btDeliver and btTake all open BuyActivity and differ only in the type
                // extra: 1, 2 and 3 respectively.
                intent = new Intent(this, BuyActivity.class);
                //用于获取类型，进行区分
                intent.putExtra("type", 1);
                startActivity(intent);
                break;

            case R.id.btDeliver:
                intent = new Intent(this, BuyActivity.class);
                //用于获取类型，进行区分
                intent.putExtra("type", 2);
                startActivity(intent);
                break;

            case R.id.btTake:
                intent = new Intent(this, BuyActivity.class);
                //用于获取类型，进行区分
                intent.putExtra("type", 3);
                startActivity(intent);
                break;

            /*
                侧拉菜单中的监听
             */
            case R.id.ivHeader://头像按钮的监听
            case R.id.tvNickName://名称按钮的监听
                //去设置个人信息的界面
                intent = new Intent(this, MyInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.tvAccount://账户按钮的监听
                //去我的钱包界面 MyWallet
                intent = new Intent(this, MyWalletActivity.class);
                startActivity(intent);
                break;

            case R.id.btSupplyAccount://余额充值按钮的监听
                //去余额充值界面 SupplyAccount
                intent = new Intent(this, SupplyAccountActivity.class);
                startActivity(intent);
                break;

            case R.id.rlMyWallet://我的钱包的监听
                //去我的钱包的界面 MyWallet
                intent = new Intent(this, MyWalletActivity.class);
                startActivity(intent);
                break;

            case R.id.rlMyOrder://我的订单的监听
                //去我的订单的界面 MyOrder
                intent = new Intent(this, MyOrderActivity.class);
                startActivity(intent);
                break;

            case R.id.rlMyCoupan://我的优惠券
                //去我的优惠券界面
                intent = new Intent(this,CoupanActivity.class);
                startActivity(intent);
                break;

            case R.id.rlInviteFriends://邀请好友
                //邀请好友界面
                intent = new Intent(this,InviteFriendsActivity.class);
                startActivity(intent);
                break;

            case R.id.rlMessage://消息界面
                intent = new Intent(this,MessageActivity.class);
                startActivity(intent);
                break;

            case R.id.rlOnlineServer://在线客服界面
                intent = new Intent(this,ContactUsActivity.class);
                startActivity(intent);
                break;

            case R.id.rlSetting://设置界面
                intent = new Intent(this,SettingActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 消费侧拉菜单布局上的触摸事件，避免传到下层的地图
     * @param v
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        // Asks for other users' positions again each time the activity comes back from stopped,
        // because onStop broadcast stop_location.
        getOtherLocation();
        super.onRestart();
    }

    /*
        地图的生命周期
     */
    @Override
    protected void onPause() {
        // MapView needs the activity's pause, resume and destroy calls forwarded to it to manage
        // its rendering.
        super.onPause();
        //地图的生命周期
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        //关闭对别人位置的接收
        Intent intent = new Intent();
        // Sent on every stop, so the location exchange is halted while the screen is hidden and
        // requested again in onRestart.
        intent.setAction("stop_location");
        sendBroadcast(intent);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the header is refreshed whenever myInfoChange is true at that
        // point.
        setMyInfo();

        //地图的生命周期
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stopping the location client and unregistering the receiver here pair with initLocation
        // and registComponent in onCreate.
        super.onDestroy();

        //关闭对别人位置的接收
        Intent intent = new Intent();
        intent.setAction("stop_location");
        sendBroadcast(intent);

        //地图的生命周期
        mapView.onDestroy();

        //关闭定位
        locationClient.stop();

        //注销广播接收者
        unregisterReceiver(receiver);
    }

    /**
     * 按下后退键的时间监听
     */
    @Override
    public void onBackPressed() {

        //强制下线
        if(isForceOff){
            // After a forced log-off, the back key logs out through exit instead of leaving the
            // app.
            exit(this);
            return;
        }

        // Example: a first press at 10,000 ms shows the toast and records the time. A second press
        // at 11,500 ms is 1,500 ms later, under 2,000, so the activity closes; at 12,500 ms it
        // would toast again. lastPressBackTime starts at 0, so the first press always toasts.
        if (System.currentTimeMillis() - lastPressBackTime < 2000) {
            //两次按键间隔小于2秒，退出
            super.onBackPressed();
        } else {
            //提示再按一次
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastPressBackTime = System.currentTimeMillis();
        }

    }

    /**
     * 监听广播
     */
    private class InnerReceiver extends BroadcastReceiver{
        /**
         * A receiver registered with registerReceiver runs on the main thread by default, so it
         * can touch views and the dialog directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if("exit".equals(action)){
                //收到退出广播，关闭界面
                finish();
            }else if("return_other_location".equals(action)){
                //返回其他人的位置信息
                //根据返回过来的List信息，在地图上都标注出来
                signOthers();
            }else if("force_off_line".equals(action)){
                // Outside touches no longer close the dialog, but the back key can still cancel
                // it. isForceOff then sends the next back press to exit.
                isForceOff = true;
                //设置极光推送为关闭
                if(!JPushInterface.isPushStopped(getApplicationContext())){
                    JPushInterface.stopPush(getApplicationContext());
                }
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

        }
    }

    /**
     * 将他人位置的信息画在地图上
     */
    private void signOthers() {

        // Reads the list held by MyApplication, not the broadcast's extras. Latitude and longitude
        // are strings, and Double.parseDouble throws NumberFormatException on a non-numeric value.
        List<PersonLocation> pls = MyApplication.getApp().getPls();


        //先清除掉已经标注的Maker
        for (int j=0;j<options.size();j++) {
            // Old markers are taken off the map before the new set is drawn, so each broadcast
            // replaces the displayed positions.
            options.get(j).remove();
        }

        for(int i=0;i<pls.size();i++) {
            // 定义Maker坐标点
            LatLng point = new LatLng(Double.parseDouble(pls.get(i).getLatitude()),
                    Double.parseDouble(pls.get(i).getLongitude()));
            // 构建Marker图标
            // code为"0"时使用不一样的图片
            OverlayOptions option;
            // A code of "0" picks icon_nearby_other_my. Any other code, including null, picks
            // icon_nearby_other.
            if ("0".equals(pls.get(i).getCode())) {
                option = new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_nearby_other_my));
            } else{
                option = new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_nearby_other));
            }
            // 在地图上添加Marker，并显示
            Overlay marker = baiduMap.addOverlay(option);
            //保存已添加的Maker
            options.add(marker);
        }
    }

    /*
     * 设置界面上显示自己的头像
     */
    private void setHeader(String url,final ImageView image) {
        //设置请求头像文件
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                CommonUtils.logi("设置头像：","设置头像：设置头像：");
                // Volley delivers the bitmap on the main thread, decoded to at most 100 by 100
                // pixels in RGB_565.
                image.setImageBitmap(bitmap);
            }
        }, 100, 100, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any load failure falls back to the bundled default_header image.
                image.setImageResource(R.drawable.default_header);
            }
        });

         /*
            开始请求
         */
        MyApplication.getApp().getRequestQueue().add(imageRequest);
    }

    /**
     *  设置极光推送的别名,别名设置为账户手机号!
     *  通过mHandler发送MSG_SET_ALIAS消息，在那调用jpush设置别名的方法
     */
    private void setAlias(){
        // The alias is the current user's telephone. It goes through mHandler, so first attempts
        // and the delayed retries from mAliasCallback share the same handleMessage path.
        Log.e("当前的用户","当前的用户当前的用户"+MyApplication.getApp().getCurrentUser().toString());
        mHandler.sendMessage(
                    mHandler.obtainMessage(MSG_SET_ALIAS, MyApplication.getApp().getCurrentUser().getTelphone()));
    }

    /**
     *  退出程序
     */
    static void exit(Activity activity){
        //极光推送停止推送
        if(!JPushInterface.isPushStopped(activity.getApplicationContext())){
            // Push stays stopped until a later MainMapActivity onCreate sees isPushStopped and
            // resumes it after setting the alias.
            JPushInterface.stopPush(activity.getApplicationContext());
        }

        //设置信息发生了改变
        MyApplication.getApp().setMyInfoChange(true);

        //清除Token
        MyApplication.getApp().saveToken(null);

        //删除全部活动
        ActivityControl.finishAll();

        //结束发送位置信息
        Intent intent = new Intent();
        intent.setAction("stop_location");
        // exit is static, so the broadcast and the login intent use the passed activity as their
        // context.
        activity.sendBroadcast(intent);

        File file = new File(Environment.getExternalStorageDirectory(),"GlodErrand/headerImage.jpg");

        // The cached avatar under GlodErrand on external storage is deleted; if the file does not
        // exist, this is skipped.
        if(file.exists()){
            file.delete();
        }

        // Login opens as a new screen after ActivityControl.finishAll has told the earlier
        // activities to finish.
        Intent loginIntent = new Intent(activity,LoginActivity.class);

        activity.startActivity(loginIntent);
    }

    /**
     * 设置别名的回调
     * 成功时保存标记，失败(6002)时60s后重试
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback()
    {
        @Override
        public void gotResult(int code, String alias, Set<String> tags)
        {
            // Code 0 stores the flag read by setJPushAlias. Code 6002 schedules the same alias
            // again after 1000*60 = 60,000 ms. Any other code is dropped with no retry.
            switch (code) {
                case 0:{
                    //设置成功
                    SharedPreferences sharedPreferences = getSharedPreferences("alias", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("alias","success");
                    // commit writes synchronously to the private "alias" preferences file that
                    // setJPushAlias reads.
                    editor.commit();
                    break;
                }
                case 6002:{
                    //失败,60s后重试
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000*60);
                    break;
                }
            }
        }
    };

    //用于设置别名的Handler
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    //在这里调用jpush设置别名
                    JPushInterface.setAliasAndTags(getApplicationContext(),(String) msg.obj,null, mAliasCallback);
                    break;
                default:
                    break;
            }
        }
    };
}
