/*
 * Builds the profile screen: each resume reloads the stored user type, name, gender, profile,
 * address and photo from HomeApplication.sp, and taps on the account, settings, order, wallet and
 * shop entries open their activities. Below the header, a two-page ViewPager holds a
 * MyFreeFragment at index 0 and a MyTestFragment at index 1. The pager's page-selected listener
 * and the two tab taps both restyle the tab labels through showFree and showTest, so the
 * highlighted tab follows the page. A tap on either child's empty view is passed up through this
 * fragment's FragmentCallBack, which the host sets with setFragmentCallBack; while none is set,
 * those taps are dropped.
 */
package com.garvebex.ask.tea.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dordabex.common.SharedPreferencesParameter;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.my.SetActivity;
import com.garvebex.ask.tea.activity.my.account.AccountActivity;
import com.garvebex.ask.tea.activity.my.wallet.WalletActivity;
import com.garvebex.ask.tea.activity.order.OrderActivity;
import com.garvebex.ask.tea.activity.shop.ShopActivity;
import com.garvebex.ask.tea.adapter.PagerFragmentAdapter;
import com.garvebex.ask.tea.base.BaseFragment;
import com.garvebex.ask.tea.fragment.my.MyFreeFragment;
import com.garvebex.ask.tea.fragment.my.MyTestFragment;

import java.util.ArrayList;
import java.util.List;

public class MyFrament extends BaseFragment {
    ImageView iv_share;
    RelativeLayout rl_account_info;
    TextView tv_name, tv_address;
    ImageView civ_photo;
    ImageView iv_gender;
    TextView tv_profile, tv_set, tv_order, tv_wallet;
    LinearLayout ll_shop, ll_free, ll_test;
    TextView tv_free, tv_test;
    View view_free, view_test;

    MyFreeFragment freeFragment;
    MyTestFragment testFragment;
    ViewPager vp_my;

    /**
     * Page order is fixed by the add calls in init: index 0 is the free list and index 1 is the
     * test list, matching the positions used in onPageSelected and onClick.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Null until the host calls setFragmentCallBack; the child callbacks check it at tap time, so
     * it can be set before or after init.
     */
    private FragmentCallBack fragmentCallBack;

    public void setFragmentCallBack(FragmentCallBack fragmentCallBack) {
        this.fragmentCallBack = fragmentCallBack;
    }

    @Override
    public int setLayout() {
        return R.layout.frag_my;
    }

    @Override
    public void init(View view) {
        iv_share = view.findViewById(R.id.iv_share);
        // Views registered with this as listener are routed to onClick below by view id.
        iv_share.setOnClickListener(this);
        rl_account_info = view.findViewById(R.id.rl_account_info);
        rl_account_info.setOnClickListener(this);
        tv_name = view.findViewById(R.id.tv_name);
        tv_address = view.findViewById(R.id.tv_address);
        civ_photo = view.findViewById(R.id.civ_photo);
        iv_gender = view.findViewById(R.id.iv_gender);
        tv_profile = view.findViewById(R.id.tv_profile);
        tv_profile.setOnClickListener(this);
        tv_set = view.findViewById(R.id.tv_set);
        tv_order = view.findViewById(R.id.tv_order);
        tv_wallet = view.findViewById(R.id.tv_wallet);
        ll_shop = view.findViewById(R.id.ll_shop);
        tv_set.setOnClickListener(this);
        tv_order.setOnClickListener(this);
        tv_wallet.setOnClickListener(this);
        ll_shop.setOnClickListener(this);

        ll_free = view.findViewById(R.id.ll_free);
        ll_test = view.findViewById(R.id.ll_test);

        tv_free = view.findViewById(R.id.tv_free);
        tv_test = view.findViewById(R.id.tv_test);

        view_free = view.findViewById(R.id.view_free);
        view_test = view.findViewById(R.id.view_test);

        ll_free.setOnClickListener(this);
        ll_test.setOnClickListener(this);

        freeFragment = new MyFreeFragment();
        // The anonymous callback reads fragmentCallBack only when the child fires it, so it picks
        // up whatever the host has set by then.
        freeFragment.setFragmentCallBack(new MyFreeFragment.FragmentCallBack() {
            @Override
            public void free() {
                if (fragmentCallBack != null) {
                    fragmentCallBack.free();
                }
            }
        });
        fragmentList.add(freeFragment);
        testFragment = new MyTestFragment();
        testFragment.setFragmentCallBack(new MyTestFragment.FragmentCallBack() {
            @Override
            public void test() {
                if (fragmentCallBack != null) {
                    fragmentCallBack.test();
                }
            }
        });
        fragmentList.add(testFragment);

        vp_my = view.findViewById(R.id.vp_my);
        // The child fragment manager is used because the two pages live inside this fragment
        // rather than in the activity.
        vp_my.setAdapter(new PagerFragmentAdapter(getChildFragmentManager(), fragmentList));
        vp_my.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, so one tab is highlighted and the other greyed.
                if (position == 0) {
                    showFree(true);
                    showTest(false);
                } else if (position == 1) {
                    showFree(false);
                    showTest(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes edits made in AccountActivity or elsewhere appear when
        // the user returns here.
        showUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The account block and the profile text both lead to the same AccountActivity.
            case R.id.rl_account_info:
            case R.id.tv_profile:
                startActivity(new Intent(getActivity(), AccountActivity.class));
                break;
            case R.id.tv_set:
                startActivity(new Intent(getActivity(), SetActivity.class));
                break;
            case R.id.tv_order:
                startActivity(new Intent(getActivity(), OrderActivity.class));
                break;
            case R.id.tv_wallet:
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            case R.id.ll_shop:
                startActivity(new Intent(getActivity(), ShopActivity.class));
                break;
            case R.id.ll_free:
                showFree(true);
                showTest(false);
                // The tabs are restyled here as well as in onPageSelected, because ViewPager does
                // not report a selection when the item is already current, for example when
                // tapping the free tab while page 0 is showing.
                vp_my.setCurrentItem(0);
                break;
            case R.id.ll_test:
                showFree(false);
                showTest(true);
                vp_my.setCurrentItem(1);
                break;
        }
    }


    private void showUser() {
        // The stored value must be an Integer for this cast; it defaults to 1, and only type 2
        // shows the shop entry.
        int userType = (Integer) HomeApplication.sp.get(SharedPreferencesParameter.type, 1);
        if (userType == 2) {
            ll_shop.setVisibility(View.VISIBLE);
        } else {
            ll_shop.setVisibility(View.GONE);
        }
        //用户id
        String userId = "" + (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
        String userName = (String) HomeApplication.sp.get(SharedPreferencesParameter.userName, "");
        if (userName.length() > 0) {
            tv_name.setText(userName);
        } else {
            // With no stored name, the default name string is followed by the numeric id, so an id
            // of 42 gives that string plus "42", and a missing id gives a trailing "0".
            tv_name.setText(getString(R.string.default_user_name) + userId);
        }
        //用户性别
        String userGender = (String) HomeApplication.sp.get(SharedPreferencesParameter.userGender, "");
        // Gender is stored as a string: "0" picks the girl icon, "1" the boy icon, and anything
        // else, including the empty default, hides the icon.
        if (userGender.equals("0")) {
            iv_gender.setImageResource(R.mipmap.ic_girl);
            iv_gender.setVisibility(View.VISIBLE);
        } else if (userGender.equals("1")) {
            iv_gender.setImageResource(R.mipmap.ic_boy);
            iv_gender.setVisibility(View.VISIBLE);
        } else {
            iv_gender.setVisibility(View.GONE);
        }
        //用户简介
        String userProfile = (String) HomeApplication.sp.get(SharedPreferencesParameter.userProfile, "");
        if (userProfile.length() > 0) {
            // An empty profile falls back to a fixed prompt text, so the view is never blank.
            tv_profile.setText(userProfile);
        } else {
            tv_profile.setText("点击添加介绍，让大家认识你");
        }
        //用户地址
        String userAddress = (String) HomeApplication.sp.get(SharedPreferencesParameter.userAddress, "");
        if (userAddress.length() > 0) {
            tv_address.setText(userAddress);
        } else {
            tv_address.setText("添加地址标签");
        }
        String userPhoto = (String) HomeApplication.sp.get(SharedPreferencesParameter.userPhoto, "");
        // Placeholder and error both use the preload image, so it shows while the photo loads and
        // stays if the load fails.
        Glide.with(this)
                .load(userPhoto)
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .into(civ_photo);
    }

    /**
     * Selected means black text with a visible underline; unselected means gray text with the
     * underline INVISIBLE, which keeps its layout space so the tab row does not shift.
     */
    private void showFree(boolean b) {
        if (b) {
            tv_free.setTextColor(getResources().getColor(R.color.black));
            view_free.setVisibility(View.VISIBLE);
        } else {
            tv_free.setTextColor(getResources().getColor(R.color.gray));
            view_free.setVisibility(View.INVISIBLE);
        }
    }

    private void showTest(boolean b) {
        if (b) {
            tv_test.setTextColor(getResources().getColor(R.color.black));
            view_test.setVisibility(View.VISIBLE);
        } else {
            tv_test.setTextColor(getResources().getColor(R.color.gray));
            view_test.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Implemented by the host: free() runs when the free list's empty view is tapped, and test()
     * when the test list's empty view is tapped.
     */
    public interface FragmentCallBack {
        void free();

        void test();
    }
}
