/*
 * Shows one shop's published items in a two-column staggered grid with pull-to-refresh and paging,
 * filtered by the shop id and enable value read from the arguments. list() fetches one page chosen
 * by the shared pageNum; page 1 replaces the items and later pages append. A load starts from init
 * when the fragment is already visible, from setUserVisibleHint once the view exists, from refresh
 * or load-more, and from a successful on-shelf or off-shelf call. The edit action copies the
 * item's fields into a CreateTeaBean and opens the editor for a result.
 */
package com.garvebex.ask.tea.fragment.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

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
import com.garvebex.ask.tea.activity.create.CreateTeaActivity;
import com.garvebex.ask.tea.activity.details.TeaFreeDetailsActivity;
import com.garvebex.ask.tea.adapter.shop.ShopTeaAdapter;
import com.garvebex.ask.tea.base.BaseFragment;
import com.garvebex.ask.tea.entity.CreateTeaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 商铺茶叶
 */
public class ShopTeaFragment extends BaseFragment {

    XRecyclerView mRecyclerView;
    ShopTeaAdapter shopTeaAdapter;
    RelativeLayout rl_empty;
    /**
     * The adapter receives this list in init, and list() changes it in place before calling
     * notifyDataSetChanged.
     */
    List<PublishInfo> datas = new ArrayList<>();
    int pageSize = 20;
    /**
     * Page numbers start at 1 and go with each request as strings. After one load-more pageNum is
     * 2, and the grid holds up to 40 items.
     */
    int pageNum = 1;
    /**
     * This becomes true only when a page after the first comes back empty. A load of page 1
     * clears it.
     */
    boolean isLast = false;
    String shopId;//商铺id
    /**
     * Sent as given as the enable filter. When the bundle lacks the key, Bundle.getString gives
     * null and that null is sent.
     */
    String enable;//是否上架

    @Override
    public void init(View mParentView) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            shopId = arguments.getString("shopId");
            enable = arguments.getString("enable");
        }
        rl_empty = mParentView.findViewById(R.id.rl_empty);
        mRecyclerView = mParentView.findViewById(R.id.xrv);
        // Two columns that scroll vertically; each item keeps its own height instead of being
        // aligned into rows.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        shopTeaAdapter = new ShopTeaAdapter(getActivity(), datas);
        mRecyclerView.setAdapter(shopTeaAdapter);

        shopTeaAdapter.setClickCallBack(new ShopTeaAdapter.ItemClickCallBack() {

            @Override
            public void onUpdateClick(int position) {
                // Positions index this list directly, so they depend on the adapter showing the
                // items in the same order.
                PublishInfo publishInfo = datas.get(position);
                CreateTeaBean createTeaBean = new CreateTeaBean();
                // getPics must not return null here, because the ArrayList copy constructor throws
                // on a null collection.
                List<String> pics = new ArrayList<>(publishInfo.getPics());
                // The "add" entry is appended only while there are fewer than 9 pictures, so a
                // full set of 9 gets none. It goes into a copy of the item's pictures, and that
                // copy is then set on the bean.
                if (pics.size() < 9) {
                    pics.add("add");
                }
                createTeaBean.setPics(pics);
                // Only the fields copied here reach the editor; any other field of the item is not
                // carried over.
                createTeaBean.setName(publishInfo.getName());
                createTeaBean.setDescr(publishInfo.getDescr());
                createTeaBean.setPlace(publishInfo.getPlace());
                createTeaBean.setAddr(publishInfo.getAddr());
                createTeaBean.setCount(publishInfo.getCount());
                createTeaBean.setTotal(publishInfo.getTotal());
                createTeaBean.setBuyLimit(publishInfo.getBuyLimit());
                createTeaBean.setPrice(publishInfo.getPrice());
                createTeaBean.setDeposit(publishInfo.getDeposit());
                createTeaBean.setPostage(publishInfo.getPostage());
                createTeaBean.setGoodsTypeId(publishInfo.getGoodsTypeId());
                createTeaBean.setGoodsTypeName(publishInfo.getGoodsTypeName());
                createTeaBean.setBrandId(publishInfo.getBrandId());
                createTeaBean.setBrandName(publishInfo.getBrandName());
                Intent intent = new Intent(getActivity(), CreateTeaActivity.class);
                // "edit" together with the item id tells the editor which item to change. The
                // launch uses request code 100.
                intent.putExtra("type", "edit");
                intent.putExtra("tasteId", publishInfo.getId());
                intent.putExtra("createTeaBean", createTeaBean);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onUpClick(int position) {
                // Only the item id is sent. The Success callback reloads from page 1.
                shopTasteOn(datas.get(position).getId());
            }

            @Override
            public void onDownClick(int position) {
                // Works like the on-shelf action but calls the off-shelf endpoint; it too reloads
                // from page 1 on success.
                shopTasteOff(datas.get(position).getId());
            }

            @Override
            public void onItemClick(int position) {
                // A grid tap opens the detail screen with the item id under "tasteId", the same
                // key the editor receives.
                Intent intent = new Intent(getActivity(), TeaFreeDetailsActivity.class);
                intent.putExtra("tasteId", datas.get(position).getId());
                startActivity(intent);
            }
        });

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Resetting to 1 makes the Success callback clear and replace the grid instead of
                // appending.
                pageNum = 1;
                list();
            }

            @Override
            public void onLoadMore() {
                // Once the end is reached, no request is sent and pageNum stays where it is.
                if (isLast) {
                    showMsg("没有数据了");
                    mRecyclerView.loadMoreComplete();
                    return;
                }
                // Raised before the request. If that page fails, Fail lowers it again, so a retry
                // asks for the same page.
                pageNum++;
                list();
            }
        });
        // A fragment that is already visible when init runs loads here. Otherwise the first load
        // waits for setUserVisibleHint(true), which arrives after the view fields are set.
        if (getUserVisibleHint()) {
            list();
        }
    }

    @Override
    public int setLayout() {
        return R.layout.frag_shop_tea;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every visibility change is written to the log under the tag "tea", at error level.
        Log.e("tea", "isVisibleToUser：" + isVisibleToUser);
        // The first page is told before its view exists and its arguments are read; init loads
        // that page.
        if (isVisibleToUser && mRecyclerView != null) {
            // reload from the first page so the list is replaced, not appended to
            pageNum = 1;
            list();
        }
    }

    /**
     * 店铺发布商品列表
     */
    public void list() {
        // The login token is read from stored preferences on each call.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        NetworkSubscribe<ResponseData<PageDataBean<PublishInfo>>> mSubscription = new NetworkSubscribe<>();
        ResponseListener<ResponseData<PageDataBean<PublishInfo>>> mResponseListener
                = new ResponseListener<ResponseData<PageDataBean<PublishInfo>>>() {
            @Override
            public void Success(ResponseData<PageDataBean<PublishInfo>> data) {
                List<PublishInfo> clist = data.getData().getData();
                // Page 1 clears any earlier end-of-data flag, replaces every item, and shows the
                // empty layout only when the page came back empty.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                    datas.addAll(clist);
                    shopTeaAdapter.notifyDataSetChanged();
                    if (datas.size() > 0) {
                        rl_empty.setVisibility(View.GONE);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A later page with no items sets isLast. Appending it changes nothing, but
                    // the adapter is still notified.
                    if (clist.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                    datas.addAll(clist);
                    shopTeaAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void Fail(ApiException ex) {
                showMsg(ex.getDisplayMessage());
                // Only later pages are rolled back; a failed page 1 leaves the grid as it was.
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
        // 商品类型
        String type = "2";
        // Arguments go to the list endpoint in this order: token, shop id, enable filter, the
        // fixed type, page size, page number.
        mSubscription.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                        .shopPublishList(token, shopId, enable, type, pageSize + "", pageNum + ""),
                mResponseListener);
    }

    /**
     * 商品上架
     */
    private void shopTasteOn(int tasteId) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        NetworkSubscribe<ResponseData> mSubscription = new NetworkSubscribe<>();
        ResponseListener<ResponseData> mResponseListener = new ResponseListener<ResponseData>() {
            @Override
            public void Success(ResponseData data) {
                // After the server accepts the change, the grid reloads from page 1 so it shows
                // the server's current list.
                pageNum = 1;
                list();
            }

            @Override
            public void Fail(ApiException ex) {
                // A failure only shows the server's message; the grid is not reloaded.
                showMsg(ex.getDisplayMessage());
            }

            @Override
            public void Complete() {
            }
        };
        // The int id is sent as a string.
        mSubscription.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                        .shopTasteOn(token, tasteId + ""),
                mResponseListener);
    }

    /**
     * 商品下架
     */
    private void shopTasteOff(int tasteId) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        NetworkSubscribe<ResponseData> mSubscription = new NetworkSubscribe<>();
        ResponseListener<ResponseData> mResponseListener = new ResponseListener<ResponseData>() {
            @Override
            public void Success(ResponseData data) {
                // After the server accepts the change, the grid reloads from page 1 so it shows
                // the server's current list.
                pageNum = 1;
                list();
            }

            @Override
            public void Fail(ApiException ex) {
                // A failure only shows the server's message; the grid is not reloaded.
                showMsg(ex.getDisplayMessage());
            }

            @Override
            public void Complete() {
            }
        };
        mSubscription.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                        .shopTasteOff(token, tasteId + ""),
                mResponseListener);
    }
}
