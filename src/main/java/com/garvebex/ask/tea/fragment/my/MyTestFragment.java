/*
 * Lists the user's own product evaluations in a two-column staggered grid, with pull-to-refresh
 * and loading page by page. It also lets the user like an entry. list() requests page pageNum for
 * the stored user id. Its Success handler replaces datas on page 1 or appends to it on later
 * pages, and because datas is the adapter's own list, notifyDataSetChanged shows the change.
 * pageNum and isLast are shared by the loading listener and the handlers: refresh resets to 1,
 * load-more steps forward unless isLast, and Fail steps back. A successful like sets pageNum to 1
 * and reloads. Tapping an item opens its comment screen, and tapping the empty view calls
 * FragmentCallBack.test.
 */
package com.garvebex.ask.tea.fragment.my;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class MyTestFragment extends BaseFragment {
    RelativeLayout rl_empty;
    TextView tv_empty;
    XRecyclerView mRecyclerView;
    MyTestAdapter testAdapter;
    /**
     * The same list instance is handed to the adapter, so positions reported by the adapter index
     * straight into it.
     */
    List<ProductevalInfo> datas = new ArrayList<>();
    /**
     * pageNum starts at 1; the value 1 is what the handlers use to tell a refresh from a later
     * page.
     */
    int pageSize = 20, pageNum = 1;
    /**
     * Becomes true only when a later page comes back empty, and is cleared again by any first-page
     * answer.
     */
    boolean isLast = false;

    @Override
    public int setLayout() {
        return R.layout.frag_my_test;
    }

    @Override
    public void init(View view) {
        rl_empty = view.findViewById(R.id.rl_empty);
        tv_empty = view.findViewById(R.id.tv_empty);
        tv_empty.setOnClickListener(this);
        mRecyclerView = view.findViewById(R.id.xrv);
        StaggeredGridLayoutManager staggerGrid = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggerGrid);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        testAdapter = new MyTestAdapter(getActivity(), datas);
        mRecyclerView.setAdapter(testAdapter);
        testAdapter.setClickCallBack(new MyTestAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int pos) {
                Intent intent = new Intent(getActivity(), TeaCommentActivity.class);
                // The entry's id is sent under the key productEvalId.
                intent.putExtra("productEvalId", datas.get(pos).getId());
                startActivity(intent);
            }

            @Override
            public void praiseClick(int pos) {
                // The double-click check uses the same key, R.id.ll_praise, for every row, so
                // rapid taps on the like buttons of different entries are also treated as one
                // burst.
                if (!ViolentClickUtils.isFastDoubleClick(R.id.ll_praise)) {
                    setPraise(datas.get(pos).getId());
                }
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the page number; the first page's answer clears isLast.
                pageNum = 1;
                list();
            }

            @Override
            public void onLoadMore() {
                if (isLast) {
                    showMsg("没有数据了");
                    // No request is sent on this path, so the load-more spinner is ended here
                    // instead of by Complete.
                    mRecyclerView.loadMoreComplete();
                    return;
                } else {
                    pageNum++;
                    list();
                }
            }
        });
        // Initial load at pageNum 1, so the result replaces the list and sets the empty view.
        list();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_empty:
                if (fragmentCallBack != null) {
                    fragmentCallBack.test();
                }
                break;
        }
    }

    public void list() {
        String userId = "" + (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
        // Page size and number are sent as strings, together with the user id read fresh on each
        // call.
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().myTest(userId, "1", "" + pageSize, "" + pageNum), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData data = (ResponseData) o;
                PageDataBean dataBean = (PageDataBean) data.getData();
                List<ProductevalInfo> list = dataBean.getData();
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                    datas.addAll(list);
                    testAdapter.notifyDataSetChanged();
                    // The empty view depends only on the first page; later pages never show or
                    // hide it.
                    if (datas.size() > 0) {
                        rl_empty.setVisibility(View.GONE);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For example, if page 2 returns 0 items, isLast becomes true and the next
                    // load-more shows the message without a request.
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
            public void Fail(ApiException apiException) {
                showMsg(apiException.getDisplayMessage());
                // a failed later page is asked again on the next load-more
                if (pageNum > 1) {
                    pageNum--;
                    // For a later page the load-more spinner is ended here; a failed first page
                    // leaves pageNum at 1.
                    mRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                // Whether to end the refresh spinner or the load-more spinner is decided by
                // pageNum alone.
                if (pageNum == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    //点赞
    private void setPraise(int productEvalId) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // The id is sent as a decimal string along with the stored token.
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().productevalLike(token, productEvalId + ""), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData data = (ResponseData) o;
                // Shows the server's message, then reloads from the first page so the list is
                // replaced, not appended to, and the like shows up.
                showMsg(data.getMsg());
                pageNum = 1;
                // Any pages loaded beyond the first are dropped by this reload, and the list
                // starts again from page 1.
                list();
            }

            @Override
            public void Fail(ApiException apiException) {
                // On failure only the message is shown; the list and pageNum are left as they
                // were.
                showMsg(apiException.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });

    }

    /**
     * Until set, taps on the empty view do nothing; MyFrament sets it right after creating this
     * fragment.
     */
    private FragmentCallBack fragmentCallBack;

    public void setFragmentCallBack(FragmentCallBack fragmentCallBack) {
        this.fragmentCallBack = fragmentCallBack;
    }

    /**
     * Implemented by the parent: test() runs when the empty view is tapped.
     */
    public interface FragmentCallBack {
        void test();
    }
}
