/*
 * Lists one user's published items in a two-column staggered grid, 20 items per page, with
 * pull-to-refresh and load-more. init sets up the grid, the item clicks and the loading listener,
 * reads userId from the arguments and requests page 1. The listener callbacks set pageNum before
 * calling list, and list's handlers read it again to replace or append, so pageNum, isLast and
 * datas are shared between them. datas is the adapter's own list, so each change to it is followed
 * by notifyDataSetChanged.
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

public class OtherUserFreeFragment extends BaseFragment {

    XRecyclerView mRecyclerView;
    RelativeLayout rl_empty;

    /**
     * Shared with freeAdapter and changed in place, never replaced.
     */
    List<PublishInfo> datas = new ArrayList<>();
    MyFreeAdapter freeAdapter;

    int pageSize = 20;
    /**
     * 1-based. It must still hold the requested page when the response arrives, because the
     * handlers compare it with 1 to choose between replacing and appending.
     */
    int pageNum = 1;
    /**
     * Set true only after a later page returns no items. It stops further load-more requests
     * until page 1 loads again.
     */
    boolean isLast = false;

    /**
     * Null when there are no arguments; list still runs and sends it unchanged.
     */
    String userId;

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
                // position indexes datas, the same list the adapter draws from.
                intent.putExtra("tasteId", datas.get(position).getId());
                startActivity(intent);
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Reset first so the reply clears datas instead of appending to it.
                pageNum = 1;
                list();
            }

            @Override
            public void onLoadMore() {
                // At the end nothing is fetched, and the indicator is closed right away so it does
                // not keep spinning.
                if (isLast) {
                    showMsg("没有数据了");
                    mRecyclerView.loadMoreComplete();
                } else {
                    // For example, 1 becomes 2 before the request, and Fail undoes this if page 2
                    // fails.
                    pageNum++;
                    list();
                }
            }
        });

        Bundle extras = getArguments();
        if (extras != null) {
            userId = extras.getString("userId");
        }

        list();

    }

    public void list() {

        // Read on every call, giving an empty string when none is stored.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token,"");

        NetworkSubscribe<ResponseData<PageDataBean<PublishInfo>>> networkSubscribe = new NetworkSubscribe<>();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .taFree(token, userId,pageSize + "",pageNum + "",token), new ResponseListener() {
            @Override
            public void Success(Object data) {
                ResponseData<PageDataBean<PublishInfo>> response = (ResponseData<PageDataBean<PublishInfo>>) data;
                List<PublishInfo> list = response.getData().getData();
                // Page 1 replaces everything and toggles only rl_empty; the grid keeps its
                // visibility.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                    datas.addAll(list);
                    freeAdapter.notifyDataSetChanged();
                    if (datas.size() > 0) {
                        rl_empty.setVisibility(View.GONE);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty later page sets isLast, and items from earlier pages stay.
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
                // Steps back on a failed later page, e.g. 3 to 2, so the next load-more asks for 3
                // again. pageNum can be 1 after this, so the load-more indicator is closed here
                // rather than through Complete's page test.
                if (pageNum > 1) {
                    pageNum--;
                    mRecyclerView.loadMoreComplete();
                }
            }
            @Override
            public void Complete() {
                // Ends the refresh indicator for page 1 and the load-more indicator otherwise.
                if (pageNum == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }
}
