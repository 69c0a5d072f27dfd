/*
 * Shows a vertical list of express companies taken from ExpressCompanyView and hands the tapped
 * one back to the screen that started this one for a result. start() builds the list and wires the
 * adapter's click callback. The callback puts the chosen company's name and code into the result
 * Intent and closes the screen.
 */
package com.garvebex.ask.tea.activity.shop;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dordabex.customize.express.ExpressCompanyBean;
import com.dordabex.customize.express.ExpressCompanyView;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.adapter.shop.ExpressCompanyAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流公司
 */
public class ExpressCompanyActivity extends BaseTitleActivity {

    ExpressCompanyAdapter expressAdapter;
    XRecyclerView mRecyclerView;
    /**
     * The adapter receives this list when it is built, and the click callback indexes the field by
     * position. Both must therefore refer to the same list for a tap to match the row shown.
     */
    List<ExpressCompanyBean> datas = new ArrayList<>();

    @Override
    public void start() {
        setTitle("选择物流公司");

        ExpressCompanyView expressCompanyView = new ExpressCompanyView(this);
        datas = expressCompanyView.getCompanyBeans();

        mRecyclerView = findViewById(R.id.rv_company);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        // Only a fixed list is shown, so pull-to-refresh is turned off.
        mRecyclerView.setPullRefreshEnabled(false);
        expressAdapter = new ExpressCompanyAdapter(ExpressCompanyActivity.this, datas);
        mRecyclerView.setAdapter(expressAdapter);
        expressAdapter.setClickCallBack(new ExpressCompanyAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                ExpressCompanyBean companyBean = datas.get(position);
                Intent intent = new Intent(ExpressCompanyActivity.this, ShippingInformationActivity.class);
                intent.putExtra("expressName", companyBean.getName());
                intent.putExtra("expressCode", companyBean.getCode());
                // RESULT_OK with the extras "expressName" and "expressCode" is exactly what
                // ShippingInformationActivity.onActivityResult checks for under request code 100.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public int setContainsLayout() {
        return R.layout.act_express_company;
    }
}
