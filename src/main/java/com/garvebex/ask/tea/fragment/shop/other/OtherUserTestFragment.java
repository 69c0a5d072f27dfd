/*
 * Shows one user's product evaluations in a paged two-column grid and lets the viewer praise an
 * entry. list fetches a page by userId without a token. It replaces datas on page 1 and appends
 * later pages, and pull-to-refresh and load-more set pageNum before calling it. A praise tap
 * passes a double-click check and sends productevalLike with the stored token. On success it
 * reloads page 1, so the list shows fresh data but drops any pages loaded beyond the first.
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
import com.dordabex.common.ViolentClickUtils;
import com.dordabex.network.entity.ProductevalInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.details.TeaCommentActivity;
import com.garvebex.ask.tea.adapter.my.MyTestAdapter;
import com.garvebex.ask.tea.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class OtherUserTestFragment extends BaseFragment {

    XRecyclerView mRecyclerView;
    RelativeLayout rl_empty;

    /**
     * The adapter's own backing list, changed in place so that positions from the adapter index it
     * directly.
     */
    List<ProductevalInfo> datas = new ArrayList<>();
    MyTestAdapter testAdapter;

    int pageSize = 20;
    /**
     * 1-based. The response handlers compare it with 1 to choose between replacing and appending,
     * so it must still hold the requested page when they run.
     */
    int pageNum = 1;
    /**
     * Turns true only when a page after the first comes back empty, and it blocks load-more until
     * page 1 arrives again.
     */
    boolean isLast = false;

    /**
     * Null without arguments; list then sends it unchanged.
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
        testAdapter = new MyTestAdapter(getActivity(), datas);
        mRecyclerView.setAdapter(testAdapter);
        testAdapter.setClickCallBack(new MyTestAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), TeaCommentActivity.class);
                // position indexes datas, so it is valid only while datas and the adapter are in
                // step.
                intent.putExtra("productEvalId", datas.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void praiseClick(int position) {
                /** 防止快速重复点击 */
                if (ViolentClickUtils.isFastDoubleClick(R.id.ll_praise)){
                    return;
                }
                // The same view id is passed for every row, so the check does not tell rows apart.
                // The entry's id goes to setPraise, which reloads the whole list on success.
                setPraise(datas.get(position).getId());
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                pageNum = 1;
                list();
            }

            @Override
            public void onLoadMore() {
                // Nothing is fetched at the end, and closing the indicator here keeps it from
                // spinning.
                if (isLast) {
                    showMsg("没有数据了");
                    mRecyclerView.loadMoreComplete();
                } else {
                    // Advanced first, e.g. 2 to 3, so list requests page 3; Fail steps it back if
                    // that page fails.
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

        NetworkSubscribe<ResponseData<PageDataBean<ProductevalInfo>>> networkSubscribe = new NetworkSubscribe<>();
        // Unlike setPraise, this request sends no token. Numbers are sent as strings, and "1" is
        // fixed for every page.
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .myTest(userId,"1",pageSize + "",pageNum + ""), new ResponseListener() {
            @Override
            public void Success(Object data) {
                ResponseData<PageDataBean<ProductevalInfo>> response = (ResponseData<PageDataBean<ProductevalInfo>>) data;
                List<ProductevalInfo> list = response.getData().getData();
                // Page 1 replaces everything and toggles only rl_empty; the grid's visibility is
                // left as it is.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                    datas.addAll(list);
                    testAdapter.notifyDataSetChanged();
                    if (datas.size() > 0) {
                        rl_empty.setVisibility(View.GONE);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty later page marks the end without removing anything already shown.
                    if (list.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                    datas.addAll(list);
                    testAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void Fail(ApiException baseException) {
                showMsg(baseException.getDisplayMessage());
                // Steps back so the next load-more retries the same page, e.g. a failed page 3
                // leaves pageNum at 2. It can be 1 afterwards, so the load-more indicator is
                // closed here rather than left to Complete's page test.
                if (pageNum > 1) {
                    pageNum--;
                    mRecyclerView.loadMoreComplete();
                }
            }
            @Override
            public void Complete() {
                // Picks which indicator to end from pageNum.
                if (pageNum == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Posts a praise for one evaluation using the stored token, which is an empty string when none
     * is saved.
     */
    private void setPraise(int productEvalId){
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        NetworkSubscribe<ResponseData<String>> networkSubscribe = new NetworkSubscribe<>();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .productevalLike(token, productEvalId + ""), new ResponseListener() {
            @Override
            public void Success(Object data) {
                ResponseData<String> res = (ResponseData<String>) data;
                // Shows the message text returned by the server.
                showMsg(res.getMsg());

                // reload from the first page so the list is replaced, not appended to
                pageNum = 1;
                list();
            }

            @Override
            public void Fail(ApiException baseException) {
                // On failure the list is not reloaded and stays as it is shown.
                showMsg(baseException.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }
}
