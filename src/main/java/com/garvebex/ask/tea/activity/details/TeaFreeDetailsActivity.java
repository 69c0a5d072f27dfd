/*
 * Shows one tea-tasting listing, picked by the "tasteId" int extra. init binds the views and then
 * starts two independent requests: getDetails for the listing itself and getList for its paged
 * evaluations. When the details arrive, showDetails fills the header and builds the image banner.
 * It also stores the publisher's id, shop name and trademark, which the chat and profile clicks
 * rely on; until then, clicks that need publishInfo return early. The evaluations fill a
 * two-column staggered grid backed by the shared datas list, paged through pageNum and isLast, and
 * reloaded from page one on refresh and after a like. Profile, chat, cart, purchase, like and
 * empty-view actions check a stored login flag and otherwise call goToLogin.
 */
package com.garvebex.ask.tea.activity.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.donkingliang.imageselector.ShowPicActivity;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dordabex.common.DisplayUtils;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.ViolentClickUtils;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.network.entity.ProductevalInfo;
import com.dordabex.network.entity.PublishInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.BannerInfo;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.HomeActivity;
import com.garvebex.ask.tea.activity.cart.CartSubmitActivity;
import com.garvebex.ask.tea.activity.create.CreateTasteActivity;
import com.garvebex.ask.tea.activity.my.company.AgreementActivity;
import com.garvebex.ask.tea.activity.shop.other.OtherShopActivity;
import com.garvebex.ask.tea.adapter.details.TeaFreeDetailsAdapter;
import com.garvebex.ask.tea.base.BaseActivity;
import com.garvebex.ask.tea.entity.CartSubmitBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Registers itself as the click listener for the header views and the empty-view text, so each of
 * those clicks reaches onClick below.
 */
public class TeaFreeDetailsActivity extends BaseActivity {


    ImageView iv_back;
    RelativeLayout rl_info;
    CircleImageView civ_head;
    TextView tv_name;
    TextView tv_addr;
    TextView tv_content;
    LinearLayout ll_send_message;
    LinearLayout ll_rule;
    LinearLayout ll_goodsTypeName;
    TextView tv_goodsTypeName;
    LinearLayout ll_place;
    TextView tv_place;
    TextView tv_money;
    TextView tv_count;
    TextView tv_wank_drink;
    TextView tv_drink;

    RelativeLayout rl_empty;
    TextView tv_empty;
    XRecyclerView rv_data;

    /**
     * This is the same list instance the adapter was built with. The list callbacks change it in
     * place and then call notifyDataSetChanged, so it must not be reassigned or the grid would
     * stop tracking it.
     */
    List<ProductevalInfo> datas = new ArrayList<>();
    TeaFreeDetailsAdapter freeDetailsAdapter;
    /**
     * Fixed at 20 items per request, sent as a string with every list call.
     */
    int pageSize = 20;
    /**
     * 1-based. It goes up on load-more, back down when a later page fails, and returns to 1 on
     * refresh or after a like.
     */
    int pageNum = 1;
    boolean isLast = false;

    /**
     * Read from the launching intent in init and sent as a string to both the details request and
     * the list requests.
     */
    int tasteId;


    @Override
    public int setLayout() {
        return R.layout.act_tea_free_details;
    }

    @Override
    public void init() {
        iv_back = findViewById(R.id.iv_back);
        rl_info = findViewById(R.id.rl_info);
        civ_head = findViewById(R.id.civ_head);
        tv_name = findViewById(R.id.tv_name);
        tv_addr = findViewById(R.id.tv_addr);
        tv_content = findViewById(R.id.tv_content);
        ll_send_message = findViewById(R.id.ll_send_message);
        ll_rule = findViewById(R.id.ll_rule);
        ll_goodsTypeName = findViewById(R.id.ll_goodsTypeName);
        tv_goodsTypeName = findViewById(R.id.tv_goodsTypeName);
        ll_place = findViewById(R.id.ll_place);
        tv_place = findViewById(R.id.tv_place);
        tv_money = findViewById(R.id.tv_money);
        tv_count = findViewById(R.id.tv_count);
        tv_wank_drink = findViewById(R.id.tv_wank_drink);
        tv_drink = findViewById(R.id.tv_drink);

        iv_back.setOnClickListener(this);
        rl_info.setOnClickListener(this);
        ll_send_message.setOnClickListener(this);
        ll_rule.setOnClickListener(this);
        tv_wank_drink.setOnClickListener(this);
        tv_drink.setOnClickListener(this);


        rl_empty = findViewById(R.id.rl_empty);
        tv_empty = findViewById(R.id.tv_empty);
        tv_empty.setOnClickListener(this);
        rv_data = findViewById(R.id.rv_data);

        // Two vertical columns; staggered, so evaluation cards of different heights pack without
        // being forced into equal rows.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // 设置RecyclerView 布局
        rv_data.setLayoutManager(staggeredGridLayoutManager);
        // 设置刷新样式
        rv_data.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        rv_data.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        // 设置适配器
        freeDetailsAdapter = new TeaFreeDetailsAdapter(this, datas);
        rv_data.setAdapter(freeDetailsAdapter);

        // Item clicks open TeaCommentActivity with that evaluation's id. Like clicks need login
        // and pass through ViolentClickUtils keyed on R.id.ll_praise, so a rapid second tap sends
        // no second like request.
        freeDetailsAdapter.setClickCallBack(new TeaFreeDetailsAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(TeaFreeDetailsActivity.this, TeaCommentActivity.class);
                intent.putExtra("productEvalId", datas.get(position).getId());
                TeaFreeDetailsActivity.this.startActivity(intent);
            }

            @Override
            public void praiseClick(int position) {
                if ((Boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false)) {//已登录
                    if (!ViolentClickUtils.isFastDoubleClick(R.id.ll_praise)) {
                        setPraise(datas.get(position).getId());
                    }
                } else {
                    goToLogin(TeaFreeDetailsActivity.this);
                }
            }
        });
        // 刷新或加载listener
        rv_data.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Refresh always restarts from page 1, whose Success clears datas and resets
                // isLast.
                pageNum = 1;
                getList();
            }

            @Override
            public void onLoadMore() {
                // isLast is set by an empty later page and cleared by page 1.
                if (isLast) {
                    showMsg("没有数据了");
                    rv_data.loadMoreComplete();
                } else {
                    // The page number is advanced before the request so the list callbacks see the
                    // page that was asked for; a failed request steps it back.
                    pageNum++;
                    getList();
                }
            }
        });
        // getInt yields 0 when the "tasteId" extra is absent. Both requests start here and may
        // finish in either order, because the list does not depend on the details.
        Bundle bundle = getIntent().getExtras();
        tasteId = bundle.getInt("tasteId");
        getDetails();
        getList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the chat target fields that showDetails and getReceiveImId fill.
        targetId = null;
        targetName = null;
        targetPhoto = null;
    }

    /**
     * Looked up and configured once, in initBanner, after the details have arrived.
     */
    XBanner xbanner;
    private void initBanner() {
        xbanner = findViewById(R.id.xbanner);

        // Starts as a square whose height equals the screen width, until the first decoded image
        // replaces that height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenWidth(this));
        xbanner.setLayoutParams(params);

        pics = new ArrayList<>();
        List<String> urls = publishInfo.getPics();
        // Each URL is loaded twice: once here as a raw bitmap only to measure its aspect ratio,
        // and once by loadBanner below for display. pics is filled synchronously in URL order, so
        // banner positions match the order of publishInfo.getPics().
        for (String url : urls) {
            Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            Log.e("Glide加载图片", "图片原宽高：" + width + "---" + height);
                            // Example: on a screen 1080 pixels wide, an 800x600 image gives a
                            // ratio of 1.333 and a picHeight of 810. Because bannerHeight starts
                            // at 0, the first decoded image always applies, so this one would
                            // shrink the initial 1080 square to 810.
                            double ratio = width * 1.0 / height * 1.0;
                            Log.e("Glide加载图片", "图片宽比例：" + ratio);
                            int picHeight = (int) (DisplayUtils.getScreenWidth(TeaFreeDetailsActivity.this) / ratio);
                            // The banner height only ever grows: each decoded image can raise
                            // bannerHeight but never lower it, so the banner ends at the tallest
                            // image's height whatever order the loads finish in.
                            if (bannerHeight <= picHeight) {
                                bannerHeight = picHeight;
                                Log.e("Glide加载图片", "图片宽度：" + DisplayUtils.getScreenWidth(TeaFreeDetailsActivity.this) + "，图片高度：" + bannerHeight);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
                                xbanner.setLayoutParams(params);
                            }
                        }
                    });
            pics.add(new BannerInfo(url));
        }
        //设置XBanner是否是自动轮播
        xbanner.setAutoPlayAble(true);
        xbanner.setBannerData(pics);
        xbanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                //点击事件
                Intent intent = new Intent(TeaFreeDetailsActivity.this, ShowPicActivity.class);
                // Looks up the tapped image's URL in pics by banner position and hands it to the
                // full-screen viewer.
                intent.putExtra("pic", pics.get(position).getImageUrl());
                startActivity(intent);
            }
        });
        xbanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                String url = pics.get(position).getImageUrl();
                // Shows the preload mipmap both while the image loads and if it fails.
                Glide.with(TeaFreeDetailsActivity.this).load(url).placeholder(R.mipmap.preload).error(R.mipmap.preload).into((ImageView) view);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Read on each click from shared preferences, defaulting to false when nothing is stored.
        boolean isLogin = (boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_info:
                if (isLogin) {
                    if (publishInfo == null) {
                        return;
                    }
                    // If the stored userId equals the publisher's userId, the user goes to
                    // HomeActivity with "jump" set to "my". Anyone else goes to OtherShopActivity,
                    // with the shop and user ids sent as strings. A missing stored userId defaults
                    // to 0.
                    int userId = (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
                    int eventUserId = publishInfo.getUserId();
                    int eventShopId = publishInfo.getShopId();
                    if (userId == eventUserId) {
                        Intent intent = new Intent(TeaFreeDetailsActivity.this, HomeActivity.class);
                        intent.putExtra("jump", "my");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TeaFreeDetailsActivity.this, OtherShopActivity.class);
                        intent.putExtra("shopId", eventShopId + "");
                        intent.putExtra("userId", eventUserId + "");
                        startActivity(intent);
                    }
                } else {
                    goToLogin(TeaFreeDetailsActivity.this);
                }
                break;
            case R.id.ll_send_message:
                if (isLogin) {
                    // Asks for the chat id of receiveImId, which showDetails sets; before the
                    // details arrive it is still the int default 0.
                    getReceiveImId();
                } else {
                    goToLogin(TeaFreeDetailsActivity.this);
                }
                break;
            case R.id.ll_rule:
                // Opens AgreementActivity with the int extra "type" set to 3; this needs no login.
                Intent intent = new Intent(this, AgreementActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.tv_wank_drink:
                if (isLogin) {
                    if (publishInfo == null) {
                        return;
                    }
                // Sends one unit of this listing to the server-side cart.
                addCart(publishInfo);
                } else {
                    goToLogin(TeaFreeDetailsActivity.this);
                }
                break;
            case R.id.tv_drink:
                if (isLogin) {
                    if (publishInfo == null) {
                        return;
                    }
                    // Goes straight to checkout with this listing alone, without going through the
                    // cart.
                    confirm(publishInfo);
                } else {
                    goToLogin(TeaFreeDetailsActivity.this);
                }
                break;
            case R.id.tv_empty:
                if (isLogin) {
                    // Tapping the empty-view text fetches the user's own listings rather than
                    // reloading this list.
                    tasteOrderList();
                } else {
                    goToLogin(TeaFreeDetailsActivity.this);
                }
                break;

        }

    }

    /**
     * Null until getDetails succeeds; the click cases that read it return early while it is null.
     */
    PublishInfo publishInfo;
    List<BannerInfo> pics;
    /**
     * Tallest banner height so far, in pixels; 0 means no image has decoded yet.
     */
    int bannerHeight = 0;

    private void showDetails() {
        // The publisher's userId also serves as the chat receiver. The shop name and trademark
        // become the conversation's title and avatar.
        receiveImId = publishInfo.getUserId();
        targetName = publishInfo.getShopName();
        targetPhoto = publishInfo.getTrademark();
        initBanner();
        // Decodes the shop logo at 100x100 for the round head view.
        Glide.with(this).load(publishInfo.getTrademark()).placeholder(R.mipmap.preload).error(R.mipmap.preload).override(100, 100).into(civ_head);
        tv_name.setText(publishInfo.getShopName());
        tv_addr.setText(publishInfo.getAddr());
        tv_content.setText(publishInfo.getDescr());
        tv_goodsTypeName.setText(publishInfo.getGoodsTypeName());
        tv_place.setText(publishInfo.getPlace());
        tv_money.setText(publishInfo.getPrice());
        // The count is shown with "g" appended, so a count of 5 displays as "5g".
        tv_count.setText(publishInfo.getCount() + "g");
    }


    private void confirm(PublishInfo bean) {
        // Stock and purchase limit both pass through DisplayUtils.formatInt. A stock of 0 or less,
        // or a limit under 1, stops here with a message before anything is built.
        int total = DisplayUtils.formatInt(bean.getTotal());//商品库存
        if (total <= 0) {
            showMsg("库存不足");
            return;
        }
        int buyLimit = DisplayUtils.formatInt(bean.getBuyLimit());
        if (buyLimit < 1) {
            showMsg("商品限购" + buyLimit + "件");
            return;
        }
        // Builds one shop bean holding one taste item, copied field by field from the listing: its
        // merchant, shop, price, deposit, postage and pictures.
        List<CartSubmitBean> submitBeans = new ArrayList<>();
        CartSubmitBean submitBean = new CartSubmitBean();
        submitBean.setMerchant(bean.getUserId());
        submitBean.setShopId(bean.getShopId());
        submitBean.setShopName(bean.getShopName());
        submitBean.setTrademark(bean.getTrademark());
        List<CartSubmitBean.TasteInfo> tasteInfos = new ArrayList<>();
        CartSubmitBean.TasteInfo tasteInfo = new CartSubmitBean.TasteInfo();
        tasteInfo.setId(bean.getId());
        tasteInfo.setName(bean.getName());
        tasteInfo.setDesc(bean.getDescr());
        tasteInfo.setCount(bean.getCount());
        tasteInfo.setUnit(bean.getUnit());
        tasteInfo.setTotal(bean.getTotal());
        tasteInfo.setPrice(bean.getPrice());
        tasteInfo.setDeposit(bean.getDeposit());
        tasteInfo.setPostage(bean.getPostage());
        tasteInfo.setPics(bean.getPics());
        tasteInfo.setShopId(bean.getShopId());
        tasteInfo.setShopName(bean.getShopName());
        tasteInfo.setTrademark(bean.getTrademark());
        tasteInfos.add(tasteInfo);
        submitBean.setTasteInfoList(tasteInfos);
        submitBeans.add(submitBean);
        if (submitBeans.size() > 0) {
            Intent intent = new Intent(TeaFreeDetailsActivity.this, CartSubmitActivity.class);
            // The ArrayList is Serializable, so the whole list travels as one intent extra; the
            // beans inside must be serializable too, or writing the extra fails.
            intent.putExtra("submitBeans", (Serializable) submitBeans);
            startActivity(intent);
        } else {
            showMsg("请先选择试喝商品");
        }
    }

    private void getDetails() {
        // On success the data goes straight to showDetails, which reads it at once. On failure
        // only a message is shown and publishInfo stays null, so the dependent clicks remain
        // inert.
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().publishDetails(tasteId + ""), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData<PublishInfo> response = (ResponseData<PublishInfo>) o;
                publishInfo = response.getData();
                showDetails();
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

    private void getList() {
        // Logged-in users go through list2, which also sends the stored token; guests go through
        // list1. Both share the paging fields and the view handling.
        boolean isLogin = (boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);
        if (isLogin) {
            list2();
        } else {
            list1();
        }
    }

    public void list1() {
        // Sends tasteId, a fixed "1", pageSize and pageNum, all as strings.
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().productevalToTasteList1(tasteId + "", "1", pageSize + "", pageNum + ""), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData<PageDataBean<ProductevalInfo>> responseData = (ResponseData<PageDataBean<ProductevalInfo>>) o;
                List<ProductevalInfo> listDatas = responseData.getData().getData();
                // Page 1 replaces the list and chooses between the grid and the empty view. A
                // later page is appended and sets isLast only if it came back empty: for example,
                // an empty page 3 stops further load-more until a refresh.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                    datas.addAll(listDatas);
                    freeDetailsAdapter.notifyDataSetChanged();
                    if (datas.size() > 0) {
                        rl_empty.setVisibility(View.GONE);
                        rv_data.setVisibility(View.VISIBLE);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                        rv_data.setVisibility(View.GONE);
                    }
                } else {
                    if (listDatas.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                    datas.addAll(listDatas);
                    freeDetailsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
                // Example: a failed load of page 3 sets pageNum back to 2, so the next load-more
                // asks for page 3 again. A failed page 1 leaves pageNum at 1 and lets Complete
                // stop the refresh spinner.
                if (pageNum > 1) {
                    pageNum--;
                    rv_data.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                // The spinner to stop is picked by pageNum, which must still match the request
                // that just finished; a failed later page was stepped back and stopped in Fail.
                if (pageNum == 1) {
                    rv_data.refreshComplete();
                } else {
                    rv_data.loadMoreComplete();
                }
            }
        });
    }

    public void list2() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // Same request as list1, with the stored token first; a missing token is sent as an empty
        // string.
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().productevalToTasteList2(token, tasteId + "", "1", pageSize + "", pageNum + ""), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData<PageDataBean<ProductevalInfo>> responseData = (ResponseData<PageDataBean<ProductevalInfo>>) o;
                List<ProductevalInfo> listDatas = responseData.getData().getData();
                // The page handling is identical to list1, so a change to one must be repeated in
                // the other.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                    datas.addAll(listDatas);
                    freeDetailsAdapter.notifyDataSetChanged();
                    if (datas.size() > 0) {
                        rl_empty.setVisibility(View.GONE);
                        rv_data.setVisibility(View.VISIBLE);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                        rv_data.setVisibility(View.GONE);
                    }
                } else {
                    if (listDatas.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                    datas.addAll(listDatas);
                    freeDetailsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
                if (pageNum > 1) {
                    pageNum--;
                    rv_data.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                // Chooses which spinner to stop the same way as list1's Complete.
                if (pageNum == 1) {
                    rv_data.refreshComplete();
                } else {
                    rv_data.loadMoreComplete();
                }
            }
        });
    }

    private void setPraise(int id) {
        // Sends the evaluation id with the stored token, then shows the server's msg as is.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().productevalLike(token, id + ""), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData<String> responseData = (ResponseData<String>) o;
                showMsg(responseData.getMsg());
                // Reload from the first page so the updated like state replaces the list.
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

    //**************************************************************************************************
    //************************************************存入购物车**********************************************
    //**************************************************************************************************
    public void addCart(PublishInfo bean) {
        // The same stock and limit gate as confirm, applied before any request is sent.
        int total = DisplayUtils.formatInt(bean.getTotal());//商品库存
        if (total <= 0) {
            showMsg("库存不足");
            return;
        }
        int buyLimit = DisplayUtils.formatInt(bean.getBuyLimit());
        if (buyLimit < 1) {
            showMsg("商品限购" + buyLimit + "件");
            return;
        }
        int id = bean.getId();
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map<String, String> map = new HashMap<>();
        // The body carries the listing's id as tasteId and a fixed tasteTotal of "1", so each tap
        // sends a quantity of one.
        map.put("tasteId", id + "");
        map.put("tasteTotal", "1");
        RequestBody requestBody = RequestBodyUtils.convertMapToBody(map);
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().addCart(token, requestBody), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData<String> responseData = (ResponseData<String>) o;
                // Shows the response's data string, unlike setPraise, which shows its msg.
                showMsg(responseData.getData());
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
     * receiveImId is the publisher's userId, set by showDetails; targetId is the chat id the
     * server returns for it.
     */
    int receiveImId;
    String targetId, targetName, targetPhoto;
    private void getReceiveImId() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // On success, opens the conversation through HomeApplication.imToConversation using
        // targetName and targetPhoto from showDetails. A failure shows nothing and opens no
        // conversation.
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().imId(token, receiveImId + ""), new ResponseListener() {
            @Override
            public void Success(Object object) {
                ResponseData<String> response = (ResponseData<String>) object;
                //去IM聊天
                targetId = response.getData();
                HomeApplication.imToConversation(TeaFreeDetailsActivity.this, targetId, targetName, targetPhoto);
            }

            @Override
            public void Fail(ApiException e) {

            }

            @Override
            public void Complete() {

            }
        });
    }

    public void tasteOrderList() {
        // Fetches the logged-in user's own listings using the stored userId and token, plus the
        // fixed values "4", "1000" and "1", all sent as strings.
        int userId = (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().tasteOrderList(token, userId + "", "4", "1000", "1"), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ResponseData<PageDataBean<PublishInfo>> responseData = (ResponseData<PageDataBean<PublishInfo>>) o;
                // This local datas hides the field of the same name, so the evaluation list and
                // its adapter are left untouched.
                List<PublishInfo> datas = responseData.getData().getData();
                if (datas.size() > 0) {
                    Intent intent = new Intent(TeaFreeDetailsActivity.this, CreateTasteActivity.class);
                    // A non-empty result goes to CreateTasteActivity as a Serializable list; an
                    // empty one only shows a message.
                    intent.putExtra("publishInfoList", (Serializable) datas);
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


}
