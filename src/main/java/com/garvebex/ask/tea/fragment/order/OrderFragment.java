/*
 * Shows a paged list of the user's orders, filtered by status, and runs the actions on each row:
 * details, cancel, refund, sign, a tasting flow and payment by Alipay or WeChat. init wires the
 * adapter callbacks and pull-to-refresh, and list() fills the shared datas list, with pageNum and
 * isLast tracking paging across refresh, load-more and the reload after each successful action. An
 * Alipay payment runs on a worker thread and posts its result to mHandler, which reports it using
 * currentOrderCode. A WeChat payment first fetches a signature from the server, then hands off to
 * the WeChat SDK.
 */
package com.garvebex.ask.tea.fragment.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.OrderCreateResultInfo;
import com.dordabex.network.entity.OrderInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.cart.CartPayResultActivity;
import com.garvebex.ask.tea.activity.create.CreateTasteActivity;
import com.garvebex.ask.tea.activity.order.OrderDetailsActivity;
import com.garvebex.ask.tea.adapter.order.OrderAdapter;
import com.garvebex.ask.tea.alipay.PayResult;
import com.garvebex.ask.tea.base.BaseFragment;
import com.garvebex.ask.tea.entity.CreateTasteBean;
import com.garvebex.ask.tea.entity.OrderPayResultBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class OrderFragment extends BaseFragment {

    public static final String TAG = "OrderFragment";
    OrderAdapter orderAdapter;
    XRecyclerView mRecyclerView;
    LinearLayout ll_empty;
    /**
     * The adapter is built on this same list instance, so every load mutates it in place and then
     * calls notifyDataSetChanged instead of replacing it.
     */
    List<OrderInfo> datas = new ArrayList<OrderInfo>();
    /**
     * pageNum is 1-based; 1 means the next response replaces the list, anything higher means it is
     * appended.
     */
    int pageSize = 20, pageNum = 1;
    /**
     * Set true only after a later page comes back empty, so reaching the end always costs one
     * extra, empty request.
     */
    boolean isLast = false;
    /**
     * Sent unchanged as the status filter of every list() request; it stays the empty string when
     * the fragment has no arguments.
     */
    String orderStatus = "";
    /**
     * Remembered at pay time because the Alipay result arrives later in mHandler, which needs to
     * know which order to report.
     */
    String currentOrderCode = "";

    @Override
    public void init(View view) {
        // Arguments are optional; without them orderStatus keeps its default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderStatus = bundle.getString("orderStatus");
        }

        ll_empty = view.findViewById(R.id.ll_empty);
        mRecyclerView = view.findViewById(R.id.xrv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        orderAdapter = new OrderAdapter(getActivity(), datas);
        mRecyclerView.setAdapter(orderAdapter);
        orderAdapter.setClickCallBack(new OrderAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                // A row opens its details only when its first taste entry carries a tasteVo; with
                // an empty tasteVos list the click does nothing.
                List<OrderInfo.TasteVosBean> tasteVos = datas.get(position).getTasteVos();
                if (tasteVos.size() > 0) {
                    if (tasteVos.get(0).getTasteVo() == null) {
                        return;
                    }
                    goToDetail(datas.get(position).getId());
                }
            }

            @Override
            public void payClick(int position) {
                OrderInfo orderInfo = datas.get(position);
                String orderCode = orderInfo.getOrderCode();
                currentOrderCode = orderCode;
                // Pay type 2 pays through Alipay with the stored payment string, 1 goes through
                // the WeChat flow, and any other value does nothing.
                if (orderInfo.getPayType() == 2) {
                    String aliPayId = orderInfo.getAliPayId();
                    gotoPay(aliPayId);
                } else if (orderInfo.getPayType() == 1) {
                    //微信支付
                    List<String> list = new ArrayList<>();
                    // The WeChat endpoint takes a list of order codes, so the single order is
                    // wrapped in a one-element list.
                    list.add(currentOrderCode);
                    orderPayWx(list);
                }
            }

            @Override
            public void refundClick(int position) {
                String orderCode = datas.get(position).getOrderCode();
                orderRefund(orderCode);
            }

            @Override
            public void otherOperationsClick(int position) {
                OrderInfo orderInfo = datas.get(position);
                int status = orderInfo.getStatus();
                // The button's action depends on status: -1 opens details, 0 and 1 cancel, 2 only
                // shows a message, 3 signs by order id, 4 starts the tasting flow under the same
                // tasteVo check as a row click, 5 and 103 do nothing, and any other status opens
                // details.
                if (status == -1) {
                    goToDetail(datas.get(position).getId());
                } else if (status == 0) {
                    orderCancel(orderInfo.getOrderCode());
                } else if (status == 1) {
                    orderCancel(orderInfo.getOrderCode());
                } else if (status == 2) {
                    showMsg("已督促商家尽快发货，请耐心等待！");
                } else if (status == 3) {
                    orderSign(orderInfo.getId());
                } else if (status == 4) {
                    List<OrderInfo.TasteVosBean> tasteVos = orderInfo.getTasteVos();
                    if (tasteVos.size() > 0) {
                        if (tasteVos.get(0).getTasteVo() == null) {
                            return;
                        }
                        tasteOrderList(orderInfo);
                    }
                } else if (status != 5 && status != 103) {
                    // statuses 5 and 103 have no extra operation
                    goToDetail(datas.get(position).getId());
                }
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            //刷新
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1, so list() replaces datas and clears isLast.
                pageNum = 1;
                list();
            }

            //加载
            @Override
            public void onLoadMore() {
                // Once isLast is set, load-more shows a message and stops the spinner without
                // sending a request.
                if (isLast) {
                    showMsg("没有数据了");
                    mRecyclerView.loadMoreComplete();
                    return;
                }
                // Incremented before the request; a failed request decrements it again so the same
                // page is retried next time.
                pageNum++;
                list();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when still on the first page, so returning after paging further keeps the
        // loaded pages; after any successful action pageNum is 1 again, so the next resume
        // reloads.
        if (pageNum == 1) {
            list();
        }
    }

    private void goToDetail(int id) {
        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    public void list() {
        // The token and the integer user id are read from shared preferences on every call; a
        // missing user id becomes "0".
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String userId = "" + (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
        // Page size and page number are sent as strings, e.g. pageSize 20 and pageNum 3 ask for
        // the third block of 20.
        new NetworkSubscribe<ResponseData<PageDataBean<OrderInfo>>>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderList(token, userId, orderStatus, pageSize + "", pageNum + ""), new ResponseListener<ResponseData<PageDataBean<OrderInfo>>>() {
            @Override
            public void Success(ResponseData<PageDataBean<OrderInfo>> bean) {
                List<OrderInfo> list = bean.getData().getData();
                // Page 1 replaces the whole list and toggles the empty view; later pages only
                // append.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                    datas.addAll(list);
                    orderAdapter.notifyDataSetChanged();
                    if (datas.size() > 0) {
                        ll_empty.setVisibility(View.GONE);
                    } else {
                        ll_empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With 45 orders, pages 1 and 2 return 20 each, page 3 returns 5 and page 4
                    // returns 0, which is when isLast becomes true.
                    if (list.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                    datas.addAll(list);
                    orderAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
                // Undoes the increment from onLoadMore, e.g. a failed page 3 sets pageNum back to
                // 2.
                if (pageNum > 1) {
                    pageNum--;
                    mRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                // Ends whichever spinner matches the request: refresh for page 1, load-more
                // otherwise.
                if (pageNum == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    public void tasteOrderList(OrderInfo orderInfo) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String userId = "" + (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
        // Requests status "4" with a page size of 1000 on page 1, a single large page, independent
        // of this fragment's own filter and paging.
        new NetworkSubscribe<ResponseData<PageDataBean<OrderInfo>>>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().tasteOrderList(token, userId, 4 + "", 1000 + "", 1 + ""), new ResponseListener<ResponseData<PageDataBean<OrderInfo>>>() {
            @Override
            public void Success(ResponseData<PageDataBean<OrderInfo>> bean) {
                List<OrderInfo> list = bean.getData().getData();
                if (list.size() > 0) {
                    // The old createTaste entry is removed before the new one is written, so only
                    // the order clicked last is stored.
                    HomeApplication.sp.remove(SharedPreferencesParameter.createTaste);
                    CreateTasteBean createTasteBean = new CreateTasteBean();
                    createTasteBean.setOrderId(orderInfo.getId() + "");
                    createTasteBean.setOrderCode(orderInfo.getOrderCode());
                    createTasteBean.setShopId(orderInfo.getShopId());
                    // The tasting data comes from the clicked order, whose first taste entry is
                    // used, while the fetched list is only forwarded to the next screen.
                    createTasteBean.setTasteId(orderInfo.getTasteVos().get(0).getTasteId());
                    String json = new Gson().toJson(createTasteBean);
                    HomeApplication.sp.put(SharedPreferencesParameter.createTaste, json);
                    Intent intent = new Intent(getActivity(), CreateTasteActivity.class);
                    // The list is passed as a Serializable extra, which requires the list and its
                    // OrderInfo elements to be serializable.
                    intent.putExtra("publishInfoList", (Serializable) list);
                    startActivity(intent);
                } else {
                    showMsg("当前没有试喝商品");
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

    public void orderCancel(String orderCode) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map<String, String> map = new HashMap<>();
        map.put("orderCode", orderCode);
        // The order code goes in a request body, unlike orderSign, which sends the numeric order
        // id as a string parameter.
        RequestBody body = RequestBodyUtils.convertMapToBody(map);
        new NetworkSubscribe<ResponseData>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderCancel(token, body), new ResponseListener<ResponseData>() {
            @Override
            public void Success(ResponseData bean) {
                showMsg(bean.getMsg());
                // A successful cancel reloads from page 1 so the row shows its new status.
                pageNum = 1;
                list();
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

    public void orderRefund(String orderCode) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map<String, String> map = new HashMap<>();
        map.put("orderCode", orderCode);
        RequestBody body = RequestBodyUtils.convertMapToBody(map);
        new NetworkSubscribe<ResponseData>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderRefund(token, body), new ResponseListener<ResponseData>() {
            @Override
            public void Success(ResponseData bean) {
                showMsg(bean.getMsg());
                // A successful refund request reloads from page 1, just as cancel does.
                pageNum = 1;
                list();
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

    public void orderSign(int orderId) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        new NetworkSubscribe<ResponseData>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderSign(token, orderId + ""), new ResponseListener<ResponseData>() {
            @Override
            public void Success(ResponseData bean) {
                showMsg(bean.getMsg());
                // After signing, the list reloads from page 1.
                pageNum = 1;
                list();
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

    private void orderPayWx(List<String> list) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map<String, List<String>> map = new HashMap<>();
        map.put("orderCodeList", list);
        RequestBody requestBody = RequestBodyUtils.convertMapToBody(map);
        new NetworkSubscribe<ResponseData<OrderCreateResultInfo>>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderPayWx(token, requestBody), new ResponseListener<ResponseData<OrderCreateResultInfo>>() {
            @Override
            public void Success(ResponseData<OrderCreateResultInfo> bean) {
                OrderCreateResultInfo data = bean.getData();
                // The server response supplies both the order codes and the WeChat signature that
                // wxPay needs.
                wxPay(data.getOrderCodes(), data.getSignObj());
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

    // 支付回调
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment, and handleMessage runs there rather than on the payment
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map from PayTask.payV2, posted by gotoPay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    boolean isSuccess = false;
                    if (TextUtils.equals(resultStatus, "9000")) {
                        isSuccess = true;
                        Log.i(TAG, "支付成功" + payResult);
                    } else {
                        Log.i(TAG, "支付失败" + payResult);
                    }
                    // Reports this payment outcome for currentOrderCode as a one-element order
                    // list, with 1 for success and 0 for failure.
                    List<String> list = new ArrayList<>();
                    list.add(currentOrderCode);
                    OrderPayResultBean orderPayResultBean = new OrderPayResultBean();
                    orderPayResultBean.setPayResult(isSuccess ? 1 : 0);
                    orderPayResultBean.setOrderCodeList(list);
                    orderPayResult(orderPayResultBean);

                    // The result screen opens right away, whether or not the report request
                    // succeeds, and isFrom tells it which screen launched it.
                    Intent intent = new Intent(getActivity(), CartPayResultActivity.class);
                    intent.putExtra("isFrom", "OrderFragment");
                    intent.putExtra("isSuccess", isSuccess);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    private void orderPayResult(OrderPayResultBean orderPayResultBean) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // The bean is serialized to a JSON string first and then passed to convertMapToBody.
        String json = new Gson().toJson(orderPayResultBean);
        RequestBody requestBody = RequestBodyUtils.convertMapToBody(json);
        // A successful report is silent; only a failure shows a message.
        new NetworkSubscribe<ResponseData>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderPayResult(token, requestBody), new ResponseListener<ResponseData>() {
            @Override
            public void Success(ResponseData bean) {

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
     * orderInfo here is the Alipay payment string taken from the order, not an OrderInfo object.
     */
    public void gotoPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                // payV2 blocks until the Alipay payment screen returns, which is why it runs on
                // its own thread and passes its result map back through mHandler.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void wxPay(List<String> list, OrderCreateResultInfo.WeiXinSign orderCreateSign) {
        // The client is created and registered with the app id from the server's signature before
        // the payment request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), orderCreateSign.getAppid(), false);
        api.registerApp(orderCreateSign.getAppid());
        PayReq request = new PayReq();
        request.appId = orderCreateSign.getAppid();
        request.partnerId = orderCreateSign.getPartnerid();
        request.prepayId = orderCreateSign.getPrepayid();
        request.nonceStr = orderCreateSign.getNoncestr();
        request.timeStamp = orderCreateSign.getTimestamp();
        request.packageValue = "Sign=WXPay";
        request.sign = orderCreateSign.getSign();
        api.sendReq(request);
        // The app id, the order codes joined with commas (["A1","B2"] becomes "A1,B2") and this
        // screen's tag are kept in shared preferences after the request is sent, where they
        // outlive this fragment.
        HomeApplication.sp.put(SharedPreferencesParameter.wxAppId, orderCreateSign.getAppid());
        HomeApplication.sp.put(SharedPreferencesParameter.orderCodes, TextUtils.join(",", list));
        HomeApplication.sp.put(SharedPreferencesParameter.orderTag, "OrderFragment");
    }

    @Override
    public int setLayout() {
        return R.layout.frag_order;
    }
}
