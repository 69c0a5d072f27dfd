/*
 * Shop product management screen with two tabs backed by ShopTeaFragment pages on a ViewPager.
 * Page 0 gets enable "1" and page 1 gets enable "0", and both carry the "shopId" intent extra.
 * Tapping a header and swiping both select a page and apply the same highlight: black text and a
 * visible underline for one tab, gray text and an invisible underline for the other.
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
import com.garvebex.ask.tea.fragment.shop.ShopTeaFragment;

import java.util.ArrayList;
import java.util.List;

public class ShopTeaManagerActivity extends BaseTitleActivity {

    LinearLayout ll_listing;
    LinearLayout ll_delist;
    TextView tv_listing;
    TextView tv_delist;
    View view_listing;
    View view_delist;

    ViewPager vp;

    /**
     * Page order is fixed by the add calls in start: index 0 is enable "1" and index 1 is enable
     * "0". onPageSelected and onClick rely on these indices.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    ShopTeaFragment listingFragment;
    ShopTeaFragment delistFragment;

    String shopId;

    @Override
    public int setContainsLayout() {
        return R.layout.act_shop_tea_manager;
    }

    @Override
    public void start() {
        setTitle("商品管理");

        ll_listing = findViewById(R.id.ll_listing);
        ll_delist = findViewById(R.id.ll_delist);
        tv_listing = findViewById(R.id.tv_listing);
        tv_delist = findViewById(R.id.tv_delist);
        view_listing = findViewById(R.id.view_listing);
        view_delist = findViewById(R.id.view_delist);

        ll_listing.setOnClickListener(this);
        ll_delist.setOnClickListener(this);

        // Shop id from the intent's "shopId" extra, passed to both fragments; it is null if the
        // extra is absent.
        shopId = getIntent().getStringExtra("shopId");

        Bundle bundle = new Bundle();
        bundle.putString("shopId", shopId);
        bundle.putString("enable", "1");
        listingFragment = new ShopTeaFragment();
        listingFragment.setArguments(bundle);
        fragmentList.add(listingFragment);

        // A new Bundle is used so delistFragment's arguments are separate from listingFragment's.
        bundle = new Bundle();
        bundle.putString("shopId", shopId);
        bundle.putString("enable", "0");
        delistFragment = new ShopTeaFragment();
        delistFragment.setArguments(bundle);
        fragmentList.add(delistFragment);

        vp = findViewById(R.id.vp);
        vp.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), fragmentList));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Highlights the tab matching the page the pager landed on; any position other
                // than 0 or 1 changes nothing.
                if (position == 0) {
                    showlisting(true);
                    showdelist(false);
                } else if (position == 1) {
                    showlisting(false);
                    showdelist(true);
                }
            }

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
        // A header click restyles both tabs, then moves the pager. If the page changes,
        // onPageSelected then reapplies the same styling.
        switch (v.getId()){
            case R.id.ll_listing:
                showlisting(true);
                showdelist(false);
                vp.setCurrentItem(0);
                break;
            case R.id.ll_delist:
                showlisting(false);
                showdelist(true);
                vp.setCurrentItem(1);
                break;
        }
    }

    /**
     * true gives black text and a visible underline; false gives gray text and an invisible
     * underline, which keeps its layout space.
     */
    private void showlisting(boolean isshow){
        if(isshow){
            tv_listing.setTextColor(getResources().getColor(R.color.black));
            view_listing.setVisibility(View.VISIBLE);
        }else{
            tv_listing.setTextColor(getResources().getColor(R.color.gray));
            view_listing.setVisibility(View.INVISIBLE);
        }
    }

    private void showdelist(boolean isshow){
        if(isshow){
            tv_delist.setTextColor(getResources().getColor(R.color.black));
            view_delist.setVisibility(View.VISIBLE);
        }else{
            tv_delist.setTextColor(getResources().getColor(R.color.gray));
            view_delist.setVisibility(View.INVISIBLE);
        }
    }

}
