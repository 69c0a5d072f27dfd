/*
 * Shop order list screen with five tabs, each backed by a ShopOrderFragment on a ViewPager. start
 * creates the fragments in page order 0 to 4, and each fragment gets its own Bundle carrying the
 * "shopId" intent extra and an orderStatus filter. The filters are "" for all orders and "2", "3",
 * "4" and "5" for the other tabs, which are the same status codes ShopOrderDetailsActivity
 * branches on. Tapping a tab header and swiping the pager both end in the same highlight update:
 * one header turns black with a visible underline, and the other four turn gray with hidden
 * underlines.
 */
package com.garvebex.ask.tea.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.adapter.PagerFragmentAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;
import com.garvebex.ask.tea.fragment.shop.ShopOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class ShopOrderManagerActivity extends BaseTitleActivity {

    /**
     * Clickable tab containers; onClick maps each one to a pager index.
     */
    LinearLayout ll_all;
    LinearLayout ll_await_send;
    LinearLayout ll_send;
    LinearLayout ll_await_taste;
    LinearLayout ll_completed;
    /**
     * Tab labels; the selected tab is black and the rest are gray.
     */
    TextView tv_all;
    TextView tv_await_send;
    TextView tv_send;
    TextView tv_await_taste;
    TextView tv_completed;
    /**
     * Underline views under each tab; only the selected tab's underline is visible.
     */
    View view_all;
    View view_await_send;
    View view_send;
    View view_await_taste;
    View view_completed;

    ViewPager vp;

    /**
     * Page order follows the order of add calls in start. Index 0 is all orders, then 2, 3, 4 and
     * 5. onPageSelected and onClick hard-code these same indices, so all three must change
     * together.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    ShopOrderFragment allFragment;
    ShopOrderFragment awaitSendFragment;
    ShopOrderFragment sendFragment;
    ShopOrderFragment awaitTasteFragment;
    ShopOrderFragment completedFragment;

    /**
     * Shop id from the launching intent's "shopId" extra, copied into every fragment's arguments;
     * it is null if the extra is missing.
     */
    String shopId;

    @Override
    public int setContainsLayout() {
        return R.layout.act_shop_order_manager;
    }

    @Override
    public void start() {
        setTitle("我的订单");

        ll_all = findViewById(R.id.ll_all);
        ll_await_send = findViewById(R.id.ll_await_send);
        ll_send = findViewById(R.id.ll_send);
        ll_await_taste = findViewById(R.id.ll_await_taste);
        ll_completed = findViewById(R.id.ll_completed);
        tv_all = findViewById(R.id.tv_all);
        tv_await_send = findViewById(R.id.tv_await_send);
        tv_send = findViewById(R.id.tv_send);
        tv_await_taste = findViewById(R.id.tv_await_taste);
        tv_completed = findViewById(R.id.tv_completed);
        view_all = findViewById(R.id.view_all);
        view_await_send = findViewById(R.id.view_await_send);
        view_send = findViewById(R.id.view_send);
        view_await_taste = findViewById(R.id.view_await_taste);
        view_completed = findViewById(R.id.view_completed);

        ll_all.setOnClickListener(this);
        ll_await_send.setOnClickListener(this);
        ll_send.setOnClickListener(this);
        ll_await_taste.setOnClickListener(this);
        ll_completed.setOnClickListener(this);

        shopId = getIntent().getStringExtra("shopId");

        // A fresh Bundle is made for each fragment instead of editing one shared Bundle. This
        // keeps an earlier fragment's arguments unchanged once they have been set.
        Bundle bundle = new Bundle();
        // An empty orderStatus is the filter this screen uses for the unfiltered first tab.
        bundle.putString("orderStatus", "");
        bundle.putString("shopId", shopId);
        allFragment = new ShopOrderFragment();
        allFragment.setArguments(bundle);
        fragmentList.add(allFragment);

        bundle = new Bundle();
        // The remaining tabs filter by one status code each: 2 here, then 3, 4 and 5 on the
        // following pages.
        bundle.putString("orderStatus", "2");
        bundle.putString("shopId", shopId);
        awaitSendFragment = new ShopOrderFragment();
        awaitSendFragment.setArguments(bundle);
        fragmentList.add(awaitSendFragment);

        bundle = new Bundle();
        bundle.putString("orderStatus", "3");
        bundle.putString("shopId", shopId);
        sendFragment = new ShopOrderFragment();
        sendFragment.setArguments(bundle);
        fragmentList.add(sendFragment);

        bundle = new Bundle();
        bundle.putString("orderStatus", "4");
        bundle.putString("shopId", shopId);
        awaitTasteFragment = new ShopOrderFragment();
        awaitTasteFragment.setArguments(bundle);
        fragmentList.add(awaitTasteFragment);

        bundle = new Bundle();
        bundle.putString("orderStatus", "5");
        bundle.putString("shopId", shopId);
        completedFragment = new ShopOrderFragment();
        completedFragment.setArguments(bundle);
        fragmentList.add(completedFragment);

        vp = findViewById(R.id.vp);
        // PagerFragmentAdapter gets the support fragment manager and the five fragments in page
        // order.
        vp.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), fragmentList));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs after a swipe or a programmatic page change and highlights only the tab for
                // the selected position. Positions outside 0 to 4 leave the headers unchanged.
                if (position == 0) {
                    showAll(true);
                    showAwaitSend(false);
                    showSend(false);
                    showAwaitTaste(false);
                    showCompleted(false);
                } else if (position == 1) {
                    showAll(false);
                    showAwaitSend(true);
                    showSend(false);
                    showAwaitTaste(false);
                    showCompleted(false);
                } else if (position == 2) {
                    showAll(false);
                    showAwaitSend(false);
                    showSend(true);
                    showAwaitTaste(false);
                    showCompleted(false);
                } else if (position == 3) {
                    showAll(false);
                    showAwaitSend(false);
                    showSend(false);
                    showAwaitTaste(true);
                    showCompleted(false);
                } else if (position == 4) {
                    showAll(false);
                    showAwaitSend(false);
                    showSend(false);
                    showAwaitTaste(false);
                    showCompleted(true);
                }
            }

            // Scroll-state and scroll-offset events are not used; these empty bodies only satisfy
            // the listener interface.
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each header click highlights its own tab, then moves the pager to the matching page.
        // ViewPager then calls onPageSelected when the page actually changes, which applies the
        // same highlight a second time.
        switch (v.getId()){
            case R.id.ll_all:
                showAll(true);
                showAwaitSend(false);
                showSend(false);
                showAwaitTaste(false);
                showCompleted(false);
                // Index 0 is allFragment, the first entry added to fragmentList.
                vp.setCurrentItem(0);
                break;
            case R.id.ll_await_send:
                showAll(false);
                showAwaitSend(true);
                showSend(false);
                showAwaitTaste(false);
                showCompleted(false);
                vp.setCurrentItem(1);
                break;
            case R.id.ll_send:
                showAll(false);
                showAwaitSend(false);
                showSend(true);
                showAwaitTaste(false);
                showCompleted(false);
                vp.setCurrentItem(2);
                break;
            case R.id.ll_await_taste:
                showAll(false);
                showAwaitSend(false);
                showSend(false);
                showAwaitTaste(true);
                showCompleted(false);
                vp.setCurrentItem(3);
                break;
            case R.id.ll_completed:
                showAll(false);
                showAwaitSend(false);
                showSend(false);
                showAwaitTaste(false);
                showCompleted(true);
                vp.setCurrentItem(4);
                break;
        }
    }

    /**
     * Each show helper styles one tab: true gives black text and a visible underline, false gives
     * gray text and an invisible one. Callers pass true to exactly one helper per change.
     */
    private void showAll(boolean isShow){
        if(isShow){
            tv_all.setTextColor(getResources().getColor(R.color.black));
            view_all.setVisibility(View.VISIBLE);
        }else{
            tv_all.setTextColor(getResources().getColor(R.color.gray));
            // INVISIBLE rather than GONE keeps the underline's space in the layout, so the tab row
            // does not shift when the selection moves.
            view_all.setVisibility(View.INVISIBLE);
        }
    }

    private void showAwaitSend(boolean isShow){
        if(isShow){
            tv_await_send.setTextColor(getResources().getColor(R.color.black));
            view_await_send.setVisibility(View.VISIBLE);
        }else{
            tv_await_send.setTextColor(getResources().getColor(R.color.gray));
            view_await_send.setVisibility(View.INVISIBLE);
        }
    }

    private void showSend(boolean isShow){
        if(isShow){
            tv_send.setTextColor(getResources().getColor(R.color.black));
            view_send.setVisibility(View.VISIBLE);
        }else{
            tv_send.setTextColor(getResources().getColor(R.color.gray));
            view_send.setVisibility(View.INVISIBLE);
        }
    }

    private void showAwaitTaste(boolean isShow){
        if(isShow){
            tv_await_taste.setTextColor(getResources().getColor(R.color.black));
            view_await_taste.setVisibility(View.VISIBLE);
        }else{
            tv_await_taste.setTextColor(getResources().getColor(R.color.gray));
            view_await_taste.setVisibility(View.INVISIBLE);
        }
    }

    private void showCompleted(boolean isShow){
        if(isShow){
            tv_completed.setTextColor(getResources().getColor(R.color.black));
            view_completed.setVisibility(View.VISIBLE);
        }else{
            tv_completed.setTextColor(getResources().getColor(R.color.gray));
            view_completed.setVisibility(View.INVISIBLE);
        }
    }

}
