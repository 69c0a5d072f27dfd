/*
 * Shows one shop's published items in a two-column staggered grid, 20 items per page, with
 * pull-to-refresh and load-more. init sets up the grid, the item click and the loading listener,
 * reads shopId from the arguments and then requests page 1. Both listener callbacks set pageNum
 * before they call list. list's response handlers read pageNum again to decide whether to replace
 * or append, so pageNum, isLast and datas are shared state across these callbacks. datas is the
 * same list the adapter was built with, so each change to it is followed by notifyDataSetChanged.
 */
package com.garvebex.ask.tea.fragment.shop.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.PublishInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.details.TeaFreeDetailsActivity;
import com.garvebex.ask.tea.adapter.my.MyFreeAdapter;
import com.garvebex.ask.tea.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class OtherShopFreeFragment extends BaseFragment {

    XRecyclerView mRecyclerView;
    RelativeLayout rl_empty;

    /**
     * Backing list handed to freeAdapter. It is changed in place and never reassigned, so the
     * adapter always sees the current items.
     */
    List<PublishInfo> datas = new ArrayList<>();
    MyFreeAdapter freeAdapter;

    /**
     * Sent as a string with each request and never changed in this class.
     */
    int pageSize = 20;
    /**
     * 1-based page index. list() reads it again when the response arrives to choose between
     * replacing and appending, so it must still hold the requested page until then. A failed
     * later page steps it back.
     */
    int pageNum = 1;
    /**
     * Becomes true only when a page after the first comes back empty. onLoadMore then sends no
     * more requests until page 1 loads again.
     */
    boolean isLast = false;

    /**
     * Stays null when the fragment has no arguments; list is still called and sends it as is.
     */
    String shopId;

    @Override
    public int setLayout() {
        return R.layout.frag_shop_tea;
    }

    @Override
    public void init(View view) {
        rl_empty = view.findViewById(R.id.rl_empty);

        mRecyclerView = view.findViewById(R.id.xrv);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        freeAdapter = new MyFreeAdapter(getActivity(), datas);
        mRecyclerView.setAdapter(freeAdapter);
        freeAdapter.setClickCallBack(new MyFreeAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), TeaFreeDetailsActivity.class);
                // position indexes datas directly, which lines up with the adapter because both
                // use the same list.
                intent.putExtra("tasteId", datas.get(position).getId());
                startActivity(intent);

            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Resetting before list makes the response handler take the replace branch and
                // clear isLast.
                pageNum = 1;
                list();
            }

            @Override
            public void onLoadMore() {
                // Once isLast is set nothing is requested, and the indicator is closed at once so
                // it does not keep spinning.
                if (isLast) {
                    showMsg("没有数据了");
                    mRecyclerView.loadMoreComplete();
                } else {
                    // Advanced before the request, e.g. 2 becomes 3, so list asks for page 3; Fail
                    // steps it back if that page fails.
                    pageNum++;
                    list();
                }
            }
        });

        Bundle extras = getArguments();
        if (extras != null) {
            shopId = extras.getString("shopId");
        }

        list();

    }

    public void list() {

        // Read on every call, falling back to an empty string when none is stored.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token,"");

        NetworkSubscribe<ResponseData<PageDataBean<PublishInfo>>> networkSubscribe = new NetworkSubscribe<>();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .shopPublishList(token, shopId,"1","2",pageSize + "",pageNum + ""), new ResponseListener() {
            @Override
            public void Success(Object data) {
                ResponseData<PageDataBean<PublishInfo>> response = (ResponseData<PageDataBean<PublishInfo>>) data;
                List<PublishInfo> list = response.getData().getData();
                // Page 1 replaces the list and chooses between the empty view and the grid. Later
                // pages only append, so an empty later page leaves the items already shown.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                    datas.addAll(list);
                    freeAdapter.notifyDataSetChanged();
                    if (datas.size() > 0) {
                        rl_empty.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // An empty later page marks the end, and a non-empty one clears the flag
                    // again.
                    if (list.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                    datas.addAll(list);
                    freeAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void Fail(ApiException baseException) {
                showMsg(baseException.getDisplayMessage());
                // A failed later page steps back, e.g. 3 to 2, so the next load-more retries page
                // 3. After the step back pageNum can be 1, so the load-more indicator is closed
                // here instead of relying on the page test in Complete.
                if (pageNum > 1) {
                    pageNum--;
                    mRecyclerView.loadMoreComplete();
                }
            }
            @Override
            public void Complete() {
                // Chooses which XRecyclerView indicator to end from the current pageNum.
                if (pageNum == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }
}
