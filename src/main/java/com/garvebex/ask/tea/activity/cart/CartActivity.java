/*
 * Shows the server's cart as shop groups of tasting items, lets the user tick items, and keeps a
 * running total in the bottom bar. Each resume reloads the list through cartList, which refills
 * datas in place so the adapter built in start keeps seeing the same list, and resets the
 * selection. Ticking a row calls back into showTotal, and the select-all icon calls showTotalAll.
 * The edit menu swaps the money bar for the delete button. Deleting posts the ticked taste ids and
 * reloads on success, while confirming groups the ticked items by shop and hands them to
 * CartSubmitActivity.
 */
package com.garvebex.ask.tea.activity.cart;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dordabex.common.DisplayUtils;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.ViolentClickUtils;
import com.dordabex.customize.dialog.CartDetailDialog;
import com.dordabex.network.entity.CartInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.adapter.cart.CartShopAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;
import com.garvebex.ask.tea.entity.CartDelBean;
import com.garvebex.ask.tea.entity.CartSubmitBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

/**
 * 购物车
 * ClassName CartActivity
 */
public class CartActivity extends BaseTitleActivity {
    RecyclerView rv_data;
    ImageView iv_choose_all;
    LinearLayout ll_money;
    TextView tv_total_amount, tv_total_postage;
    TextView tv_confirm, tv_del,tv_showDetail;
    /**
     * Shared with CartShopAdapter by reference: it is only cleared and refilled, never reassigned,
     * so notifyDataSetChanged reaches the adapter.
     */
    List<CartInfo> datas = new ArrayList<>();
    CartShopAdapter cartAdapter;
    /**
     * Mirrors the select-all icon; set in onClick, set by showTotal when every row is ticked, and
     * cleared after each reload.
     */
    boolean is_choose = false;
    /**
     * In edit mode the money bar is hidden and the delete button shown.
     */
    boolean is_edit = false;
    /**
     * Rows across all shops versus ticked rows; showTotal compares the two to decide the
     * select-all icon.
     */
    int total_count = 0;
    int choosed_count = 0;
    /**
     * Sum of ticked item prices; it feeds only the detail dialog, not the bar.
     */
    double total_original = 0;
    /**
     * Deposit plus postage; item prices are not part of it.
     */
    double total_amount = 0;
    double total_deposit = 0;
    /**
     * Sum over shops of each shop's highest postage among its ticked rows.
     */
    double total_postage = 0;

    @Override
    public int setContainsLayout() {
        return R.layout.act_cart;
    }

    @Override
    public void start() {
        setTitle("购物车");
        // Leaving edit mode runs showTotal so the bar reflects whatever is ticked after any
        // deletions or changes made while editing.
        View.OnClickListener listener = ((View v) -> {
            if (is_edit) {
                is_edit = false;
                ((TextView) v).setText("编辑");
                ll_money.setVisibility(View.VISIBLE);
                tv_del.setVisibility(View.GONE);
                showTotal();
            } else {
                is_edit = true;
                ((TextView) v).setText("完成");
                ll_money.setVisibility(View.INVISIBLE);
                tv_del.setVisibility(View.VISIBLE);
            }
        });
        TextView tv_right_menu = getTvMenu();
        tv_right_menu.setText("编辑");
        tv_right_menu.setOnClickListener(listener);

        rv_data = findViewById(R.id.rv_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_data.setLayoutManager(layoutManager);
        cartAdapter = new CartShopAdapter(this, datas);
        rv_data.setAdapter(cartAdapter);
        // The adapter fires onChoosed when a row's tick changes, so the totals and the select-all
        // icon follow each tap.
        cartAdapter.setClickCallBack(new CartShopAdapter.ItemClickCallBack() {
            @Override
            public void onChoosed() {
                showTotal();
            }

            @Override
            public void onItemClick(int position) {

            }
        });

        ll_money = findViewById(R.id.ll_money);
        iv_choose_all = findViewById(R.id.iv_choose_all);
        tv_total_amount = findViewById(R.id.tv_total_amount);
        tv_total_postage = findViewById(R.id.tv_total_postage);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_del = findViewById(R.id.tv_del);
        tv_showDetail = findViewById(R.id.tv_showDetail);

        // The activity itself handles these clicks in onClick.
        iv_choose_all.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_showDetail.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means returning from the submit screen shows the current cart
        // with nothing ticked.
        cartList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_choose_all:
                if (!is_choose) {
                    is_choose = true;
                    iv_choose_all.setImageResource(R.mipmap.ic_login_select_black);
                    // setChoosed("1") ticks every row in the adapter and "" unticks them;
                    // showTotalAll then recomputes with the same flag.
                    cartAdapter.setChoosed("1");
                    showTotalAll("1");
                } else {
                    is_choose = false;
                    iv_choose_all.setImageResource(R.mipmap.ic_login_not_select);
                    cartAdapter.setChoosed("");
                    showTotalAll("");
                }
                break;
            case R.id.tv_confirm:
                // Debounced so a quick double tap does not open the submit screen twice.
                if (!ViolentClickUtils.isFastDoubleClick(R.id.tv_confirm)) {
                    confirm();
                }
                break;
            case R.id.tv_del:
                if (!ViolentClickUtils.isFastDoubleClick(R.id.tv_del)) {
                    // Collects the taste ids of ticked rows from every shop, as strings, for the
                    // delete request.
                    List<String> tastIds = new ArrayList<>();
                    for (CartInfo info : datas) {
                        for (CartInfo.TasteListBean listBean : info.getTasteList()) {
                            // Only the value "1" counts as ticked; any other value is treated as
                            // unticked.
                            if (listBean.getChoosed().equals("1")) {
                                tastIds.add(listBean.getTasteId() + "");
                            }
                        }
                    }
                    Log.e("tasteIds", tastIds.toString());
                    // With nothing ticked no request is sent; a message asks the user to pick
                    // items.
                    if (tastIds.size() > 0) {
                        delCart(tastIds);
                    } else {
                        showMsg("请选择要删除的试喝商品");
                    }
                }
                break;
            case R.id.tv_showDetail:
                // The dialog gets the price total, that same total again with a minus sign, the
                // deposit total and the postage total, from the values the last total calculation
                // left in the fields.
                CartDetailDialog dialog = new CartDetailDialog(this).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .setPrice("￥" + DisplayUtils.formatMoney(total_original + ""),
                                "-￥" + DisplayUtils.formatMoney(total_original + ""),
                                "￥" + DisplayUtils.formatMoney(total_deposit + ""),
                                "￥" + DisplayUtils.formatMoney(total_postage + ""));
                dialog.show();
                break;
        }
    }

    /**
     * Rebuilds every total from the choosed flags in datas. Deposits and prices are summed per
     * ticked row, but postage counts once per shop as the highest among that shop's ticked rows.
     * Example: shop A ticks rows with postage 8 and 12 and deposits 20 and 30, shop B ticks one
     * with postage 10 and deposit 15; postage is 12+10=22, deposit 65, amount 87.
     */
    private void showTotal() {
        total_count = 0;
        choosed_count = 0;
        total_original = 0;
        total_amount = 0;
        total_deposit = 0;
        total_postage = 0;

        for (CartInfo info : datas) {
            List<CartInfo.TasteListBean> detail = info.getTasteList();
            // Counts every row, ticked or not, for the select-all comparison.
            total_count = total_count + detail.size();
            // Starts at 0 for each shop, so a shop with nothing ticked adds no postage.
            double shop_postage = 0;
            for (CartInfo.TasteListBean bean : detail) {
                CartInfo.TasteListBean.TasteDetailBean detailBean = bean.getTasteDetail();
                if (bean.getChoosed().equals("1")) {
                    double deposit = DisplayUtils.formatDoule(detailBean.getDeposit());
                    double postage = DisplayUtils.formatDoule(detailBean.getPostage());
                    double original = DisplayUtils.formatDoule(detailBean.getPrice());

                    choosed_count++;
                    total_deposit = total_deposit + deposit;
                    total_original = total_original + original;
                    if (shop_postage > postage) {
                        shop_postage = shop_postage;
                    } else {
                        shop_postage = postage;
                    }
                }
            }
            total_postage = total_postage + shop_postage;
            // Recomputed after each shop from the running sums; after the last shop it equals
            // total deposit plus total postage.
            total_amount = total_deposit + total_postage;
        }

        tv_total_amount.setText("￥" + DisplayUtils.formatMoney(total_amount + ""));
        tv_total_postage.setText("￥" + DisplayUtils.formatMoney(total_postage + ""));

        // Also true for an empty cart, where both counts are 0.
        if (total_count == choosed_count) {
            is_choose = true;
            iv_choose_all.setImageResource(R.mipmap.ic_login_select_black);
        } else {
            is_choose = false;
            iv_choose_all.setImageResource(R.mipmap.ic_login_not_select);
        }
    }

    /**
     * Gives the same totals as showTotal as if every row were ticked ("1") or none were (any other
     * flag), without reading each row's choosed value. With "" the totals stay 0 and the bar shows
     * zeros.
     */
    private void showTotalAll(String choosed) {
        total_original = 0;
        total_amount = 0;
        total_deposit = 0;
        total_postage = 0;

        if (choosed.equals("1")) {
            for (CartInfo info : datas) {
                List<CartInfo.TasteListBean> detail = info.getTasteList();
                double shop_postage = 0;
                for (CartInfo.TasteListBean bean : detail) {
                    CartInfo.TasteListBean.TasteDetailBean detailBean = bean.getTasteDetail();
                    double deposit = DisplayUtils.formatDoule(detailBean.getDeposit());
                    double postage = DisplayUtils.formatDoule(detailBean.getPostage());
                    double original = DisplayUtils.formatDoule(detailBean.getPrice());

                    total_deposit = total_deposit + deposit;
                    total_original = total_original + original;
                    if (shop_postage > postage) {
                        shop_postage = shop_postage;
                    } else {
                        shop_postage = postage;
                    }
                }
                total_postage = total_postage + shop_postage;
                total_amount = total_deposit + total_postage;
            }

        }
        tv_total_amount.setText("￥" + DisplayUtils.formatMoney(total_amount + ""));
        tv_total_postage.setText("￥" + DisplayUtils.formatMoney(total_postage + ""));
    }

    /**
     * Groups ticked rows by shop id into CartSubmitBean entries in first-seen order; each ticked
     * row becomes one TasteInfo copied from its detail plus the row's tasteTotal.
     */
    private void confirm() {
        List<CartSubmitBean> shopBeans = new ArrayList<>();
        for (CartInfo info : datas) {
            for (CartInfo.TasteListBean bean : info.getTasteList()) {
                CartInfo.TasteListBean.TasteDetailBean detailBean = bean.getTasteDetail();
                if (bean.getChoosed().equals("1")) {
                    boolean isAdd = false;
                    for (CartSubmitBean submitBean : shopBeans) {
                        // A row joins an existing group for its shop; break stops at the first
                        // match so the row is added only once.
                        if (submitBean.getShopId() == detailBean.getShopId()) {
                            isAdd = true;
                            List<CartSubmitBean.TasteInfo> tasteInfoList = submitBean.getTasteInfoList();
                            CartSubmitBean.TasteInfo tasteInfo = new CartSubmitBean.TasteInfo();
                            tasteInfo.setId(detailBean.getId());
                            tasteInfo.setName(detailBean.getName());
                            tasteInfo.setDesc(detailBean.getDescr());
                            tasteInfo.setCount(detailBean.getCount());
                            tasteInfo.setUnit(detailBean.getUnit());
                            tasteInfo.setTotal(detailBean.getTotal());
                            tasteInfo.setPrice(detailBean.getPrice());
                            tasteInfo.setDeposit(detailBean.getDeposit());
                            tasteInfo.setPostage(detailBean.getPostage());
                            tasteInfo.setPics(detailBean.getPics());
                            tasteInfo.setShopId(detailBean.getShopId());
                            tasteInfo.setShopName(detailBean.getShopName());
                            tasteInfo.setTrademark(detailBean.getTrademark());
                            tasteInfo.setTasteTotal(bean.getTasteTotal());
                            tasteInfoList.add(tasteInfo);
                            submitBean.setTasteInfoList(tasteInfoList);
                            break;
                        }
                    }
                    if (!isAdd) {
                        // No group yet for this shop: start one carrying the enclosing CartInfo's
                        // merchant and this detail's shop fields.
                        CartSubmitBean submitBean = new CartSubmitBean();
                        submitBean.setMerchant(info.getMerchant());
                        submitBean.setShopId(detailBean.getShopId());
                        submitBean.setShopName(detailBean.getShopName());
                        submitBean.setTrademark(detailBean.getTrademark());

                        List<CartSubmitBean.TasteInfo> tasteInfoList = new ArrayList<>();
                        CartSubmitBean.TasteInfo tasteInfo = new CartSubmitBean.TasteInfo();
                        tasteInfo.setId(detailBean.getId());
                        tasteInfo.setName(detailBean.getName());
                        tasteInfo.setDesc(detailBean.getDescr());
                        tasteInfo.setCount(detailBean.getCount());
                        tasteInfo.setUnit(detailBean.getUnit());
                        tasteInfo.setTotal(detailBean.getTotal());
                        tasteInfo.setPrice(detailBean.getPrice());
                        tasteInfo.setDeposit(detailBean.getDeposit());
                        tasteInfo.setPostage(detailBean.getPostage());
                        tasteInfo.setPics(detailBean.getPics());
                        tasteInfo.setShopId(detailBean.getShopId());
                        tasteInfo.setShopName(detailBean.getShopName());
                        tasteInfo.setTrademark(detailBean.getTrademark());
                        tasteInfo.setTasteTotal(bean.getTasteTotal());
                        tasteInfoList.add(tasteInfo);
                        submitBean.setTasteInfoList(tasteInfoList);
                        shopBeans.add(submitBean);
                    }
                }
            }
        }

        // With nothing ticked the submit screen is not opened and a message asks the user to
        // choose items.
        if (shopBeans.size() > 0) {
            Intent intent = new Intent(this, CartSubmitActivity.class);
            // The list is passed as a Serializable extra under the key "submitBeans".
            intent.putExtra("submitBeans", (Serializable) shopBeans);
            startActivity(intent);
        } else {
            showMsg("请先选择试喝商品");
        }

    }

    /**
     * 购物车列表
     */
    public void cartList() {
        // The saved login token, or "" when none is stored, is sent with the request.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        new NetworkSubscribe<ResponseData<List<CartInfo>>>()
                .subscribe(NetworkManager.getInstance().getRetrofitRxJava().cart(token),
                        new ResponseListener<ResponseData<List<CartInfo>>>() {
                            @Override
                            public void Success(ResponseData<List<CartInfo>> data) {
                                List<CartInfo> result = data.getData();
                                // Cleared and refilled rather than replaced so the adapter keeps
                                // its reference to datas.
                                datas.clear();
                                datas.addAll(result);
                                cartAdapter.notifyDataSetChanged();

                                // Rows come fresh from the server, so the bar and the select-all
                                // icon are reset to nothing chosen.
                                is_choose = false;
                                tv_total_amount.setText("￥0");
                                tv_total_postage.setText("￥0");
                                iv_choose_all.setImageResource(R.mipmap.ic_login_not_select);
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
     * 删除购物车商品
     */
    public void delCart(List<String> tastIds) {
        // The body is a CartDelBean with type "0" and the chosen ids, serialized to JSON.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        CartDelBean bean = new CartDelBean();
        bean.setType("0");
        bean.setTasteIds(tastIds);
        String json = new Gson().toJson(bean);
        RequestBody body = RequestBodyUtils.convertMapToBody(json);
        new NetworkSubscribe<ResponseData>()
                .subscribe(NetworkManager.getInstance().getRetrofitRxJava().delCart(token, body),
                        new ResponseListener<ResponseData>() {
                            @Override
                            public void Success(ResponseData data) {
                                showMsg(data.getMsg());
                                // Reloads after success so removed rows disappear and the
                                // selection resets.
                                cartList();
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

}
