/*
 * Lists the user's own free-tasting posts in a two-column staggered grid, with pull-to-refresh and
 * loading page by page. list() requests page pageNum, with pageSize items, using the stored token
 * and user id. Its Success handler replaces datas on page 1 or appends to it on later pages.
 * Because datas is the same list the adapter was built with, notifyDataSetChanged is enough to
 * show the change. pageNum and isLast are shared by the loading listener and the response
 * handlers: refresh resets to page 1, load-more steps forward unless isLast, and Fail steps back.
 * Tapping an item opens its details, and tapping the empty view calls FragmentCallBack.free.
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

public class MyFreeFragment extends BaseFragment {
    RelativeLayout rl_empty;
    TextView tv_empty;
    XRecyclerView mRecyclerView;
    MyFreeAdapter freeAdapter;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place rather than
     * replaced.
     */
    List<PublishInfo> datas = new ArrayList<>();
    /**
     * pageNum starts at 1; the value 1 is what the response handlers use to tell a refresh from a
     * later page.
     */
    int pageSize = 20, pageNum = 1;
    /**
     * Becomes true only when a later page comes back empty, and is cleared again by any first-page
     * answer.
     */
    boolean isLast = false;

    @Override
    public int setLayout() {
        return R.layout.frag_my_free;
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
        freeAdapter = new MyFreeAdapter(getActivity(), datas);
        mRecyclerView.setAdapter(freeAdapter);

        freeAdapter.setClickCallBack(new MyFreeAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int pos) {
                Intent intent = new Intent(getActivity(), TeaFreeDetailsActivity.class);
                // pos is an adapter position and indexes datas directly, since the adapter shows
                // this list.
                intent.putExtra("tasteId", datas.get(pos).getId());
                startActivity(intent);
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
                // No request is sent on this path, so the load-more spinner is ended here instead
                // of by Complete.
                if (isLast) {
                    showMsg("没有数据了");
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
                    fragmentCallBack.free();
                }
                break;
        }
    }

    public void list() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String id = "" + (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
        // Page size and number are sent as strings; the token and id are read fresh on every call.
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().myFree(token, id, "5", "" + pageSize, "" + pageNum), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData data = (ResponseData) o;
                PageDataBean dataBean = (PageDataBean) data.getData();
                List<PublishInfo> list = dataBean.getData();
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                    datas.addAll(list);
                    freeAdapter.notifyDataSetChanged();
                    // The empty view depends only on the first page; later pages never show or
                    // hide it.
                    if (datas.size() > 0) {
                        rl_empty.setVisibility(View.GONE);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For example, if page 3 returns 0 items, isLast becomes true and the next
                    // load-more shows the message without a request.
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

    /**
     * Until set, taps on the empty view do nothing; MyFrament sets it right after creating this
     * fragment.
     */
    private FragmentCallBack fragmentCallBack;

    public void setFragmentCallBack(FragmentCallBack fragmentCallBack) {
        this.fragmentCallBack = fragmentCallBack;
    }

    public interface FragmentCallBack {
        void free();
    }
}
