/*
 * Shows the user's withdrawal accounts in a swipe list and routes each row either back to the
 * caller or into editing. start() wires the title-bar add button, row taps and a two-item right
 * swipe menu, then calls list() to fill the shared datas list that CashAdapter draws from. The add
 * and edit screens are opened with request code 100, and a result code of 200 makes
 * onActivityResult call list() again. When the extra "from" equals "wallet", a row tap instead
 * returns the chosen AccountInfo with result code 200 and closes this screen.
 */
package com.garvebex.ask.tea.activity.my.cash;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dordabex.common.DisplayUtils;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.AccountInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.my.wallet.WalletExtractActivity;
import com.garvebex.ask.tea.adapter.my.cash.CashAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现账户列表
 */
public class CashActivity extends BaseTitleActivity {

    SwipeRecyclerView srv;//自定义侧滑RecyclerView
    LinearLayout ll_empty;//空数据布局

    CashAdapter cashAdapter;//账户列表适配器
    /**
     * The same list instance is handed to CashAdapter, so list() changes it in place and then
     * notifies the adapter instead of replacing it.
     */
    List<AccountInfo> datas = new ArrayList<AccountInfo>();//账户列表数据

    int pageSize = 20;//页大小
    /**
     * Nothing in this class changes pageNum, so each list() call clears datas and reloads the
     * first pageSize rows.
     */
    int pageNum = 1;//页码

    /**
     * Compared with "wallet" on each row tap to choose between returning the account and opening
     * the editor.
     */
    String from = "";//来源wallet

    @Override
    public int setContainsLayout() {
        return R.layout.act_cash;
    }

    @Override
    public void start() {
        setTitle("提现账户");
        from = getIntent().getExtras().getString("from");
        ImageView ivMenu = getIvMenu();
        ivMenu.setImageResource(R.mipmap.ic_add);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(CashActivity.this, CashAddActivity.class);
                // Request code 100 matches the check in onActivityResult, so a successful add
                // (result 200) triggers a reload.
                startActivityForResult(addIntent, 100);
            }
        });

        ll_empty = findViewById(R.id.ll_empty);

        srv = findViewById(R.id.srv);
        cashAdapter = new CashAdapter(CashActivity.this, datas);
        srv.setLayoutManager(new LinearLayoutManager(CashActivity.this));//设置布局管理器
        srv.setSwipeMenuCreator(swipeMenuCreator);
        srv.setOnItemMenuClickListener(mMenuItemClickListener);
        srv.setAdapter(cashAdapter);
        cashAdapter.setClickCallBack(new CashAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                if (from.equals("wallet")) {
                    Intent intent = new Intent(CashActivity.this, WalletExtractActivity.class);
                    intent.putExtra("AccountInfo", datas.get(position));
                    // Result code 200 with the AccountInfo extra hands the chosen account back to
                    // the screen that started this one; the class named on the Intent does not
                    // change where the result goes.
                    setResult(200, intent);
                    finish();
                } else {
                    // Outside wallet mode a tap opens the editor for that account id, the same
                    // path as the swipe menu's first item.
                    Intent editIntent = new Intent(CashActivity.this, CashEditActivity.class);
                    editIntent.putExtra("id", datas.get(position).getId());
                    startActivityForResult(editIntent, 100);
                }
            }
        });
        list();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add and edit screens finish with result code 200 only after a successful save or
        // delete, so only those outcomes reload; a back press returns a different code and leaves
        // the list as it is.
        if(requestCode==100 && resultCode==200){
            list();
        }
    }

    public void list() {
        // Read as an Integer with default 0, then turned into a string for the request along with
        // pageSize and pageNum.
        Integer userId = (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);//sp获取到的userId是int类型的,不是String类型的
        String strUserId = userId + "";
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().accountList(strUserId, pageSize + "", pageNum + ""), new ResponseListener() {
            @Override
            public void Success(Object o) {
                // The response wraps a page object whose own data is the account list; the cast
                // depends on accountList returning that shape.
                ResponseData<PageDataBean<AccountInfo>> responseData = (ResponseData<PageDataBean<AccountInfo>>) o;
                List<AccountInfo> data = responseData.getData().getData();
                if (pageNum == 1) {
                    datas.clear();
                }
                datas.addAll(data);
                cashAdapter.notifyDataSetChanged();
                // The empty layout shows only when datas is empty after the update, for example
                // when the first page has zero rows.
                if (datas.size() > 0) {
                    ll_empty.setVisibility(View.GONE);
                } else {
                    ll_empty.setVisibility(View.VISIBLE);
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

    /**
     * Deletes by account id, then calls list() so the removed row disappears; an error only shows
     * a message and leaves the list as it is.
     */
    private void del(int id) {
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().accountDel(id+""), new ResponseListener() {
            @Override
            public void Success(Object response) {
                ResponseData responseData = (ResponseData) response;
                // The delete response nests a second ResponseData in its data, and the message
                // shown comes from that inner object.
                ResponseData msg = (ResponseData) responseData.getData();
                showMsg(msg.getMsg());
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

    /**
     * item 左右菜单设置
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Both menu items share a 60dp width, converted to pixels for the current screen
            // density.
            int width = DisplayUtils.dp2px(CashActivity.this, 60);
            // 1. MATCH_PARENT 自己的高度，保持和Item一样高；
            // 2. 指定具体的高，比如80;
            // 3. WRAP_CONTENT，自身高度，不推荐;
            SwipeMenuItem changeItem = new SwipeMenuItem(CashActivity.this)
                    .setBackground(R.color.blue)
                    .setText("编辑")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(changeItem); // 在Item添加一个菜单。

            // Added after the edit item, so delete sits at menu position 1; mMenuItemClickListener
            // relies on this order.
            SwipeMenuItem delItem = new SwipeMenuItem(CashActivity.this)
                    .setBackground(R.color.red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(delItem); // 在Item右侧菜单添加一个菜单。
        }
    };

    /**
     * 菜单点击监听
     */
    private OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
        // Maps a swipe-menu tap to an action by side and index: right position 0 edits and right
        // position 1 deletes; nothing is added to the left menu, so only right-side taps act.
        @Override
        public void onItemClick(SwipeMenuBridge bridge, int adapterPosition) {
            // Closing first slides the row back before the editor opens or the list reloads after
            // a delete.
            bridge.closeMenu();
            int direction = bridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = bridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                if (menuPosition == 0) {
                    Intent editIntent = new Intent(CashActivity.this, CashEditActivity.class);
                    editIntent.putExtra("id", datas.get(adapterPosition).getId());
                    startActivityForResult(editIntent, 100);
                } else if (menuPosition == 1) {
                    del(datas.get(adapterPosition).getId());//删除账户
                }
            }
        }
    };
}
