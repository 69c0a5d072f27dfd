/*
 * Shows one shop's orders in a paged, pull-to-refresh list, filtered by the order status and shop
 * id read from the fragment arguments. list() fetches one page, chosen by the shared pageNum, and
 * its callbacks read pageNum again when the response arrives. Page 1 replaces the rows; a later
 * page appends to them. Refresh, onResume and a successful refund decision reset pageNum to 1;
 * load-more raises it, and a failed later page lowers it again. Row and button taps choose a
 * screen from the order's status; list() callbacks use the views and adapter that init sets up.
 */
package com.garvebex.ask.tea.fragment.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.OrderInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.shop.ShippingInformationActivity;
import com.garvebex.ask.tea.activity.shop.ShopOrderDetailsActivity;
import com.garvebex.ask.tea.activity.shop.ShopWalletActivity;
import com.garvebex.ask.tea.adapter.shop.ShopOrderAdapter;
import com.garvebex.ask.tea.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * @Description 店铺订单
 */
public class ShopOrderFragment extends BaseFragment {
    private static final String TAG = "ShopOrderFragment";

    XRecyclerView mRecyclerView;
    ShopOrderAdapter orderAdapter;
    LinearLayout ll_empty;
    /**
     * The adapter receives this list in init, and list() changes it in place before calling
     * notifyDataSetChanged.
     */
    List<OrderInfo> datas = new ArrayList<>();
    int pageSize = 20;
    /**
     * Page numbers start at 1 and go with each request as strings along with pageSize. After two
     * load-mores pageNum is 3, and the list holds up to 60 orders.
     */
    int pageNum = 1;
    /**
     * This becomes true only when a page after the first comes back empty. A load of page 1
     * clears it.
     */
    boolean isLast = false;
    String shopId;//商铺id
    /**
     * Stays "" only when no arguments exist; a bundle without the key makes Bundle.getString
     * return null, and that null goes into the request.
     */
    String orderStatus = "";//订单状态

    @Override
    public void init(View mParentView) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            orderStatus = arguments.getString("orderStatus");
            shopId = arguments.getString("shopId");
        }
        ll_empty = mParentView.findViewById(R.id.ll_empty);
        mRecyclerView = mParentView.findViewById(R.id.xrv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        orderAdapter = new ShopOrderAdapter(getActivity(), datas);
        mRecyclerView.setAdapter(orderAdapter);
        orderAdapter.setClickCallBack(new ShopOrderAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), ShopOrderDetailsActivity.class);
                // Positions index this list directly, so they depend on the adapter showing the
                // orders in the same order.
                intent.putExtra("id", datas.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void operationClick(int position) {
                OrderInfo item = datas.get(position);
                int status = item.getStatus();
                // Status 2 opens the shipping form with the id as a string plus the order code.
                // Status 4 only shows a toast. Status 5 opens this shop's wallet. Any other status
                // opens the same detail screen as a row tap.
                if (status == 2) {//立即发货
                    Intent intent = new Intent(getActivity(), ShippingInformationActivity.class);
                    intent.putExtra("orderId", item.getId() + "");
                    intent.putExtra("orderCode", item.getOrderCode());
                    startActivity(intent);
                } else if (status == 4) {//提醒按钮
                    showMsg("已提醒用户评测");
                } else if (status == 5) {//钱包明细
                    Intent intent = new Intent(getActivity(), ShopWalletActivity.class);
                    intent.putExtra("shopId", shopId);
                    startActivity(intent);
                } else {//详情
                    Intent intent = new Intent(getActivity(), ShopOrderDetailsActivity.class);
                    intent.putExtra("id", datas.get(position).getId());
                    startActivity(intent);
                }
            }

            @Override
            public void refundClick(int position, String approveTag) {
                // The adapter supplies approveTag, and it is passed on unchanged with the order
                // code of the row.
                orderRefunDeal(datas.get(position).getOrderCode(), approveTag);
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Resetting to 1 makes the Success callback clear and replace the rows instead of
                // appending.
                pageNum = 1;
                list();
            }

            @Override
            public void onLoadMore() {
                // Once the end is reached, no request is sent and pageNum is left alone; only the
                // load-more spinner is closed.
                if (isLast) {
                    showMsg("没有数据了");
                    mRecyclerView.loadMoreComplete();
                    return;
                }
                // Raised before the request so list() asks for the next page. If that page fails,
                // Fail lowers it again, so 2 becomes 3 and then 2, and the next load-more asks for
                // page 3 again.
                pageNum++;
                list();
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.frag_shop_order;
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload from the first page so the list is replaced, not appended to
        pageNum = 1;
        list();
    }

    /**
     * 获取店铺订单列表
     */
    public void list() {
        // The login token is read from stored preferences on each call, so a changed token takes
        // effect on the next request.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        NetworkSubscribe<ResponseData<PageDataBean<OrderInfo>>> mSubscription = new NetworkSubscribe<>();
        ResponseListener<ResponseData<PageDataBean<OrderInfo>>> mResponseListener
                = new ResponseListener<ResponseData<PageDataBean<OrderInfo>>>() {
            @Override
            public void Success(ResponseData<PageDataBean<OrderInfo>> data) {
                List<OrderInfo> clist = data.getData().getData();
                // Page 1 clears any earlier end-of-data flag, replaces every row, and shows the
                // empty view only when the server returned no orders.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                    datas.addAll(clist);
                    orderAdapter.notifyDataSetChanged();
                    if (datas.size() > 0) {
                        ll_empty.setVisibility(View.GONE);
                    } else {
                        ll_empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Appending an empty page adds nothing; its only effect is to set isLast so
                    // later load-mores stop.
                    if (clist.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                    datas.addAll(clist);
                    orderAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void Fail(ApiException ex) {
                showMsg(ex.getDisplayMessage());
                // Only later pages are rolled back. A failed page 1 keeps the rows already shown,
                // and Complete closes its refresh spinner.
                if (pageNum > 1) {
                    pageNum--;
                    mRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                // pageNum picks which spinner to close: 1 closes the refresh spinner, and anything
                // higher closes the load-more spinner.
                if (pageNum == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        };
        // Arguments go to the list endpoint in this order: token, shop id, status filter, page
        // size, page number.
        mSubscription.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                        .shopOrderList(token, shopId, orderStatus, pageSize + "", pageNum + ""),
                mResponseListener);
    }

    /**
     * 订单退款审核
     *
     * @param orderCode
     * @param approveTag
     */
    public void orderRefunDeal(String orderCode, String approveTag) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map<String, String> param = new HashMap<>();
        // The reason text is fixed; only approveTag, from the adapter, differs between calls.
        param.put("approveReason", "用户申请");
        param.put("approveTag", approveTag);
        RequestBody body = RequestBodyUtils.convertMapToBody(param);


        NetworkSubscribe<ResponseData> mSubscription = new NetworkSubscribe<>();
        ResponseListener<ResponseData> mResponseListener = new ResponseListener<ResponseData>() {
            @Override
            public void Success(ResponseData data) {
                // Shows the server's message, then reloads from page 1 so the order's new state
                // replaces the old rows.
                showMsg(data.getMsg());
                pageNum = 1;
                list();
            }

            @Override
            public void Fail(ApiException ex) {
                showMsg(ex.getDisplayMessage());
            }

            @Override
            public void Complete() {
            }
        };
        mSubscription.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                        .orderRefunDeal(token, orderCode, body),
                mResponseListener);
    }
}
