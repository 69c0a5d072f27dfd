/*
 * Shows a paged vertical feed of published tea items, plus a floating cart button whose badge
 * counts the items in the user's cart. Taps on a row either open its details, send a dislike, open
 * the publisher's shop, add one unit to the cart or start a one-item order, and all but opening
 * details first check the stored login flag. The feed list, pageNum and isLast are shared by the
 * loading listener and the response callbacks. Page 1 replaces the list and later pages append to
 * it. The list reloads on resume and after a dislike is sent. The host must set FragmentCallBack
 * to handle a tap on the user's own shop.
 */
package com.garvebex.ask.tea.fragment.tea;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dordabex.common.DisplayUtils;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.customize.AdsorptionView;
import com.dordabex.customize.dialog.DisLikeReportDialog;
import com.dordabex.customize.dialog.DisLikeTeaDialog;
import com.dordabex.network.entity.CartInfo;
import com.dordabex.network.entity.PublishInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.cart.CartActivity;
import com.garvebex.ask.tea.activity.cart.CartSubmitActivity;
import com.garvebex.ask.tea.activity.details.TeaFreeDetailsActivity;
import com.garvebex.ask.tea.activity.shop.other.OtherShopActivity;
import com.garvebex.ask.tea.adapter.tea.TeaFreeAdapter;
import com.garvebex.ask.tea.base.BaseFragment;
import com.garvebex.ask.tea.entity.CartSubmitBean;
import com.garvebex.ask.tea.entity.DislikeToTasteBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class TeaFreeFragment extends BaseFragment {

    /**
     * Optional host hook. showShop checks it for null, so when it is unset a tap on the user's own
     * shop does nothing.
     */
    private FragmentCallBack fragmentCallBack;

    public void setFragmentCallBack(FragmentCallBack fragmentCallBack) {
        this.fragmentCallBack = fragmentCallBack;
    }

    @Override
    public int setLayout() {
        return R.layout.frag_tea_free;
    }

    /**
     * Every item callback resolves its position with datas.get(position), and the response
     * handlers only clear and refill datas in place, so rows and positions keep pointing at the
     * list the adapter was built with.
     */
    XRecyclerView mRecyclerView;
    TeaFreeAdapter freeAdapter;
    List<PublishInfo> datas = new ArrayList<>();

    /**
     * pageSize is fixed at 20 and pageNum is 1-based; both are sent as strings. isLast is set only
     * by an empty page after the first, and is cleared by page 1 or by any non-empty page.
     */
    int pageSize = 20;
    int pageNum = 1;
    boolean isLast = false;

    FrameLayout fl_cart;
    AdsorptionView ad_view;

    @Override
    public void init(View view) {
        mRecyclerView = view.findViewById(R.id.xrv);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        freeAdapter = new TeaFreeAdapter(getActivity(), datas);
        mRecyclerView.setAdapter(freeAdapter);

        // Every handler below indexes datas by the adapter position, so a position must still be
        // in range when the tap arrives.
        freeAdapter.setClickCallBack(new TeaFreeAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), TeaFreeDetailsActivity.class);
                intent.putExtra("tasteId", datas.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void moreClick(int position) {
                // The login flag defaults to false when it was never stored; the cast assumes the
                // stored value is a Boolean.
                boolean isLogin = (boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);
                if (!isLogin) {
                    goToLogin(getActivity());
                    return;
                }

                // The id is read once here, so the dialog callbacks act on the tapped item even if
                // the list reloads while the dialog is open.
                int tasteId = datas.get(position).getId();
                new DisLikeTeaDialog(getActivity()).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .setDialogClickListener(new DisLikeTeaDialog.OnDialogClickListener() {

                            @Override
                            public void reduceContent() {
                                // Both fixed reasons and the free text from the report dialog go
                                // through setDislike as the reason string, and each one ends in a
                                // feed reload on success.
                                setDislike("减少此内容", tasteId);
                            }

                            @Override
                            public void notlook() {
                                setDislike("不看该作者", tasteId);
                            }

                            @Override
                            public void report() {
                                // Report opens a second dialog, and only the text confirmed there
                                // is sent as the reason.
                                new DisLikeReportDialog(getActivity()).builder()
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(true)
                                        .setDialogClickListener(new DisLikeReportDialog.OnDialogClickListener() {
                                            @Override
                                            public void report(String content) {
                                                setDislike(content, tasteId);
                                            }
                                        }).show();
                            }


                        })
                        .show();
            }

            @Override
            public void showShop(int position) {
                boolean isLogin = (boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);
                if (isLogin) {
                    // The stored user id defaults to 0. When it equals the publisher's id the item
                    // is the user's own and the host handles it through my(); otherwise the
                    // other-shop screen opens for that publisher.
                    int userId = (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
                    PublishInfo info = datas.get(position);
                    int pubUserId = info.getUserId();
                    int shopId = info.getShopId();

                    if (userId == pubUserId) {
                        if (fragmentCallBack != null) {
                            fragmentCallBack.my();
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), OtherShopActivity.class);
                        // Both ids are turned into strings by concatenating them with an empty
                        // string before they are put into the extras.
                        intent.putExtra("shopId", shopId + "");
                        intent.putExtra("userId", pubUserId + "");
                        startActivity(intent);
                    }
                } else {
                    goToLogin(getActivity());
                }
            }

            @Override
            public void onAddClick(int position) {
                boolean isLogin = (boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);
                if (isLogin) {
                    addCart(datas.get(position));
                } else {
                    goToLogin(getActivity());
                }
            }

            @Override
            public void onTryClick(int position) {
                boolean isLogin = (boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);
                if (isLogin) {
                    confirm(datas.get(position));
                } else {
                    goToLogin(getActivity());
                }
            }

        });

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh resets to page 1, so the success handler clears the list
                // instead of appending to it.
                pageNum = 1;
                getList();
            }

            @Override
            public void onLoadMore() {
                // Once an empty page has been seen, load-more stops its spinner without a request
                // and leaves pageNum unchanged.
                if (isLast) {
                    showMsg("没有数据了");
                    mRecyclerView.loadMoreComplete();
                    return;
                }

                // The page is advanced before the request. Fail steps it back, so a failed page is
                // asked for again on the next load-more.
                pageNum++;
                getList();
            }
        });

        fl_cart = view.findViewById(R.id.fl_cart);
        // The floating cart view is built in code and placed inside fl_cart. Its click opens the
        // cart screen only for a logged-in user, and cartList later sets its badge.
        ad_view = new AdsorptionView(getActivity());
        ad_view.setViewClickListener(new AdsorptionView.ViewClickListener() {
            @Override
            public void onClick() {
                //购物车
                boolean isLogin = (boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), CartActivity.class);
                    startActivity(intent);
                } else {
                    goToLogin(getActivity());
                }
            }
        });
        fl_cart.addView(ad_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The feed and the cart badge are reloaded every time the fragment resumes. This picks up
        // changes made in the detail, cart or login screens.
        // reload from the first page so the list is replaced, not appended to
        pageNum = 1;
        getList();

        // The badge is fetched only when logged in. For a logged-out user it keeps whatever state
        // it had before.
        boolean isLogin = (boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);
        if (isLogin) {
            cartList();
        }
    }

    /**
     * Checks stock and the buy limit, then wraps the item in one shop bean holding a one-item
     * taste list and hands that list to the order screen. For example, a stock that converts to 0
     * shows the stock message and returns before any bean is built.
     */
    private void confirm(PublishInfo info) {
        //提交订单
        int total = DisplayUtils.formatInt(info.getTotal());
        if (total <= 0) {
            showMsg("库存不足");
            return;
        }

        int buyLimit = DisplayUtils.formatInt(info.getBuyLimit());
        // A limit below 1 blocks the order. With a limit of 0 the message states the item is
        // limited to 0 pieces.
        if (buyLimit < 1) {
            showMsg("商品限购" + buyLimit + "件");
            return;
        }

        List<CartSubmitBean> submitBeans = new ArrayList<>();
        //商户列表
        CartSubmitBean submitBean = new CartSubmitBean();
        submitBean.setMerchant(info.getUserId());//商户id
        submitBean.setShopId(info.getShopId());//商户店铺id
        submitBean.setShopName(info.getShopName());//店铺名称
        submitBean.setTrademark(info.getTrademark());//店铺商标

        //商品列表
        List<CartSubmitBean.TasteInfo> tasteList = new ArrayList<>();
        // The per-item fields are copied from the feed item as they are, including its count,
        // stock, price, deposit and postage.
        CartSubmitBean.TasteInfo tasteInfo = new CartSubmitBean.TasteInfo();
        tasteInfo.setId(info.getId());//商品id
        tasteInfo.setName(info.getName());//名称
        tasteInfo.setDesc(info.getDescr());//商品描述
        tasteInfo.setCount(info.getCount());//商品数量
        tasteInfo.setUnit(info.getUnit());//商品单位
        tasteInfo.setTotal(info.getTotal());//库存
        tasteInfo.setPrice(info.getPrice());//商品金额
        tasteInfo.setDeposit(info.getDeposit());//保证金
        tasteInfo.setPostage(info.getPostage());//需要邮费
        tasteInfo.setPics(info.getPics());//商品图片
        tasteInfo.setShopId(info.getShopId());
        tasteInfo.setShopName(info.getShopName());
        tasteInfo.setTrademark(info.getTrademark());
        tasteList.add(tasteInfo);
        submitBean.setTasteInfoList(tasteList);

        submitBeans.add(submitBean);


        //跳转到提交订单界面
        if (submitBeans.size() > 0) {
            Intent intent = new Intent(getActivity(), CartSubmitActivity.class);
            // The cast picks the Serializable overload of putExtra, so writing the extra needs
            // every bean in the list to be serializable.
            intent.putExtra("submitBeans", (Serializable) submitBeans);
            startActivity(intent);
        } else {
            showMsg("请先选择试喝商品");
        }
    }

    /**
     * Both endpoints feed the same paging handlers. The logged-in variant also sends the token and
     * the user id.
     */
    private void getList() {
        boolean isLogin = (boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);
        if (isLogin) {
            list2();
        } else {
            list1();
        }
    }

    /**
     * The anonymous feed request. The two fixed arguments, the page size and the page number are
     * all sent as strings.
     */
    public void list1() {
        NetworkSubscribe<Object> subscribe = new NetworkSubscribe();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().publishList1("1", "2", pageSize + "", pageNum + ""), new ResponseListener<ResponseData<PageDataBean<List<PublishInfo>>>>() {
            @Override
            public void Success(ResponseData<PageDataBean<List<PublishInfo>>> data) {
                PageDataBean<List<PublishInfo>> listPageDataBean = data.getData();
                List<PublishInfo> res = listPageDataBean.getData();

                // Page 1 replaces the list and clears the end mark; later pages append to it. An
                // empty later page marks the end, and a non-empty one clears the mark.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                } else {
                    if (res.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                }

                datas.addAll(res);
                freeAdapter.notifyDataSetChanged();
            }

            @Override
            public void Fail(ApiException exception) {
                showMsg(exception.getDisplayMessage());
                // Only a later page rolls back. For example, a failure on page 3 sets pageNum back
                // to 2, so the next load-more asks for page 3 again.
                if (pageNum > 1) {
                    pageNum--;
                    mRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                // pageNum decides which indicator to stop. Page 1 comes from a pull-to-refresh, from
                // onResume or from a failed load-more stopped in Fail, and any higher page comes
                // from load-more.
                if (pageNum == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * The token and user id come from the preferences with their defaults, and the user id is
     * turned into a string.
     */
    public void list2() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String myUserId = (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0) + "";

        NetworkSubscribe<Object> subscribe = new NetworkSubscribe();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().publishList2(token, myUserId, "1", "2", pageSize + "", pageNum + ""), new ResponseListener<ResponseData<PageDataBean<List<PublishInfo>>>>() {
            @Override
            public void Success(ResponseData<PageDataBean<List<PublishInfo>>> data) {
                PageDataBean<List<PublishInfo>> listPageDataBean = data.getData();
                List<PublishInfo> res = listPageDataBean.getData();

                // The same paging rules as list1: page 1 replaces the list and resets the end
                // mark, and an empty later page sets it.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                } else {
                    if (res.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                }

                datas.addAll(res);
                freeAdapter.notifyDataSetChanged();
            }

            @Override
            public void Fail(ApiException exception) {
                showMsg(exception.getDisplayMessage());
                // This rollback matches list1, so either endpoint retries the same page after a
                // failed load-more.
                if (pageNum > 1) {
                    pageNum--;
                    mRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                // pageNum picks which indicator to stop, in the same way as in list1.
                if (pageNum == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Counts every taste entry across all shop entries in the cart. For example, two shops holding
     * 2 and 3 items show a badge of "5".
     */
    public void cartList() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        NetworkSubscribe<Object> subscribe = new NetworkSubscribe();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().cart(token), new ResponseListener<ResponseData<List<CartInfo>>>() {
            @Override
            public void Success(ResponseData<List<CartInfo>> data) {
                // This local datas hides the feed field, so inside this callback it refers to the
                // cart entries, not the feed.
                List<CartInfo> datas = data.getData();
                int cartCount = 0;
                for (CartInfo info : datas) {
                    cartCount += info.getTasteList().size();
                }

                // A total of zero, including an empty cart list, hides the badge instead of
                // showing "0".
                if (cartCount > 0) {
                    ad_view.setCartCount(View.VISIBLE, cartCount + "");
                } else {
                    ad_view.setCartCount(View.GONE, "count");
                }
            }

            @Override
            public void Fail(ApiException exception) {
                showMsg(exception.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

    /**
     * Runs the same stock and buy-limit checks as confirm, then posts the item id with a quantity.
     * On success it shows the server's returned text and refreshes the badge.
     */
    public void addCart(PublishInfo info) {
        //添加购物车
        int total = DisplayUtils.formatInt(info.getTotal());
        if (total <= 0) {
            showMsg("库存不足");
            return;
        }

        int buyLimit = DisplayUtils.formatInt(info.getBuyLimit());
        if (buyLimit < 1) {
            showMsg("商品限购" + buyLimit + "件");
            return;
        }

        int tasteId = info.getId();
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        Map<String, String> map = new HashMap<>();
        map.put("tasteId", tasteId + "");
        // Each tap asks for exactly one unit. Adding more means tapping again, and each tap is a
        // separate request.
        map.put("tasteTotal", 1 + "");
        RequestBody body = RequestBodyUtils.convertMapToBody(map);

        NetworkSubscribe<Object> subscribe = new NetworkSubscribe();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().addCart(token, body), new ResponseListener<ResponseData<String>>() {
            @Override
            public void Success(ResponseData<String> data) {
                String res = data.getData();
                showMsg(res);
                // The badge is refetched only after a successful add, so a failed add leaves the
                // count unchanged.
                cartList();
            }

            @Override
            public void Fail(ApiException exception) {
                showMsg(exception.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

    /**
     * Builds a DislikeToTasteBean from an empty first field, the reason and the item id,
     * serialises it to JSON with Gson and posts it with the token. Success reloads the feed from
     * page 1; failure shows a generic message and leaves the list unchanged.
     */
    public void setDislike(String disLikeContent, int refId) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        DislikeToTasteBean dislikeToTasteBean = new DislikeToTasteBean("", disLikeContent, refId);
        String dislike = new Gson().toJson(dislikeToTasteBean);
        RequestBody body = RequestBodyUtils.convertMapToBody(dislike);

        NetworkSubscribe<Object> subscribe = new NetworkSubscribe();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().tasteDislike(token, body), new ResponseListener<ResponseData<String>>() {
            @Override
            public void Success(ResponseData<String> data) {
                showMsg("收到反馈，已为您优化推荐结果");
                pageNum = 1;
                // The reload goes through getList, so the endpoint is again chosen by the login
                // state at that moment.
                getList();
            }

            @Override
            public void Fail(ApiException exception) {
                showMsg("服务开了小差，请稍后再试");
            }

            @Override
            public void Complete() {

            }
        });
    }

    /**
     * The host implements my() to handle a tap on a row published by the current user.
     */
    public interface FragmentCallBack {
        void my();
    }

}
