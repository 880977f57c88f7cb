/*
 * Lets the user pick an address on a Baidu map and returns it to the calling screen as an activity
 * result. The first location fix centres the map, either on coordinates passed in the launch
 * intent or on the device position, and records the city used for keyword searches. Each finished
 * map move reverse-geocodes the centre, and the first nearby POI fills the labels and the
 * coordinates that will be returned. Typing in the search panel runs paged city POI searches into
 * a shared list shown through the list adapter, and picking a row moves the map there. Back, OK
 * and the system back key first close an open search panel; otherwise they put the chosen name,
 * address, coordinates and detail text into the result.
 */
package fighting.wonderful.golderrand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import fighting.wonderful.golderrand.R;
import fighting.wonderful.golderrand.adapter.PoiAdater;
import fighting.wonderful.golderrand.app.GlobalConstant;
import fighting.wonderful.golderrand.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoseAdressActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, TextWatcher {
    private static final String TAG = "ChoseAdressActivity";
    private Button btCancle;
    private ListView lvSearchResult;
    private EditText etInputAdresss;
    private LinearLayout llSearch;
    private Button btOk;
    private ImageView ivToSearch;
    private ImageButton ibLocationAgain;
    private MapView mapView;
    private BaiduMap baiduMap;
    private Handler handler = new Handler();
    private TextView tvCurrentCity;
    private TextView tvCurrentPoiName;
    /**
     * Backing list for the search results; the "load more" footer sits at position size(), just
     * after its last row, and every close of the search panel clears it.
     */
    private List<PoiInfo> poinInfoes = new ArrayList<>();
    private View footerView;
    private LinearLayout llInfoWiondowLoad;
    /**
     * Stays true until the first location fix has been handled, so only that fix moves the map and
     * fills the city; it also keeps the loading overlay hidden while the map makes its first move.
     */
    private boolean isFirstLocate = true;
    private LocationClient locationClient;
    private TextView tvAdress;
    private TextView tvSemanticAdress;
    private Intent intent;
    private PoiSearch poiSearch;
    private TextView tvActivityName;
    private LatLng myLocation;
    /**
     * Coordinates handed back to the caller; they are overwritten by the launch intent, the first
     * fix, a picked search row and every reverse-geocode answer, whichever runs last.
     */
    private double currentLatitude;
    private double currentLongitude;
    private String currentCity;
    private ProgressBar pb;
    private TextView tv;
    private GeoCoder geoCoder;
    private RelativeLayout rlInfoWindow;
    private PoiAdater poiAdapter;
    private ImageButton ibBack;
    private EditText etDetialAdress;
    /**
     * One shared map update, rebuilt just before each animateMapStatus call; all of them zoom to
     * level 16.
     */
    private MapStatusUpdate update;
    private BDLocationListener locationListeners = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null location is ignored, and isFirstLocate then stays true, so a later non-null
            // fix still does the first-time setup.
            if (bdLocation != null) {
                LatLng myLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                ChoseAdressActivity.this.myLocation = myLocation;
                CommonUtils.logi("位置", "Latitude:" + bdLocation.getLatitude() + "Longitude:" + bdLocation.getLongitude());
                if (isFirstLocate) {
                    // A missing extra reads as 0, so a passed latitude of exactly 0 is treated as
                    // no point passed. For example, with latitude 30.5 and longitude 114.3 in the
                    // intent, the map centres there instead of on the device.
                    if (intent.getDoubleExtra("latitude", 0) != 0) {
                        //传过来经纬度不为0
                        CommonUtils.logi("传过来的值：","传过来的值传过来的值" + intent.getStringExtra(GlobalConstant.SEMANTIC_ADRESS_));
                        LatLng lastPoint = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
                        // The handler was created with the activity on the main thread, so posting
                        // there lets the views be changed safely from the location callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.logi("这里执行了！","这里执行了！这里执行了！这里执行了！");
                                tvCurrentPoiName.setText(intent.getStringExtra(GlobalConstant.SEMANTIC_ADRESS_));
                                if (intent.getStringExtra("detial") != null) {
                                    etDetialAdress.setText(intent.getStringExtra("detial"));
                                }
                            }
                        });
                        currentLatitude = intent.getDoubleExtra("latitude", 0);
                        currentLongitude = intent.getDoubleExtra("longitude", 0);
                        update = MapStatusUpdateFactory.newLatLngZoom(lastPoint, 16f);
                        // Reverse-geocoding the passed point fills the POI labels and can replace
                        // the coordinates just set from the intent with those of the first nearby
                        // POI.
                        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(lastPoint));
                    } else {
                        //为0，直接定位
                        currentLatitude = bdLocation.getLatitude();
                        currentLongitude = bdLocation.getLongitude();
                        update = MapStatusUpdateFactory.newLatLngZoom(myLocation, 16f);
                        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(myLocation));
                    }
                    baiduMap.animateMapStatus(update);
                    // The city always comes from the device fix, even when the map is centred on a
                    // passed point; citySearch searches in this city.
                    currentCity = bdLocation.getCity();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvCurrentCity.setText("(" + ChoseAdressActivity.this.currentCity + ")");
                        }
                    });
                    //这里要执行一次仅一次
                    isFirstLocate = false;
                }
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_adress);
        setViews();
        //设置footerView
        footerView = getLayoutInflater().inflate(R.layout.lv_footer_view, null);
        // The footer's progress bar and text are kept in fields so the item-click and
        // search-result callbacks can switch them between loading and "load more".
        pb = (ProgressBar) footerView.findViewById(R.id.pb);
        tv = (TextView) footerView.findViewById(R.id.tv);
        tv.setText("点击加载更多");
        //获取Intent附带的值
        intent = getIntent();
        String activityName = intent.getStringExtra("which_adress");
        if (activityName != null) {
            tvActivityName.setText(activityName);
        } else {
            tvActivityName.setText("选择地址");
        }
        //设置点击事件
        setViewListeners();
        //初始化定位
        initLocation();
        //设置回调方法
        mapViewListeners();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView gets the activity's pause, resume and destroy calls so the map follows the
        // screen's lifecycle.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases what setViews and initLocation created; no searches or geocoding run after
        // this.
        locationClient.stop();
        poiSearch.destroy();
        geoCoder.destroy();
    }

    /**
     * Must run first in onCreate, since the listener setup and location start use the fields it
     * fills.
     */
    private void setViews() {
        btCancle = (Button) findViewById(R.id.btCancle);
        lvSearchResult = (ListView) findViewById(R.id.lvSearch);
        etInputAdresss = (EditText) findViewById(R.id.etInputAdresss);
        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        btOk = (Button) findViewById(R.id.btOk);
        ivToSearch = (ImageView) findViewById(R.id.ivToSearch);
        etDetialAdress = (EditText) findViewById(R.id.etDetialAdress);
        tvAdress = (TextView) findViewById(R.id.tvAdress);
        tvSemanticAdress = (TextView) findViewById(R.id.tvSemanticAdress);
        tvCurrentPoiName = (TextView) findViewById(R.id.tvCurrentPoiName);
        rlInfoWindow = (RelativeLayout) findViewById(R.id.rlInfoWindow);
        llInfoWiondowLoad = (LinearLayout) findViewById(R.id.llInfoWindowLoad);
        tvActivityName = (TextView) findViewById(R.id.tvActivityName);
        tvCurrentCity = (TextView) findViewById(R.id.tvCurrentCity);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibLocationAgain = (ImageButton) findViewById(R.id.ibLocation);
        mapView = (MapView) findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
        geoCoder = GeoCoder.newInstance();
        poiSearch = PoiSearch.newInstance();
        //隐藏地图上第二个子视图（图片或缩放控件）
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        //不显示比例尺
        mapView.showScaleControl(false);
        //不显示百度地图的缩放按钮
        mapView.showZoomControls(false);
    }

    private void setViewListeners() {
        ibLocationAgain.setOnClickListener(this);
        btOk.setOnClickListener(this);
        ibBack.setOnClickListener(this);
        ivToSearch.setOnClickListener(this);
        btCancle.setOnClickListener(this);
        // onTouch consumes every touch on the search panel.
        llSearch.setOnTouchListener(this);
        etInputAdresss.addTextChangedListener(this);
        lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0 to size()-1 are results and position size() is the footer. With 10
                // results, tapping position 10 asks for page 1 and shows the spinner, and the new
                // rows are appended below.
                if (position == poinInfoes.size()) {
                    citySearch(++page);
                    pb.setVisibility(View.VISIBLE);
                } else {
                    // Picking a row closes the panel and labels the result with the picked POI's
                    // name and address.
                    llSearch.setVisibility(View.GONE);
                    tvSemanticAdress.setText(poinInfoes.get(position).name);
                    tvAdress.setText(poinInfoes.get(position).address);
                    currentLatitude = poinInfoes.get(position).location.latitude;
                    currentLongitude = poinInfoes.get(position).location.longitude;
                    update = MapStatusUpdateFactory.newLatLngZoom(poinInfoes.get(position).location, 16f);
                    // The list is cleared and the search text reset. Clearing the text also runs
                    // afterTextChanged, which sends no search for empty text.
                    poinInfoes.clear();
                    setPoiAdapter();
                    etInputAdresss.setText("");
                    // When this animation finishes, onMapStatusChangeFinish reverse-geocodes the
                    // new centre, and its first POI then replaces these labels and coordinates.
                    baiduMap.animateMapStatus(update);
                }
            }
        });
    }

    private void mapViewListeners() {
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A failed or null answer only shows a toast; the loading overlay and the labels
                // stay as they were.
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<PoiInfo> poiInfos = reverseGeoCodeResult.getPoiList();
                    if (poiInfos != null && poiInfos.size() > 0) {
                        // The returned coordinates become those of the first POI in the answer,
                        // not the exact map centre.
                        currentLatitude = poiInfos.get(0).location.latitude;
                        currentLongitude = poiInfos.get(0).location.longitude;
                        String currentPoiName = poiInfos.get(0).name;
                        tvCurrentPoiName.setText(currentPoiName);
                        CommonUtils.logi("info","currentPoiName:"+currentPoiName);
                        //加载动画取消，显示内容
                        llInfoWiondowLoad.setVisibility(View.GONE);
                        rlInfoWindow.setVisibility(View.VISIBLE);
                        tvSemanticAdress.setText(currentPoiName);
                        tvAdress.setText(poiInfos.get(0).address);
                        CommonUtils.logi("info","address:"+poiInfos.get(0).address);
                    }
                } else {
                    Toast.makeText(ChoseAdressActivity.this, "抱歉,未能找到附近信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // After the first fix, every drag or animation swaps the info window for the
                // loading overlay until the next reverse-geocode answer.
                if (!isFirstLocate) {
                    //不是第一次定位，正在移动地图时显示加载动画
                    llInfoWiondowLoad.setVisibility(View.VISIBLE);
                    rlInfoWindow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Every finished move, including animations started in code, sends one
                // reverse-geocode request for the new centre.
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
            }
        });
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // While a newer search is still on its way, this older answer is dropped.
                if (--pendingSearches > 0) {
                    return;
                }
                //取消正在加载
                pb.setVisibility(View.GONE);
                // The footer goes back to its idle state before the result is checked, so a failed
                // page still lets the user tap "load more" again.
                tv.setText("点击加载更多...");
                // Any error shows the not-found toast. A null POI list adds nothing but still
                // refreshes the adapter and footer.
                if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<PoiInfo> poinInfoes = poiResult.getAllPoi();
                    if (poinInfoes != null) {
                        // Results are appended, not replaced, so paging adds to the rows already
                        // shown; afterTextChanged clears the list when a new query starts.
                        ChoseAdressActivity.this.poinInfoes.addAll(poinInfoes);
                    }
                    setPoiAdapter();
                } else {
                    Toast.makeText(ChoseAdressActivity.this, "未找到结果!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
    }

    /**
     * The adapter is created once over poinInfoes, and later calls only notify it. The footer is
     * removed when the list is empty and added only when none is attached, so it never appears
     * twice.
     */
    private void setPoiAdapter() {
        if (poiAdapter == null) {
            poiAdapter = new PoiAdater(this, poinInfoes);
            lvSearchResult.setAdapter(poiAdapter);
        } else {
            poiAdapter.notifyDataSetChanged();
        }
        // Without this, an empty result list would still show a bare "load more" row.
        if (poinInfoes.size() == 0) {
            lvSearchResult.removeFooterView(footerView);
        } else {
            if (lvSearchResult.getFooterViewsCount() == 0) {
                lvSearchResult.addFooterView(footerView);
            }
        }
    }

    private void initLocation() {
        // The application context is passed, not the activity; the client is stopped in onDestroy.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListeners);
        LocationClientOption options = new LocationClientOption();
        //使用高精度模式定位
        options.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //百度经纬度坐标系
        options.setCoorType("bd09ll");
        //扫描间隔
        options.setScanSpan(0);
        //获取地址信息
        options.setIsNeedAddress(true);
        //使用gps
        options.setOpenGps(true);
        //获取地址描述
        options.setIsNeedLocationDescribe(true);
        //获取Poi
        options.setIsNeedLocationPoiList(true);
        options.setIgnoreKillProcess(false);
        options.SetIgnoreCacheException(false);
        //设置不模拟gps,true为模拟GPS
        options.setEnableSimulateGps(false);
        locationClient.setLocOption(options);
        // Fixes arrive asynchronously in locationListeners; until the first one, myLocation and
        // currentCity stay null.
        locationClient.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks each touch as handled, so touches on the open search panel stop
        // there and do not reach the views behind it.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and OK share one path: if the search panel is open they only close and reset
            // it, otherwise they set the result and leave.
            case R.id.ibBack:
            case R.id.btOk:
                if (llSearch.getVisibility() == View.VISIBLE) {
                    //正在搜索时关闭搜索界面
                    llSearch.setVisibility(View.GONE);
                    //清空PoiAdapter
                    poinInfoes.clear();
                    setPoiAdapter();
                    //清空搜索框内容
                    etInputAdresss.setText("");
                } else {
                    // The result has to be set before finish so the caller receives it with
                    // RESULT_OK.
                    returnChosenAddress();
                    finish();
                }
                break;
            case R.id.ivToSearch:
                // Opening the panel sends no search; searches start from text edits.
                llSearch.setVisibility(View.VISIBLE);
                break;
            case R.id.ibLocation:
                // myLocation stays null until the first fix arrives, and until then there is
                // nowhere to go back to.
                if (myLocation != null) {
                    update = MapStatusUpdateFactory.newLatLngZoom(myLocation, 16f);
                    baiduMap.animateMapStatus(update);
                }
                break;
            case R.id.btCancle:
                // Same reset as closing the panel with back or OK, without leaving the screen.
                llSearch.setVisibility(View.GONE);
                //清空PoiAdapter
                poinInfoes.clear();
                setPoiAdapter();
                //清空搜索框内容
                etInputAdresss.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the on-screen back and OK buttons.
        if (llSearch.getVisibility() == View.VISIBLE) {
            //正在搜索时关闭搜索界面
            llSearch.setVisibility(View.GONE);
            //清空PoiAdapter
            poinInfoes.clear();
            setPoiAdapter();
            //清空搜索框内容
            etInputAdresss.setText("");
        } else {
            returnChosenAddress();
            // The result is set first, because super.onBackPressed finishes the activity.
            super.onBackPressed();
        }
    }

    /**
     * Builds the answer from what is on screen and in the fields. The name and address are joined
     * by a comma, so "Cafe" and "1 Main St" become "Cafe,1 Main St", and two empty labels give
     * ",".
     */
    private void returnChosenAddress() {
        Intent intent = new Intent();
        intent.putExtra("semantic_adress", tvSemanticAdress.getText().toString() + "," + tvAdress.getText().toString());
        intent.putExtra("adress_latitude", currentLatitude);
        CommonUtils.logi("反向传值的纬度：","currentLatitude" + currentLatitude);
        intent.putExtra("adress_longitude", currentLongitude);
        CommonUtils.logi("反向传值的经度：","currentLongitude" + currentLongitude);
        intent.putExtra("adress_detial", etDetialAdress.getText().toString());
        setResult(RESULT_OK, intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including the setText("") calls that reset the panel, starts a fresh search
        // from page 0 over an empty list.
        poinInfoes.clear();
        setPoiAdapter();
        page = 0;
        citySearch(page);
    }

    /**
     * Current result page; it goes back to 0 on each text change and is advanced by the footer tap
     * before the next page is asked for.
     */
    private int page = 0;
    /** Searches sent and not yet answered; only the answer to the last one is shown. */
    private int pendingSearches = 0;

    /**
     * Searches within 1000 metres of the last device fix and shows the loading text in the footer.
     * Empty text sends nothing and leaves pendingSearches unchanged.
     */
    private void nearbySearch(int page) {
        String search = etInputAdresss.getText().toString();
        // Empty text sends no request, so nothing is added to the count and no answer is waited
        // for.
        if (!"".equals(search)) {
            tv.setText("正在加载...");
            PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
            nearbySearchOption.location(myLocation);
            nearbySearchOption.keyword(search);
            nearbySearchOption.radius(1000);
            nearbySearchOption.pageNum(page);
            // The count is raised before sending, so the answer always finds its own request
            // counted.
            pendingSearches++;
            poiSearch.searchNearby(nearbySearchOption);
        }
    }

    /**
     * Searches for the typed keyword in the city from the first fix, one page at a time. For
     * example, typing "ab" quickly sends two searches and raises pendingSearches to 2; the first
     * answer to arrive brings it to 1 and is dropped, and the second brings it to 0 and is shown.
     */
    private void citySearch(int page) {
        String search = etInputAdresss.getText().toString();
        if (!"".equals(search)) {
            PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
            citySearchOption.city(currentCity);
            citySearchOption.keyword(search);
            citySearchOption.pageNum(page);
            pendingSearches++;
            poiSearch.searchInCity(citySearchOption);
        }
    }
}
