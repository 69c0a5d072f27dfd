/*
 * Shows the full brand catalogue in a three-column grid and binds the tapped brand to the user's
 * shop. The list is fetched in one request on start and on each pull-to-refresh. Each successful
 * fetch clears and refills brandNames, the list the adapter draws. Tapping an item sends that
 * brand's id to the bind endpoint; on success the screen returns result code 200 and closes, so
 * the shop's brand list reloads.
 */
package com.garvebex.ask.tea.activity.goodstype;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.BrandInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.adapter.goodstype.GoodsTypeBrandAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/*全部品牌*/
public class BrandListToAllActivity extends BaseTitleActivity {
    TextView tv_add;
    TextView tv_edit;
    XRecyclerView rv_brandName;
    GoodsTypeBrandAdapter brandAdapter;

    /**
     * The adapter holds this same list object, so it must be refilled in place rather than
     * replaced.
     */
    List<BrandInfo> brandNames = new ArrayList<>();

    @Override
    public int setContainsLayout() {
        return R.layout.act_brand_list;
    }

    @Override
    public void start() {
        setTitle("商品品牌库");

        tv_add = findViewById(R.id.tv_add);
        // act_brand_list is shared with BrandListToShopActivity; the add and edit buttons are only
        // used there, so they are hidden here.
        tv_add.setVisibility(View.GONE);
        tv_edit = findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);
        rv_brandName = findViewById(R.id.rv_brandName);
        rv_brandName.setPullRefreshEnabled(true);//是否支持下拉刷新
        rv_brandName.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);//下拉动画样式
        // Loading more is off because each fetch asks for the whole list at once.
        rv_brandName.setLoadingMoreEnabled(false);//是否支持上拉加载
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rv_brandName.setLayoutManager(gridLayoutManager);
        brandAdapter = new GoodsTypeBrandAdapter(this, brandNames, 10);
        rv_brandName.setAdapter(brandAdapter);
        brandAdapter.setClickCallBack(new GoodsTypeBrandAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes brandNames, the same list the adapter draws from.
                brandBind(brandNames.get(pos).getId());
            }
        });
        rv_brandName.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh runs the same full fetch as the first load.
                brandListToAll();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The first load happens here, without any pull gesture.
        brandListToAll();
    }

    /*全部品牌列表*/
    private void brandListToAll() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        NetworkSubscribe<ResponseData<PageDataBean<BrandInfo>>> subscribe = new NetworkSubscribe<>();
        // All query values are fixed strings, so every fetch asks for the same page.
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().brandListToAll(token, "2", "1", "1000", "1"), new ResponseListener() {
            @Override
            public void Success(Object o) {
                // The list is cleared only on success, so a failed refresh keeps the old items on
                // screen.
                brandNames.clear();
                ResponseData<PageDataBean<BrandInfo>> res = (ResponseData<PageDataBean<BrandInfo>>) o;
                brandNames.addAll(res.getData().getData());
                // When there is at least one brand, the adapter's current value is set to index 0;
                // an empty list leaves it unchanged.
                if (brandNames.size() > 0) {
                    brandAdapter.setCurrentValue(0);
                }
            }

            @Override
            public void Fail(ApiException exception) {
                showMsg(exception.getDisplayMessage());
            }

            @Override
            public void Complete() {
                // Stops the pull-to-refresh spinner once the request completes.
                rv_brandName.refreshComplete();
            }
        });
    }

    /*品牌绑定店铺*/
    private void brandBind(int bid) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        NetworkSubscribe<ResponseData<JSONObject>> subscribe = new NetworkSubscribe<>();
        // The int brand id is sent as text.
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().brandBind(token, bid + ""), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData<JSONObject> res = (ResponseData<JSONObject>) o;
                showMsg(res.getMsg());

                // Result code 200 with an empty intent tells BrandListToShopActivity to fetch its
                // list again.
                setResult(200, new Intent());
                finish();
            }

            @Override
            public void Fail(ApiException exception) {
                // On failure the screen stays open so another brand can be tapped.
                showMsg(exception.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }
}
