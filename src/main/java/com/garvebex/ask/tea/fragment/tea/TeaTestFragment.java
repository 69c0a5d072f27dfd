/*
 * Shows product evaluations in a paged, two-column staggered list that grows on pull-to-refresh
 * and load-more. getList chooses the logged-in request (token and user id) or the anonymous one.
 * Both requests write into the shared datas list, which is handed to the adapter, and use pageNum
 * and isLast as shared paging state. Tapping an item opens the comment screen. Long presses and
 * praise taps require login and send a dislike or like, after which the list reloads from page
 * one.
 */
package com.garvebex.ask.tea.fragment.tea;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.ViolentClickUtils;
import com.dordabex.customize.dialog.DisLikePopupWindow;
import com.dordabex.network.entity.ProductevalInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.details.TeaCommentActivity;
import com.garvebex.ask.tea.adapter.tea.TeaTestAdapter;
import com.garvebex.ask.tea.base.BaseFragment;
import com.garvebex.ask.tea.entity.DislikeToProductBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

/**
 * 品鉴
 */
public class TeaTestFragment extends BaseFragment {

    /**
     * List view that supplies the pull-to-refresh and load-more callbacks and shows their progress
     * indicators.
     */
    XRecyclerView mRecyclerView;

    /**
     * Handed to the adapter when it is built; the success handlers clear or append to it in place
     * and then notify the adapter.
     */
    List<ProductevalInfo> datas = new ArrayList<ProductevalInfo>();
    /**
     * Page number starts at 1; each request sends pageSize and pageNum as strings.
     */
    int pageSize = 20;
    int pageNum = 1;
    /**
     * Becomes true only when a page after the first comes back empty, and is reset on any refresh.
     */
    boolean isLast = false;
    TeaTestAdapter testAdapter;

    @Override
    public void init(View view) {
        mRecyclerView = view.findViewById(R.id.xrv);

        // Two columns laid out vertically, so items of different heights fill the columns
        // unevenly.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        testAdapter = new TeaTestAdapter(getActivity(), datas);
        mRecyclerView.setAdapter(testAdapter);

        testAdapter.setClickCallBack(new TeaTestAdapter.ItemClickCallBack() {
            @Override
            public void onLongClick(View v, int pos) {
                // The login flag defaults to false, so a missing preference is treated as logged
                // out.
                if ((boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false)) {
                    new DisLikePopupWindow(getActivity()).builder()
                            .setDialogClickListener(new DisLikePopupWindow.OnDialogClickListener() {
                                @Override
                                public void optMenu(String dislikeReason) {
                                    // The evaluation id is read from datas when a reason is
                                    // picked, not when the long press starts.
                                    setDislike(dislikeReason, datas.get(pos).getId());
                                }
                            }).asShow(v);
                } else {
                    goToLogin(getActivity());
                }
            }

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), TeaCommentActivity.class);
                intent.putExtra("productEvalId", datas.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void praiseClick(int position) {
                if ((boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false)) {
                    // The double-click guard is keyed by the shared praise view id, not by row
                    // position.
                    if (!ViolentClickUtils.isFastDoubleClick(R.id.ll_praise)) {
                        setPraise(datas.get(position).getId());
                    }
                } else {
                    goToLogin(getActivity());
                }
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the success handler replace the list and makes Complete
                // stop the refresh indicator.
                pageNum = 1;
                getList();
            }

            @Override
            public void onLoadMore() {
                // Once an empty later page has set isLast, load-more only shows a message and
                // stops the footer without sending a request.
                if (isLast) {
                    showMsg("没有数据了");
                    mRecyclerView.loadMoreComplete();
                } else {
                    // The page is advanced before the request; Fail steps it back, so a failed
                    // page 3 leaves pageNum at 2 and the next load-more asks for page 3 again.
                    pageNum++;
                    getList();
                }
            }
        });

        getList();
    }

    private void getList() {
        // The login state chooses the endpoint; both share the same paging and success handling.
        if ((boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false)) {
            list2();
        } else {
            list1();
        }
    }

    public void list1() {
        NetworkSubscribe<ResponseData<PageDataBean<ProductevalInfo>>> networkSubscribe = new NetworkSubscribe();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .productevalList1("1", pageSize + "", pageNum + ""), new ResponseListener<ResponseData<PageDataBean<ProductevalInfo>>>() {
            @Override
            public void Success(ResponseData<PageDataBean<ProductevalInfo>> responseData) {
                List<ProductevalInfo> data = responseData.getData().getData();
                // Page 1 replaces the list and never marks it as last, even if it is empty. Later
                // pages append, and only an empty later page sets isLast.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                } else {
                    if (data.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                }
                datas.addAll(data);
                testAdapter.notifyDataSetChanged();
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
                // Only load-more failures roll back the page; a failed refresh keeps pageNum at 1.
                if (pageNum > 1) {
                    pageNum--;
                    mRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                // pageNum decides which indicator to stop. If Complete runs after a failed page-2
                // load, Fail has already stopped the footer and reset pageNum to 1, so this branch
                // calls refreshComplete.
                if (pageNum == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    public void list2() {
        // Token defaults to an empty string and user id to 0 when they are absent from
        // preferences.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        int userId = (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
        NetworkSubscribe<ResponseData<PageDataBean<ProductevalInfo>>> networkSubscribe = new NetworkSubscribe();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .productevalList2(token, userId + "", "1", pageSize + "", pageNum + ""), new ResponseListener<ResponseData<PageDataBean<ProductevalInfo>>>() {
            @Override
            public void Success(ResponseData<PageDataBean<ProductevalInfo>> responseData) {
                List<ProductevalInfo> data = responseData.getData().getData();
                // Same paging rule as list1: page 1 replaces, and an empty later page sets isLast.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                } else {
                    if (data.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                }
                datas.addAll(data);
                testAdapter.notifyDataSetChanged();
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
                if (pageNum > 1) {
                    pageNum--;
                    mRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                if (pageNum == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void setPraise(int evalId) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        NetworkSubscribe<ResponseData<String>> networkSubscribe = new NetworkSubscribe();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .productevalLike(token, evalId + ""), new ResponseListener<ResponseData<String>>() {
            @Override
            public void Success(ResponseData<String> data) {
                // Shows whatever message the server returned for the like.
                showMsg(data.getMsg());
                // reload from the first page so the list is replaced, not appended to
                pageNum = 1;
                getList();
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

    public void setDislike(String dislikeReason, int evalId) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // The reason and evaluation id are wrapped in a bean and serialized with Gson to form the
        // JSON request body.
        DislikeToProductBean dislikeToProductBean=new DislikeToProductBean("",dislikeReason,evalId);
        RequestBody body = RequestBodyUtils.convertMapToBody(new Gson().toJson(dislikeToProductBean));
        NetworkSubscribe<ResponseData<String>> networkSubscribe = new NetworkSubscribe();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .productevalDislike(token, body), new ResponseListener<ResponseData<String>>() {
            @Override
            public void Success(ResponseData<String> data) {
                // A fixed message is shown whatever the server returned.
                showMsg("收到反馈，已为您优化推荐结果");
                // The list reloads from page 1 so the refreshed recommendations replace the
                // current ones.
                pageNum = 1;
                getList();
            }

            @Override
            public void Fail(ApiException e) {
                // Every failure shows the same fixed message and leaves the list unchanged.
                showMsg("服务开了小差，请稍后再试");
            }

            @Override
            public void Complete() {
            }
        });
    }


    @Override
    public int setLayout() {
        return R.layout.frag_tea_test;
    }
}
