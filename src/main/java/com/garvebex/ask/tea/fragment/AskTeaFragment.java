package com.garvebex.ask.tea.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.adapter.PagerFragmentAdapter;
import com.garvebex.ask.tea.base.BaseFragment;
import com.garvebex.ask.tea.fragment.tea.TeaFreeFragment;
import com.garvebex.ask.tea.fragment.tea.TeaTestFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tea tab. It hosts two lists in vp_tea: the free list (试喝) at page 0 and the test list (品鉴) at
 * page 1. A tap on the shop of the user's own item is passed on to the host through
 * FragmentCallBack.
 */
public class AskTeaFragment extends BaseFragment {
    LinearLayout ll_free, ll_test;
    TextView tv_free, tv_test;
    View view_free, view_test;

    TeaFreeFragment freeFragment;
    TeaTestFragment testFragment;
    ViewPager vp_tea;

    List<Fragment> fragmentList = new ArrayList<>();
    private FragmentCallBack fragmentCallBack;

    /**
     * May stay null; the forward checks for null first.
     */
    public void setFragmentCallBack(FragmentCallBack fragmentCallBack) {
        this.fragmentCallBack = fragmentCallBack;
    }

    @Override
    public int setLayout() {
        return R.layout.frag_ask_tea;
    }

    @Override
    public void init(View view) {
        ll_free = view.findViewById(R.id.ll_free);
        ll_test = view.findViewById(R.id.ll_test);

        tv_free = view.findViewById(R.id.tv_free);
        tv_test = view.findViewById(R.id.tv_test);

        view_free = view.findViewById(R.id.view_free);
        view_test = view.findViewById(R.id.view_test);

        ll_free.setOnClickListener(this);
        ll_test.setOnClickListener(this);

        // The order of adding sets the page index: free is 0 and test is 1.
        freeFragment = new TeaFreeFragment();
        // Relays the child's tap to this fragment's own callback, read at tap time.
        freeFragment.setFragmentCallBack(new TeaFreeFragment.FragmentCallBack() {
            @Override
            public void my() {
                if (fragmentCallBack != null) {
                    fragmentCallBack.my();
                }
            }
        });
        fragmentList.add(freeFragment);
        testFragment = new TeaTestFragment();
        fragmentList.add(testFragment);

        vp_tea = view.findViewById(R.id.vp_tea);
        // The pages are children of this fragment, so they are hidden and shown with it.
        vp_tea.setAdapter(new PagerFragmentAdapter(getChildFragmentManager(), fragmentList));
        vp_tea.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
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

        showFree(true);
        showTest(false);
        // Arguments set before the view existed take effect now.
        changeTabFragment();
    }

    /**
     * Selects the tab named by the "type" argument: "free" or "test". Any other value, no
     * arguments or no view yet leave the tab as it is.
     */
    public void changeTabFragment() {
        Bundle bundle = getArguments();
        if (bundle == null || vp_tea == null) {
            return;
        }
        String type = bundle.getString("type", "");
        if (type.equals("free")) {
            showFree(true);
            showTest(false);
            vp_tea.setCurrentItem(0);
        } else if (type.equals("test")) {
            showFree(false);
            showTest(true);
            vp_tea.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_free:
                showFree(true);
                showTest(false);
                vp_tea.setCurrentItem(0);
                break;
            case R.id.ll_test:
                showFree(false);
                showTest(true);
                vp_tea.setCurrentItem(1);
                break;
        }
    }

    /**
     * The selected tab gets black text and a visible underline, the other gray text and an
     * INVISIBLE underline that keeps its space.
     */
    private void showFree(boolean isShow) {
        if (isShow) {
            tv_free.setTextColor(getResources().getColor(R.color.black));
            view_free.setVisibility(View.VISIBLE);
        } else {
            tv_free.setTextColor(getResources().getColor(R.color.gray));
            view_free.setVisibility(View.INVISIBLE);
        }
    }

    private void showTest(boolean isShow) {
        if (isShow) {
            tv_test.setTextColor(getResources().getColor(R.color.black));
            view_test.setVisibility(View.VISIBLE);
        } else {
            tv_test.setTextColor(getResources().getColor(R.color.gray));
            view_test.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Implemented by the host. my() is called when the user taps the shop on one of their own
     * items in the free list.
     */
    public interface FragmentCallBack {
        void my();
    }
}
