/*
 * Manages the brands of the user's shop: it lists them in a three-column grid and opens the other
 * brand screens. tv_add opens the full catalogue for binding an existing brand, and tv_edit opens
 * the form for creating a new one. Tapping a listed brand whose enable value is 1 opens the edit
 * form with that BrandInfo. Each child screen is started with request code 100, and when one
 * returns result code 200 the list is fetched again; fetches also run on start and on
 * pull-to-refresh.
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

import java.util.ArrayList;
import java.util.List;

/*品牌管理*/
public class BrandListToShopActivity extends BaseTitleActivity {
    TextView tv_add;
    TextView tv_edit;
    XRecyclerView rv_brandName;
    GoodsTypeBrandAdapter brandAdapter;

    /**
     * The adapter draws this same list object, so fetches refill it in place with clear and
     * addAll.
     */
    List<BrandInfo> brandNames = new ArrayList<>();

    @Override
    public int setContainsLayout() {
        return R.layout.act_brand_list;
    }

    @Override
    public void start() {
        setTitle("商品品牌管理");

        tv_add = findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        tv_edit = findViewById(R.id.tv_edit);
        tv_edit.setOnClickListener(this);
        rv_brandName = findViewById(R.id.rv_brandName);
        rv_brandName.setPullRefreshEnabled(true);//是否支持下拉刷新
        rv_brandName.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);//下拉动画样式
        rv_brandName.setLoadingMoreEnabled(false);//是否支持上拉加载
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rv_brandName.setLayoutManager(gridLayoutManager);
        brandAdapter = new GoodsTypeBrandAdapter(this, brandNames, 10);
        rv_brandName.setAdapter(brandAdapter);
        brandAdapter.setClickCallBack(new GoodsTypeBrandAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int pos) {
                BrandInfo brandInfo = brandNames.get(pos);
                // Only items whose enable value is exactly 1 open the editor; taps on any other
                // item do nothing.
                if (brandInfo.getEnable() == 1) {
                    Intent intent = new Intent(BrandListToShopActivity.this, BrandEditActivity.class);
                    // BrandInfo travels as a serializable extra, which
                    // BrandEditActivity.showBrandData reads back.
                    intent.putExtra("brandInfo", brandInfo);
                    startActivityForResult(intent, 100);
                }
            }
        });
        rv_brandName.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                brandList();
            }

            @Override
            public void onLoadMore() {
            }
        });

        brandList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_add:
                // tv_add leads to the catalogue screen that binds an existing brand, not to the
                // add form.
                startActivityForResult(new Intent(BrandListToShopActivity.this, BrandListToAllActivity.class), 100);
                break;

            case R.id.tv_edit:
                // tv_edit leads to the form that creates a new brand.
                startActivityForResult(new Intent(BrandListToShopActivity.this, BrandAddActivity.class), 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: 100 comes from the starts above and 200 is set by the child on
        // success, so leaving a child any other way does not reload.
        if (requestCode == 100 && resultCode == 200) {
            brandList();
        }
    }

    /*品牌列表*/
    private void brandList() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // The user id is read with a default of 0 and turned into text, so a missing id is sent as
        // "0".
        String uid = HomeApplication.sp.get(SharedPreferencesParameter.userId, 0) + "";
        NetworkSubscribe<ResponseData<PageDataBean<BrandInfo>>> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().brandListToShop(token, uid, "1000", "1"), new ResponseListener() {
            @Override
            public void Success(Object o) {
                brandNames.clear();
                ResponseData<PageDataBean<BrandInfo>> res = (ResponseData<PageDataBean<BrandInfo>>) o;
                brandNames.addAll(res.getData().getData());
                // The adapter is notified after the list is refilled so the grid redraws.
                brandAdapter.notifyDataSetChanged();
                if (brandNames.size() > 0) {
                    // With at least one brand, the current value is set to the first item.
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
}
