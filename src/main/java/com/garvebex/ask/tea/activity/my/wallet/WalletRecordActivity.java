/*
 * Lists the wallet's bill records page by page in a pull-to-refresh list, for the user or the shop
 * wallet as the "type" extra picks. Refresh resets pageNum to 1 and load-more raises it before
 * calling list, which hands off to listToUser or listToShop. Both read pageNum again in their
 * callbacks to decide whether to replace or append to datas, which the adapter shares, and which
 * indicator to stop. Tapping a row opens WalletRecordDetailsActivity with that record.
 */
package com.garvebex.ask.tea.activity.my.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.WalletRecordInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.adapter.my.wallet.WalletRecordAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.ArrayList;
import java.util.List;

public class WalletRecordActivity extends BaseTitleActivity {

    RelativeLayout rl_empty;
    XRecyclerView mRecyclerView;
    WalletRecordAdapter recordAdapter;

    /**
     * Backing list shared with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<WalletRecordInfo> datas = new ArrayList<>();
    /**
     * Sent as the page size with each request; the end of the list is found only by an empty page,
     * not by a short one.
     */
    int pageSize = 20;
    int pageNum = 1;
    String type;
    /**
     * Only pages after the first set this, and the first page's answer clears it.
     */
    boolean isLast = false;

    @Override
    public int setContainsLayout() {
        return R.layout.act_wallet_record;
    }

    @Override
    public void start() {
        setTitle("账单");
        type = getIntent().getStringExtra("type");
        rl_empty = findViewById(R.id.rl_empty);
        mRecyclerView = findViewById(R.id.xrv);

        LinearLayoutManager linearlayoutManager = new LinearLayoutManager(this);
        linearlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearlayoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        recordAdapter = new WalletRecordAdapter(this, datas);
        mRecyclerView.setAdapter(recordAdapter);
        recordAdapter.setClickCallBack(new WalletRecordAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(WalletRecordActivity.this, WalletRecordDetailsActivity.class);
                // Passed as a Serializable extra, read back by the details screen under the same
                // key.
                intent.putExtra("WalletRecordInfo", datas.get(position));
                startActivity(intent);
            }
        });

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Reset before list so the callbacks treat the answer as a fresh first page and
                // clear isLast.
                pageNum = 1;
                list();
            }

            @Override
            public void onLoadMore() {
                // Example: page 3 came back empty, so isLast is true; further load-more gestures
                // only show the message and stop the spinner, with pageNum left at 3 until a
                // refresh.
                if (isLast) {
                    showMsg("没有数据了");
                    mRecyclerView.loadMoreComplete();
                } else {
                    pageNum++;
                    list();
                }
            }
        });

        // Initial load of page 1; its answer decides between the list and the empty view.
        list();
    }

    private void list() {
        // With neither "user" nor "shop" as type, no request is sent.
        if (type.equals("user")) {
            listToUser();
        } else if (type.equals("shop")) {
            listToShop();
        }
    }

    private void listToUser() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String userId = (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0) + "";
        NetworkSubscribe subscribe = new NetworkSubscribe<>();
        // The third argument is "1" here and "2" in listToShop; page size and page number go as
        // strings.
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().walletRecordToUser(token, userId, "1", pageSize + "", pageNum + ""), new ResponseListener() {
            @Override
            public void Success(Object response) {
                ResponseData mResponse = (ResponseData) response;
                PageDataBean pageDataBean = (PageDataBean) mResponse.getData();
                List<WalletRecordInfo> data = pageDataBean.getData();
                // First page: replace the whole list and show either it or rl_empty; later pages
                // only append.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                    datas.addAll(data);
                    recordAdapter.notifyDataSetChanged();

                    if (datas.size() > 0) {
                        rl_empty.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // A non-empty later page keeps load-more going, even if it holds fewer than
                    // pageSize rows.
                    if (data.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                    datas.addAll(data);
                    recordAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
                // a failed later page is asked again on the next load-more
                if (pageNum > 1) {
                    // Example: loading page 4 fails and pageNum goes back to 3, so the next
                    // load-more raises it to 4 again.
                    pageNum--;
                    mRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                // Which indicator to stop depends on pageNum, so pageNum must not change while a
                // request is in flight (a failed later page is rolled back and completed in Fail).
                if (pageNum == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void listToShop() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String userId = (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0) + "";
        NetworkSubscribe subscribe = new NetworkSubscribe<>();
        // Same as listToUser but against the shop endpoint with "2"; the success and failure
        // handling matches.
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().walletRecordToShop(token, userId, "2", pageSize + "", pageNum + ""), new ResponseListener() {
            @Override
            public void Success(Object response) {
                ResponseData mResponse = (ResponseData) response;
                PageDataBean pageDataBean = (PageDataBean) mResponse.getData();
                List<WalletRecordInfo> data = pageDataBean.getData();
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                    datas.addAll(data);
                    recordAdapter.notifyDataSetChanged();

                    if (datas.size() > 0) {
                        rl_empty.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    if (data.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                    datas.addAll(data);
                    recordAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
                // a failed later page is asked again on the next load-more
                if (pageNum > 1) {
                    pageNum--;
                    mRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                // pageNum 1 means the call came from start or a pull-to-refresh, so the refresh
                // indicator is stopped; otherwise the load-more one is.
                if (pageNum == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

}
