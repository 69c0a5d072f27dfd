/*
 * Shows the user's orders as five pages of OrderFragment in a ViewPager, with one page per tab
 * header. Each fragment receives an "orderStatus" argument: an empty string for the first page,
 * then "1" to "4". Headers are highlighted from two paths. A swipe reaches onPageSelected, and a
 * tap reaches onClick. Both call the five show* helpers so that exactly one header is black with a
 * visible underline. The page index of each fragment in fragmentList must match the positions used
 * in both paths.
 */
package com.garvebex.ask.tea.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.adapter.PagerFragmentAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;
import com.garvebex.ask.tea.fragment.order.OrderFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseTitleActivity {

    LinearLayout ll_all;
    LinearLayout ll_pay;
    LinearLayout ll_send;
    LinearLayout ll_received;
    LinearLayout ll_taste;

    TextView tv_all;
    TextView tv_pay;
    TextView tv_send;
    TextView tv_received;
    TextView tv_taste;
    View view_all;
    View view_pay;
    View view_send;
    View view_received;
    View view_taste;
    ViewPager vp;

    /**
     * The order of insertion sets the page index: 0 all, 1 pay, 2 send, 3 received, 4 taste. Note
     * that received comes before taste here, even though the fields are declared in the other
     * order.
     */
    List<Fragment> fragmentList=new ArrayList<>();
    OrderFragment allFragment;
    OrderFragment payFragment;
    OrderFragment sendFragment;
    OrderFragment tasteFragment;
    OrderFragment receivedFragment;

    /**
     * Only delegates to super. The new Intent is not stored or read, so relaunching into an
     * existing instance leaves the current tab as it was.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void start() {
        setTitle("我的订单");
        ll_all=findViewById(R.id.ll_all);
        ll_pay=findViewById(R.id.ll_pay);
        ll_send=findViewById(R.id.ll_send);
        ll_received=findViewById(R.id.ll_received);
        ll_taste=findViewById(R.id.ll_taste);

        tv_all=findViewById(R.id.tv_all);
        tv_pay=findViewById(R.id.tv_pay);
        tv_send=findViewById(R.id.tv_send);
        tv_received=findViewById(R.id.tv_received);
        tv_taste=findViewById(R.id.tv_taste);

        view_all=findViewById(R.id.view_all);
        view_pay=findViewById(R.id.view_pay);
        view_send=findViewById(R.id.view_send);
        view_received=findViewById(R.id.view_received);
        view_taste=findViewById(R.id.view_taste);

        ll_all.setOnClickListener(this);
        ll_pay.setOnClickListener(this);
        ll_send.setOnClickListener(this);
        ll_received.setOnClickListener(this);
        ll_taste.setOnClickListener(this);

        // Each fragment gets its own new Bundle. If one Bundle were shared, each later putString
        // would overwrite "orderStatus" for every fragment already given it.
        Bundle b=new Bundle();
        b.putString("orderStatus","");
        allFragment=new OrderFragment();
        allFragment.setArguments(b);
        fragmentList.add(allFragment);

        b=new Bundle();
        b.putString("orderStatus","1");
        payFragment=new OrderFragment();
        payFragment.setArguments(b);
        fragmentList.add(payFragment);

        b=new Bundle();
        b.putString("orderStatus","2");
        sendFragment=new OrderFragment();
        sendFragment.setArguments(b);
        fragmentList.add(sendFragment);

        b=new Bundle();
        b.putString("orderStatus","3");
        receivedFragment=new OrderFragment();
        receivedFragment.setArguments(b);
        fragmentList.add(receivedFragment);

        b=new Bundle();
        b.putString("orderStatus","4");
        tasteFragment=new OrderFragment();
        tasteFragment.setArguments(b);
        fragmentList.add(tasteFragment);

        vp=findViewById(R.id.vp);
        // No show* helper is called in start, so the headers start in whatever state the layout
        // defines until the first swipe or tap.
        vp.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(),fragmentList));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions map to headers in the same order as fragmentList. With only five
                // pages, every position from 0 to 4 is covered.
                if(position==0){
                    showAll(true);
                    showPay(false);
                    showSend(false);
                    showReceived(false);
                    showTaste(false);
                }else if(position==1){
                    showAll(false);
                    showPay(true);
                    showSend(false);
                    showReceived(false);
                    showTaste(false);
                }else if(position==2){
                    showAll(false);
                    showPay(false);
                    showSend(true);
                    showReceived(false);
                    showTaste(false);
                }else if(position==3){
                    showAll(false);
                    showPay(false);
                    showSend(false);
                    showReceived(true);
                    showTaste(false);
                }else if(position==4){
                    showAll(false);
                    showPay(false);
                    showSend(false);
                    showReceived(false);
                    showTaste(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public int setContainsLayout() {
        return R.layout.act_order;
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Headers are highlighted first, then the page is switched. Switching to a different page
        // also fires onPageSelected, which repeats the same highlighting, so both paths end in the
        // same state. Tapping the current tab only re-applies the highlight.
        switch (view.getId()){
            case R.id.ll_all:
                showAll(true);
                showPay(false);
                showSend(false);
                showReceived(false);
                showTaste(false);
                vp.setCurrentItem(0);
                break;
            case R.id.ll_pay:
                showAll(false);
                showPay(true);
                showSend(false);
                showReceived(false);
                showTaste(false);
                vp.setCurrentItem(1);
                break;
            case R.id.ll_send:
                showAll(false);
                showPay(false);
                showSend(true);
                showReceived(false);
                showTaste(false);
                vp.setCurrentItem(2);
                break;
            case R.id.ll_received:
                showAll(false);
                showPay(false);
                showSend(false);
                showReceived(true);
                showTaste(false);
                vp.setCurrentItem(3);
                break;
            case R.id.ll_taste:
                showAll(false);
                showPay(false);
                showSend(false);
                showReceived(false);
                showTaste(true);
                vp.setCurrentItem(4);
                break;
        }
    }

    /**
     * Selected means black text and a visible underline. Unselected means gray text and an
     * INVISIBLE underline, which keeps its space so the header row does not shift.
     */
    private void showAll(boolean isShow){
        if(isShow){
            tv_all.setTextColor(getResources().getColor(R.color.black));
            view_all.setVisibility(View.VISIBLE);
        }else{
            tv_all.setTextColor(getResources().getColor(R.color.gray));
            view_all.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same selected and unselected styling as showAll, applied to the pay header (page 1).
     */
    private void showPay(boolean isShow){
        if(isShow){
            tv_pay.setTextColor(getResources().getColor(R.color.black));
            view_pay.setVisibility(View.VISIBLE);
        }else{
            tv_pay.setTextColor(getResources().getColor(R.color.gray));
            view_pay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same styling, applied to the send header (page 2).
     */
    private void showSend(boolean isShow){
        if(isShow){
            tv_send.setTextColor(getResources().getColor(R.color.black));
            view_send.setVisibility(View.VISIBLE);
        }else{
            tv_send.setTextColor(getResources().getColor(R.color.gray));
            view_send.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same styling, applied to the received header (page 3).
     */
    private void showReceived(boolean isShow){
        if(isShow){
            tv_received.setTextColor(getResources().getColor(R.color.black));
            view_received.setVisibility(View.VISIBLE);
        }else{
            tv_received.setTextColor(getResources().getColor(R.color.gray));
            view_received.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same styling, applied to the taste header, which is the last page (index 4).
     */
    private void showTaste(boolean isShow){
        if(isShow){
            tv_taste.setTextColor(getResources().getColor(R.color.black));
            view_taste.setVisibility(View.VISIBLE);
        }else{
            tv_taste.setTextColor(getResources().getColor(R.color.gray));
            view_taste.setVisibility(View.INVISIBLE);
        }
    }
}
