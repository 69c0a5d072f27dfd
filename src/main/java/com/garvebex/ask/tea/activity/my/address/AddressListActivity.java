/*
 * Shows the signed-in user's shipping addresses in a paged pull-to-refresh list and lets the user
 * pick, add, edit, delete or mark one as default. list() fetches page pageNum of pageSize entries
 * for the stored user id. Page 1 replaces datas; later pages append and set isLast when they come
 * back empty. Every change ends with pageNum reset to 1 and list() called again: after delete or
 * set-default succeeds, or when a screen started with request code 100 returns result code 200.
 * When the "from" extra is "cart", tapping an address returns it to the caller instead of opening
 * the editor.
 */
package com.garvebex.ask.tea.activity.my.address;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.AddressInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.cart.CartSubmitActivity;
import com.garvebex.ask.tea.adapter.my.address.AddressAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class AddressListActivity extends BaseTitleActivity {
    XRecyclerView rv_data;
    LinearLayout ll_empty;
    TextView tv_add;
    AddressAdapter addressAdapter;
    /**
     * Backing list shared with addressAdapter; positions passed to the click callbacks index into
     * it, so it is only changed just before notifyDataSetChanged.
     */
    List<AddressInfo> datas = new ArrayList<>();
    /**
     * pageNum is 1-based and names the page being requested; for example, after one refresh and
     * two load-mores it is 3.
     */
    int pageSize = 20, pageNum = 1;
    /**
     * Set only when a later page returns no rows; it blocks load-more until a refresh resets it.
     */
    boolean isLast = false;
    String from = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rv_data != null) {
            rv_data.destroy();
            rv_data = null;
        }
    }

    @Override
    public int setContainsLayout() {
        return R.layout.act_address_list;
    }

    @Override
    public void start() {
        setTitle("收货地址");
        // Requires the starting intent to carry extras; the value chooses the tap behaviour in
        // onItemClick.
        from = getIntent().getExtras().getString("from");

        tv_add = findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is matched in onActivityResult, which reloads only if the child
                // screen returns 200.
                startActivityForResult(new Intent(AddressListActivity.this, AddressAddActivity.class), 100);
            }
        });

        ll_empty = findViewById(R.id.ll_empty);
        rv_data = findViewById(R.id.rv_data);
        LinearLayoutManager manager = new LinearLayoutManager(AddressListActivity.this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        rv_data.setLayoutManager(manager);
        // 设置刷新样式
        rv_data.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        // 设置加载更多样式
        rv_data.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        addressAdapter = new AddressAdapter(this, datas);
        rv_data.setAdapter(addressAdapter);
        addressAdapter.setClickCallBack(new AddressAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                // In cart mode the tapped AddressInfo goes back under "AddressInfo" with result
                // code 200, and the screen closes.
                if (from.equals("cart")) {
                    Intent intent = new Intent(AddressListActivity.this, CartSubmitActivity.class);
                    intent.putExtra("AddressInfo", datas.get(position));
                    setResult(200, intent);
                    finish();

                } else {
                    // Outside cart mode a tap behaves like editClick.
                    Intent intent = new Intent(AddressListActivity.this, AddressEditActivity.class);
                    intent.putExtra("id", datas.get(position).getId());
                    startActivityForResult(intent, 100);
                }
            }

            @Override
            public void editClick(int position) {
                Intent intent = new Intent(AddressListActivity.this, AddressEditActivity.class);
                intent.putExtra("id", datas.get(position).getId());
                startActivityForResult(intent, 100);
            }

            @Override
            public void delClick(int position) {
                AddressInfo item = datas.get(position);
                del(item.getId());
            }

            @Override
            public void setDefault(int position) {
                AddressInfo item = datas.get(position);
                // isDefault is a string flag where "1" marks the current default, so no request is
                // sent for it.
                if (item.getIsDefault().equals("1")) {
                    showMsg("当前已是默认地址，无需重复设置");
                    return;
                }
                setDefaultAddr(item.getId(), "1");
            }
        });
        rv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1; the success callback then clears datas before
                // adding.
                pageNum = 1;
                list();
            }

            @Override
            public void onLoadMore() {
                // Once the end is known, the footer spinner is stopped without sending a request.
                if (isLast) {
                    showMsg("没有数据了");
                    rv_data.loadMoreComplete();
                } else {
                    // The page number is advanced before the request; Fail rolls it back if the
                    // request fails.
                    pageNum++;
                    list();
                }

            }
        });
        list();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 200) {
            // reload from the first page so the list is replaced, not appended to
            pageNum = 1;
            list();
        }
    }

    public void list() {
        // The user id comes from shared preferences, defaulting to 0. It is sent with page size
        // and page number as strings, e.g. "20" and "2".
        int userId = (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
        NetworkSubscribe<PageDataBean<AddressInfo>> sub = new NetworkSubscribe<>();
        sub.subscribe(NetworkManager.getInstance().getRetrofitRxJava().addrList(userId + "", pageSize + "", pageNum + ""), new ResponseListener() {
            @Override
            public void Success(Object data) {
                ResponseData<PageDataBean<AddressInfo>> result = (ResponseData<PageDataBean<AddressInfo>>) data;
                List<AddressInfo> listInfo = result.getData().getData();

                // Page 1 replaces the list, and isLast is cleared so load-more works again after a
                // refresh.
                if (pageNum == 1) {
                    isLast = false;
                    datas.clear();
                } else {
                    // Only an empty later page marks the end. A short page, say 5 of 20, still
                    // allows one more load-more, which then comes back empty.
                    if (listInfo.size() == 0) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                }
                datas.addAll(listInfo);
                addressAdapter.notifyDataSetChanged();
                // The empty view depends on the total number of rows held, not on the size of the
                // last page.
                if (datas.size() > 0) {
                    ll_empty.setVisibility(View.GONE);
                } else {
                    ll_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
                // a failed later page is asked again on the next load-more
                if (pageNum > 1) {
                    pageNum--;
                    rv_data.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                // pageNum decides which spinner to stop. It must not change between the request
                // and this callback, or the wrong indicator is completed (a failed later page is
                // rolled back and completed in Fail).
                if (pageNum == 1) {
                    rv_data.refreshComplete();
                } else {
                    rv_data.loadMoreComplete();
                }

            }
        });
    }

    private void del(int id) {
        // Delete and set-default authenticate with the stored token, defaulting to "", while
        // list() sends the user id.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        NetworkSubscribe<String> sub = new NetworkSubscribe<>();
        sub.subscribe(NetworkManager.getInstance().getRetrofitRxJava().addrDel(token, id + ""), new ResponseListener() {
            @Override
            public void Success(Object data) {
                ResponseData result = (ResponseData) data;
                showMsg(result.getMsg());
                // Reloading from page 1 drops the deleted row, so later positions still match
                // datas.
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

    private void setDefaultAddr(int id, String isDefault) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // The body carries only the isDefault flag; the address id is passed as a separate
        // argument.
        Map map = new HashMap();
        map.put("isDefault", isDefault);
        RequestBody body = RequestBodyUtils.convertMapToBody(map);
        NetworkSubscribe<String> sub = new NetworkSubscribe<>();
        sub.subscribe(NetworkManager.getInstance().getRetrofitRxJava().setDefaultAddr(token, id + "", body), new ResponseListener() {
            @Override
            public void Success(Object data) {
                ResponseData result = (ResponseData) data;
                showMsg(result.getMsg());
                // A full reload refreshes every row's flag, including the address that was default
                // before.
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
}
