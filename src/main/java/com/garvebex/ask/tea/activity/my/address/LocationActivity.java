/*
 * Lets the user choose a place on an AMap 2D map. It gets one location fix, drops a marker there
 * and runs a POI search within 5000 m of that point to fill the nearby list. Entering a keyword
 * and pressing search runs the same search around the last fix and shows the results in a second,
 * overlaid list. keyWord decides where a result lands: empty goes to the nearby list, anything
 * else to the search list. The location client is built in getLocation and torn down in
 * removeLocation on pause or when the map deactivates the location source. Tapping an item in
 * either list returns its snippet and "city·title" to the caller with result code 200.
 */
package com.garvebex.ask.tea.activity.my.address;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dordabex.common.DisplayUtils;
import com.dordabex.common.ToastUtils;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.adapter.my.address.LocationAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * As LocationSource, the map's location layer calls activate and deactivate. As
 * AMapLocationListener, it receives fixes. As OnPoiSearchListener, it receives search results.
 */
public class LocationActivity extends BaseTitleActivity implements LocationSource,
        AMapLocationListener, PoiSearch.OnPoiSearchListener {

    private MapView mapView;

    private AMap aMap;
    /**
     * Created lazily in getLocation and set back to null in removeLocation, so null means there is
     * no client to start or stop.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    LocationAdapter adapter, searchAdapter;
    /**
     * Nearby results. On a non-empty result this field is replaced by the list given to the
     * adapter, so click positions index the same list that is shown.
     */
    List<PoiItem> poiItemList = new ArrayList<PoiItem>();


    private PoiSearch poiSearch;
    /**
     * The latest query sent. onPoiSearched ignores any result whose query is not equal to it, so a
     * late reply to an older search cannot overwrite newer results.
     */
    private PoiSearch.Query query;

    List<PoiItem> searchPoiItemList=new ArrayList<>();
    /**
     * Search centre and city used until the first fix replaces them.
     */
    private LatLonPoint lp = new LatLonPoint(39.993167, 116.473274);
    /**
     * Empty means nearby mode; any other value means a user keyword search.
     */
    private String keyWord = "";
    private String city = "北京市";

    EditText et_content;
    RelativeLayout rl_request_permission;
    TextView tv_cancel;
    RecyclerView rv_data,rv_search_data;

    @Override
    public int setContainsLayout() {
        return R.layout.act_location;
    }

    @Override
    public void start() {
        setTitle("选择地址");
        // findView runs first because getPermissons shows rl_request_permission, and both adapters
        // must exist before any search result arrives.
        findView();
        getPermissons();
        mapView = findViewById(R.id.mapview);
        // The map view must get onCreate before getMap; its other lifecycle calls are forwarded in
        // the overrides below.
        mapView.onCreate(getSavedInstanceState());
        // aMap is null only on the first start, so the map is configured once.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMapLanguage("zh_cn");
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            //显示定位按钮
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            //logo显示的位置在左下侧
            aMap.getUiSettings().setLogoPosition(0);
            //绘制蓝色的显示位置
            aMap.setMyLocationEnabled(true);
            //设置定位源
            aMap.setLocationSource(this);
            getLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // The client is destroyed on every pause; the next getLocation call builds a new one
        // because the field is then null.
        removeLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 is AMap's success code; anything else falls through to the log branch.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            Log.e("AmapSuccess", "定位成功," + aMapLocation.getLongitude() + ", " + aMapLocation.getLatitude());
            addMarkersToMap(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
            // The fix becomes the centre and city for later searches, including keyword searches.
            lp = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            city = aMapLocation.getCity();
            // Clearing the keyword sends this search's result to the nearby list.
            keyWord = "";
            doSearchQuery();

        } else {
            //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
            Log.e("AmapErr", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
        }

        // The client stops after every callback, success or failure, so each startLocation yields
        // one update.
        mlocationClient.stopLocation();
    }

    private void addMarkersToMap(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory
                        .defaultMarker(210.0F))
                .position(latLng).draggable(true);

        // Each fix adds another marker without removing earlier ones, then centres the camera on
        // it at zoom level 17.
        aMap.addMarker(markerOptions);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                17));
    }

    public void getLocation() {
        // A new client is built only when none exists; otherwise the existing client is restarted.
        if (mlocationClient == null) {
            try {
                //初始化定位
                mlocationClient = new AMapLocationClient(this);
                //初始化定位参数
                mLocationOption = new AMapLocationClientOption();
                //设置定位模式为Battery_Saving，低功耗模式。
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                //设置是否返回地址信息（默认返回地址信息）
                mLocationOption.setNeedAddress(true);
                //给定位客户端对象设置定位参数
                mlocationClient.setLocationOption(mLocationOption);
                //设置定位回调监听
                mlocationClient.setLocationListener(this);
            } catch (Exception e) {
                // no client (e.g. privacy consent not given): nothing to start
                return;
            }
        }
        //开始定位
        mlocationClient.startLocation();
    }

    /**
     * 停止并销毁定位客户端
     */
    public void removeLocation() {
        // Stopping comes before destroying; the field is cleared either way so getLocation
        // rebuilds it next time.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The listener the map passes in is not stored; fixes reach onLocationChanged through the
        // client instead.
        getLocation();
    }

    @Override
    public void deactivate() {
        removeLocation();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // 1000 表示搜索成功
        if (rCode == 1000) {
            // Results count only if both the result and its query are present and the query
            // matches the latest one sent.
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据
                    if (poiItems != null && poiItems.size() > 0) {
                        // keyWord is read when the result arrives, not when the search was sent.
                        if (keyWord.equals("")) {
                            // Replacing the field keeps the click callback reading the same list
                            // the adapter shows.
                            poiItemList=poiItems;
                            adapter.setDatas(poiItems);
                            rv_search_data.setVisibility(View.GONE);
                        }else{
                            searchPoiItemList=poiItems;
                            searchAdapter.setDatas(poiItems);
                            rv_search_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty result clears the list for the current mode and shows a "not
                        // found" toast.
                        if (keyWord.equals("")) {
                           poiItemList.clear();
                           adapter.setDatas(poiItemList);
                            rv_search_data.setVisibility(View.GONE);
                        }else{
                            searchPoiItemList.clear();
                            searchAdapter.setDatas(searchPoiItemList);
                            rv_search_data.setVisibility(View.VISIBLE);
                        }
                        ToastUtils.showToast(LocationActivity.this, "对不起，没有搜索到相关的数据");
                    }
                }
            } else {
                ToastUtils.showToast(LocationActivity.this, "对不起，没有搜索到相关的数据");
            }
        } else {
            // Any code other than 1000 is shown to the user as an AMap error code.
            ToastUtils.showToast(LocationActivity.this, "高德地图错误码: " + rCode);
        }
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        try {
            // The query has an empty type, is limited to the current city and asks for page 1 of
            // up to 20 items; no further pages are ever requested.
            query = new PoiSearch.Query(keyWord, "", city);
            query.setPageSize(20);// 设置每页最多返回多少条poiitem
            query.setPageNum(1);//设置查询页码
            if (lp != null) {
                poiSearch = new PoiSearch(LocationActivity.this, query);
                poiSearch.setOnPoiSearchListener(LocationActivity.this);
                // 设置搜索区域为以lp点为圆心，其周围5000米范围
                poiSearch.setBound(new PoiSearch.SearchBound(lp, 5000, true));
                poiSearch.searchPOIAsyn();// 异步搜索
            }
        } catch (Exception e) {
        }

    }

    //动态申请权限
    private void getPermissons(){
        // If either location permission is missing, both are requested under code 23, and the
        // overlay stays up until the answer arrives.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LocationActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 23);
            rl_request_permission.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==23){
            // Only the first grant result, coarse location, is checked; the overlay is hidden
            // whatever the answer.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "获取定位权限失败", Toast.LENGTH_LONG).show();
            }
            rl_request_permission.setVisibility(View.GONE);
        }
    }

    private void findView() {
        rl_request_permission = findViewById(R.id.rl_request_permission);
        et_content = findViewById(R.id.et_content);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel empties the search list and clears the keyword, so the next result goes
                // to the nearby list again.
                searchPoiItemList.clear();
                searchAdapter.setDatas(searchPoiItemList);
                et_content.setText("");
                keyWord = "";
                rv_search_data.setVisibility(View.GONE);
            }
        });
        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //Start Search
                    keyWord = et_content.getText().toString().trim();
                    if ("".equals(keyWord)) {
                        ToastUtils.showToast(LocationActivity.this, "请输入搜索关键字");
                    } else {
                        DisplayUtils.setKeyboardState(LocationActivity.this, 1, et_content);
                        doSearchQuery();
                    }
                    // Returning true consumes the search action; other editor actions go to
                    // default handling.
                    return true;
                }

                return false;
            }
        });

        rv_data = findViewById(R.id.rv_data);
        LinearLayoutManager manager = new LinearLayoutManager(LocationActivity.this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        rv_data.setLayoutManager(manager);
        adapter = new LocationAdapter(this, poiItemList,false);
        rv_data.setAdapter(adapter);
        adapter.setClickCallBack(new LocationAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                // The position indexes poiItemList, the list the nearby adapter holds.
                PoiItem item = poiItemList.get(position);
                Intent intent = new Intent(LocationActivity.this, AddressAddActivity.class);
                intent.putExtra("contactAddrDetail",item.getSnippet());
                // For a city "A" and title "B" this puts "A·B" under shopAddress; the snippet goes
                // under contactAddrDetail.
                intent.putExtra("shopAddress",item.getCityName()+"·"+item.getTitle());
                setResult(200, intent);

                finish();
            }
        });

        rv_search_data = findViewById(R.id.rv_search_data);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(LocationActivity.this);
        searchLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        rv_search_data.setLayoutManager(searchLayoutManager);
        searchAdapter = new LocationAdapter(this, searchPoiItemList,true);
        rv_search_data.setAdapter(searchAdapter);
        searchAdapter.setClickCallBack(new LocationAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                // Search taps read from searchPoiItemList and return the same two extras as the
                // nearby list.
                PoiItem item = searchPoiItemList.get(position);
                Intent intent = new Intent(LocationActivity.this, AddressAddActivity.class);
                intent.putExtra("contactAddrDetail",item.getSnippet());
                intent.putExtra("shopAddress",item.getCityName()+"·"+item.getTitle());
                setResult(200, intent);


                finish();
            }
        });
    }
}
