/*
 * Lets the user pick a second-level goods category and a brand, then returns both to the calling
 * screen. start sets up the title menu and the save button, builds three lists, and then sends the
 * first-level category request and the brand request one after the other. When the first-level
 * list loads, it requests the second level for its first entry, and each first-level tap sends
 * that request again for the tapped id. First loads and taps write selectTypeInfo and
 * selectBrandInfo, and save checks both before putting them into the result intent.
 */
package com.garvebex.ask.tea.activity.goodstype;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.BrandInfo;
import com.dordabex.network.entity.GoodsTypeInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.adapter.goodstype.GoodsTypeBrandAdapter;
import com.garvebex.ask.tea.adapter.goodstype.GoodsTypeLeftNameAdapter;
import com.garvebex.ask.tea.adapter.goodstype.GoodsTypeRightNameAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <商品添加 一级选择分类>
 */
public class GoodsTypeActivity extends BaseTitleActivity {

    /**
     * Loads clear and refill these lists in place and never reassign them, so the list objects
     * passed to the adapters stay the same for the life of the screen.
     */
    RecyclerView rv_leftName;
    List<GoodsTypeInfo> leftNames = new ArrayList<>();
    GoodsTypeLeftNameAdapter leftNameAdapter;

    RecyclerView rv_rightName;
    List<GoodsTypeInfo> rightNames = new ArrayList<>();
    GoodsTypeRightNameAdapter rightNameAdapter;

    RecyclerView rv_brandName;
    List<BrandInfo> brandNames = new ArrayList<>();
    GoodsTypeBrandAdapter brandAdapter;


    TextView tv_brand,tv_type;

    /**
     * These are the picks returned to the caller. Each is set by a tap, or preset to the first
     * entry when its list loads; a first-level tap clears the type. Both must be non-null before
     * saving.
     */
    GoodsTypeInfo selectTypeInfo;
    BrandInfo selectBrandInfo;


    @Override
    public int setContainsLayout() {
        return R.layout.act_goods_type;
    }

    /**
     * initRecycler must run before getList because the response handlers call the adapters it
     * creates, and those adapters would still be null if the order were swapped.
     */
    @Override
    public void start() {
        setTitle("商品类目");
        TextView tvMenu = getTvMenu();
        tvMenu.setText("添加品牌");
        // The menu opens the brand screen with plain startActivity, so no result from it comes
        // back to this screen.
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GoodsTypeActivity.this, BrandListToShopActivity.class));
            }
        });

        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is checked first, so when both picks are missing only the type message
                // appears.
                if(selectTypeInfo==null){
                    showMsg("请选择茶类");
                    return;
                }
                if(selectBrandInfo==null){
                    showMsg("请选择品牌");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("selectTypeInfo", selectTypeInfo);
                intent.putExtra("selectBrandInfo", selectBrandInfo);
                // The caller gets the picks under these two extra keys with result code 200, which
                // is not RESULT_OK (-1), so it has to test for 200.
                setResult(200, intent);
                finish();
            }
        });
        initRecycler();
        getList();
    }

    private void initRecycler() {
        rv_leftName = findViewById(R.id.rv_leftName);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_leftName.setLayoutManager(linearLayoutManager);
        leftNameAdapter = new GoodsTypeLeftNameAdapter(this, leftNames);
        rv_leftName.setAdapter(leftNameAdapter);
        leftNameAdapter.setClickCallBack(new GoodsTypeLeftNameAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                // The second level is requested with the tapped entry's id as its parent id.
                // selectTypeInfo is cleared until that response arrives.
                leftNameAdapter.setCurrentValue(position);
                selectTypeInfo = null;
                goodsTypeToRight(leftNames.get(position).getId());
            }
        });

        tv_type = findViewById(R.id.tv_type);
        rv_rightName = findViewById(R.id.rv_rightName);
        // The second level and the brands are laid out three per row in vertical staggered grids,
        // while the first level uses a single column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rv_rightName.setLayoutManager(staggeredGridLayoutManager);
        rightNameAdapter = new GoodsTypeRightNameAdapter(this, rightNames);
        rv_rightName.setAdapter(rightNameAdapter);
        rightNameAdapter.setClickCallBack(new GoodsTypeRightNameAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                rightNameAdapter.setCurrentValue(position);
                // Only a second-level tap or a second-level load sets the type, because a
                // first-level tap just loads new choices.
                selectTypeInfo = rightNames.get(position);
            }
        });

        tv_brand = findViewById(R.id.tv_brand);
        rv_brandName = findViewById(R.id.rv_brandName);
        StaggeredGridLayoutManager staggeredGridLayoutManager2 = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rv_brandName.setLayoutManager(staggeredGridLayoutManager2);
        brandAdapter = new GoodsTypeBrandAdapter(this, brandNames, 90);
        rv_brandName.setAdapter(brandAdapter);
        brandAdapter.setClickCallBack(new GoodsTypeBrandAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                brandAdapter.setCurrentValue(position);
                selectBrandInfo = brandNames.get(position);
            }
        });

    }

    /**
     * The two requests do not depend on each other and their responses may arrive in either order.
     * The brand pick never depends on the type.
     */
    private void getList() {
        goodsTypeToLeft();
        brandList();
    }

    /**
     * <p>
     * <商品类目：一级>
     */
    public void goodsTypeToLeft() {
        // The token defaults to an empty string, and the request is sent even then.
        String token = HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .goodsTypeListToLeft(token, "1", "1", "1000", "1"), new ResponseListener() {
            @Override
            public void Success(Object o) {
                // Success replaces the whole list. If the result is empty, nothing is highlighted
                // and no second-level request goes out.
                leftNames.clear();
                ResponseData<PageDataBean<GoodsTypeInfo>> listResponseData = (ResponseData<PageDataBean<GoodsTypeInfo>>) o;
                leftNames.addAll(listResponseData.getData().getData());
                if (leftNames.size() > 0) {
                    leftNameAdapter.setCurrentValue(0);
                    // For example, with first-level ids 7 and 9, entry 0 (id 7) is highlighted and
                    // the children of 7 are requested, and that response then presets
                    // selectTypeInfo.
                    goodsTypeToRight(leftNames.get(0).getId());
                }
            }

            @Override
            public void Fail(ApiException e) {
                // On failure only a message is shown, and the list keeps whatever it held before.
                showMsg(e.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });

    }

    /**
     * <p>
     * <商品类目：二级>
     */
    public void goodsTypeToRight(int parentId) {
        String token = HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // The parent id goes into the request as a string, so 7 becomes "7".
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .goodsTypeListToRight(token, parentId + "", "1", "1000", "1"), new ResponseListener() {
            @Override
            public void Success(Object o) {
                rightNames.clear();
                ResponseData<PageDataBean<GoodsTypeInfo>> listResponseData = (ResponseData<PageDataBean<GoodsTypeInfo>>) o;
                rightNames.addAll(listResponseData.getData().getData());
                // The adapter is notified of the new contents before entry 0 is marked as current.
                rightNameAdapter.notifyDataSetChanged();
                // selectTypeInfo is set only when the new list is non-empty. Otherwise it stays
                // cleared, so saving asks for a type.
                if (rightNames.size() > 0) {
                    rightNameAdapter.setCurrentValue(0);
                    selectTypeInfo = rightNames.get(0);
                }
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });

    }

    /**
     * <p>
     * <品牌列表>
     */
    private void brandList() {

        String token = HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // The stored user id defaults to 0, which is sent as "0".
        String userId = HomeApplication.sp.get(SharedPreferencesParameter.userId, 0) + "";
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .brandList(token, userId, "1", "1000", "1"), new ResponseListener() {
            @Override
            public void Success(Object o) {
                brandNames.clear();
                ResponseData<PageDataBean<BrandInfo>> listResponseData = (ResponseData<PageDataBean<BrandInfo>>) o;
                brandNames.addAll(listResponseData.getData().getData());
                // An empty brand list leaves selectBrandInfo null, so save asks for a brand.
                if (brandNames.size() > 0) {
                    brandAdapter.setCurrentValue(0);
                    selectBrandInfo = brandNames.get(0);
                }
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });

    }


}
