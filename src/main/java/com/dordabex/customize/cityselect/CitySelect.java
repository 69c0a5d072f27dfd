/*
 * A three-level picker for province, city and district. The tree is read from city.json into
 * AreaBean objects, and one ListView shows the level of the current tab. Each level keeps its own
 * list of names and its selected index. Picking a province fills the city names and resets the
 * lower picks, picking a city either fills the districts or ends the pick, and picking a district
 * ends it. finishSelect closes the dialog made by dialog() and reports the three names. The
 * constructor must run initView, then initAdapter, then fillData, because each step uses views or
 * the adapter made by the one before.
 */
package com.dordabex.customize.cityselect;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.dordabex.customize.R;
import com.dordabex.customize.utils.AssetsJsonConfig;
import com.dordabex.customize.wordselect.WorldCheckView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区三级选择，数据来自assets/city.json。
 * Reuses WorldSelect's layouts: tabs tv_chau/tv_country/tv_province hold province/city/district,
 * tv_city is not used.
 */
public class CitySelect implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Values for tabSelect, which decides both the list shown and which selected index
     * SelectAdapter marks.
     */
    private static final int TAB_PROVINCE = 1;
    private static final int TAB_CITY = 2;
    private static final int TAB_AREA = 3;

    /**
     * Used for the active tab, the indicator and the checked row; setMainColor can change it after
     * construction.
     */
    private int mainColor = Color.parseColor("#FF4040");

    private Dialog mDialog;

    private View itemView;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private TextView mProvinceTextView;
    private TextView mCityTextView;
    private TextView mAreaTextView;
    private View mIndicatorView;
    private ListView mListView;

    private SelectAdapter mSelectAdapter;

    private OnSelectListener onSelectListener;

    /**
     * Called once per completed pick. When the chosen city has no districts, area is the empty
     * string.
     */
    public interface OnSelectListener {
        void onSelect(String province, String city, String area);
    }

    /**
     * city.json的一项：名称和下一级
     */
    static class AreaBean {
        /**
         * Gson fills name and childrens by field name. An entry without a childrens key keeps the
         * empty list from the initializer, and the size check in onItemClick relies on that.
         */
        private String name;
        private List<AreaBean> childrens = new ArrayList<>();
    }

    public CitySelect setMainColor(int color) {
        mainColor = color;
        // Only the province tab and the indicator are recoloured here. Rows pick up the new colour
        // on their next getView, and tabs on their next selectTab.
        mProvinceTextView.setTextColor(mainColor);
        mIndicatorView.setBackgroundColor(mainColor);
        return this;
    }

    public CitySelect listener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }

    public CitySelect(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Field initializers run before this body even though they are declared further down, so
        // the lists and indices already exist when initView and fillData run.
        tabSelect = TAB_PROVINCE;

        initView();
        initAdapter();
        fillData();
    }

    private List<AreaBean> mProvinceBeans;
    private AreaBean provinceBean;
    private List<AreaBean> mCityBeans;
    private AreaBean cityBean;
    private List<AreaBean> mAreaBeans;

    private void fillData() {
        // parseFile returns the JSON text. The top level must be an array of provinces, each
        // holding nested cities and districts through childrens.
        String city_json = AssetsJsonConfig.parseFile(mContext, "city.json");
        mProvinceBeans = new Gson().fromJson(city_json, new TypeToken<ArrayList<AreaBean>>() {
        }.getType());
        fillProvinceData();
    }

    private void initView() {
        itemView = mLayoutInflater.inflate(R.layout.layout_world_select, null);
        mProvinceTextView = itemView.findViewById(R.id.tv_chau);
        mCityTextView = itemView.findViewById(R.id.tv_country);
        mAreaTextView = itemView.findViewById(R.id.tv_province);
        mIndicatorView = itemView.findViewById(R.id.indicator);
        mListView = itemView.findViewById(R.id.lv_list);
        // The layout has four tabs. The tv_city tab is hidden because only three levels are used.
        itemView.findViewById(R.id.tv_city).setVisibility(View.GONE);

        mProvinceTextView.setText("请选择");
        // INVISIBLE keeps the tabs' space in the layout, but they take no clicks until a level
        // above them is picked.
        mCityTextView.setVisibility(View.INVISIBLE);
        mAreaTextView.setVisibility(View.INVISIBLE);

        mProvinceTextView.setOnClickListener(this);
        mCityTextView.setOnClickListener(this);
        mAreaTextView.setOnClickListener(this);

        //获取标签的控件宽度设置下划线的宽度
        mProvinceTextView.measure(0, 0);
        ViewGroup.LayoutParams layoutParams = mIndicatorView.getLayoutParams();
        // getMeasuredWidth is valid before any layout pass because measure(0, 0) above asked for
        // the unspecified size. The underline therefore starts as wide as the text of the province
        // tab.
        layoutParams.width = mProvinceTextView.getMeasuredWidth();
        mIndicatorView.setLayoutParams(layoutParams);

        mProvinceTextView.setTextColor(mainColor);
    }

    private void initAdapter() {
        mSelectAdapter = new SelectAdapter();
        mListView.setAdapter(mSelectAdapter);
        mListView.setOnItemClickListener(this);
    }

    private List<String> mProvinceData = new ArrayList<>();
    private List<String> mCityData = new ArrayList<>();
    private List<String> mAreaData = new ArrayList<>();
    /**
     * 当前标签显示的名称
     */
    private List<String> mData = new ArrayList<>();

    /**
     * -1 means nothing is picked at that level, and SelectAdapter then checks no row.
     */
    private int provinceSelectIndex = -1;
    private int citySelectIndex = -1;
    private int areaSelectIndex = -1;

    private int tabSelect = TAB_PROVINCE;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_chau) {
            // Returning when the tab is already active avoids rebuilding the list and replaying
            // the indicator animation.
            if (tabSelect == TAB_PROVINCE) return;
            tabSelect = TAB_PROVINCE;
            // Switching tabs only shows the names stored for that level again; it clears no
            // selection.
            showData(mProvinceData);
            selectTab(mProvinceTextView);
        } else if (view.getId() == R.id.tv_country) {
            if (tabSelect == TAB_CITY) return;
            tabSelect = TAB_CITY;
            showData(mCityData);
            selectTab(mCityTextView);
        } else if (view.getId() == R.id.tv_province) {
            if (tabSelect == TAB_AREA) return;
            tabSelect = TAB_AREA;
            showData(mAreaData);
            selectTab(mAreaTextView);
        }
    }

    class SelectAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;

        public SelectAdapter() {
            layoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_world_name, parent, false);
                mHolder = new ViewHolder();
                mHolder.mTextView = convertView.findViewById(R.id.tv_text);
                mHolder.mCheckview = convertView.findViewById(R.id.checkview);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            mHolder.mTextView.setText(mData.get(position));
            // Views are recycled, so every row is reset here to unchecked and black before the
            // selected one is marked.
            mHolder.mCheckview.setVisibility(View.INVISIBLE);
            mHolder.mCheckview.setColor(mainColor);
            mHolder.mTextView.setTextColor(Color.BLACK);

            // The selected index comes from the current tab, so a given position is marked or not
            // depending on the level shown.
            int selectIndex = tabSelect == TAB_PROVINCE ? provinceSelectIndex
                    : tabSelect == TAB_CITY ? citySelectIndex : areaSelectIndex;
            if (selectIndex == position) {
                mHolder.mCheckview.setVisibility(View.VISIBLE);
                mHolder.mTextView.setTextColor(mainColor);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView mTextView;
            public WorldCheckView mCheckview;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (tabSelect) {
            case TAB_PROVINCE:
                provinceSelectIndex = position;
                // Clearing the lower indices keeps the check marks of an earlier pick off the new
                // province's lists.
                citySelectIndex = -1;
                areaSelectIndex = -1;
                provinceBean = mProvinceBeans.get(position);
                mProvinceTextView.setText(provinceBean.name);
                mCityTextView.setVisibility(View.VISIBLE);
                mCityTextView.setText("请选择");
                mAreaTextView.setVisibility(View.INVISIBLE);
                // mCityBeans is kept so a later city click can map a list position back to its
                // AreaBean.
                mCityBeans = provinceBean.childrens;
                fillNames(mCityData, mCityBeans);
                tabSelect = TAB_CITY;
                showData(mCityData);
                selectTab(mCityTextView);
                break;
            case TAB_CITY:
                citySelectIndex = position;
                areaSelectIndex = -1;
                cityBean = mCityBeans.get(position);
                mCityTextView.setText(cityBean.name);
                // 没有区县的城市到此选择结束
                if (cityBean.childrens.size() > 0) {
                    mAreaTextView.setVisibility(View.VISIBLE);
                    mAreaTextView.setText("请选择");
                    mAreaBeans = cityBean.childrens;
                    fillNames(mAreaData, mAreaBeans);
                    tabSelect = TAB_AREA;
                    showData(mAreaData);
                    selectTab(mAreaTextView);
                } else {
                    // The list stays on the city tab here, so it is refreshed to show the check
                    // mark on the chosen city before the picker closes.
                    mSelectAdapter.notifyDataSetChanged();
                    // Names are taken from the name lists by the stored indices. These match
                    // positions in the bean lists because fillNames keeps the order.
                    finishSelect(mProvinceData.get(provinceSelectIndex), mCityData.get(citySelectIndex), "");
                }
                break;
            case TAB_AREA:
                areaSelectIndex = position;
                mAreaTextView.setText(mAreaBeans.get(position).name);
                mSelectAdapter.notifyDataSetChanged();
                finishSelect(mProvinceData.get(provinceSelectIndex), mCityData.get(citySelectIndex),
                        mAreaData.get(areaSelectIndex));
                break;
        }
    }

    private void finishSelect(String province, String city, String area) {
        // mDialog is null until dialog() has been called; in that case only the listener runs.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (onSelectListener != null) {
            onSelectListener.onSelect(province, city, area);
        }
    }

    private void fillProvinceData() {
        fillNames(mProvinceData, mProvinceBeans);
        showData(mProvinceData);
    }

    private void fillNames(List<String> names, List<AreaBean> beans) {
        // The target list is cleared first, so it ends as an in-order copy of the beans' names,
        // one per bean.
        names.clear();
        for (AreaBean bean : beans) {
            names.add(bean.name);
        }
    }

    private void showData(List<String> names) {
        // mData is the adapter's only source, so the level lists are copied into it rather than
        // handed over.
        mData.clear();
        mData.addAll(names);
        mSelectAdapter.notifyDataSetChanged();
    }

    /**
     * 选中的标签用主色，并把下划线移到它下面
     */
    private void selectTab(TextView tabTextView) {
        mProvinceTextView.setTextColor(Color.BLACK);
        mCityTextView.setTextColor(Color.BLACK);
        mAreaTextView.setTextColor(Color.BLACK);
        tabTextView.setTextColor(mainColor);
        doIndicatorAnim(tabTextView);
    }

    private void doIndicatorAnim(final TextView tabTextView) {
        // The tab's text or visibility has just changed, so its x and width are read on the next
        // global layout, when they are up to date. The listener removes itself so that it fires
        // once.
        ViewTreeObserver vto = tabTextView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                doAnim(tabTextView.getX(), tabTextView.getMeasuredWidth());
                tabTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void doAnim(float startX, float width) {
        // The X and width animations run together under one interpolator, moving the underline
        // from where it is now to the tab's position and size.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mIndicatorView, "X", mIndicatorView.getX(), startX);
        final ViewGroup.LayoutParams lp = mIndicatorView.getLayoutParams();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(lp.width, width);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Width is not an animatable property, so each frame writes the value into the
                // layout params and sets them again to request a new layout.
                lp.width = (int) (float) animation.getAnimatedValue();
                mIndicatorView.setLayoutParams(lp);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(animator, valueAnimator);
        animatorSet.start();
    }

    private void removeParentFirstifExit() {
        // A view can have only one parent. Detaching itemView from an earlier dialog lets dialog()
        // be called more than once without setContentView failing.
        ViewGroup mViewGroup = (ViewGroup) itemView.getParent();
        if (mViewGroup != null) {
            mViewGroup.removeView(itemView);
        }
    }

    /**
     * 底部全宽、高400dp的选择框
     */
    public Dialog dialog() {
        removeParentFirstifExit();
        // A new Dialog is made on each call and replaces mDialog, so finishSelect dismisses the
        // latest one. The caller has to show it.
        mDialog = new Dialog(mContext, R.style.white_bg_dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(itemView);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.AnimDialog);
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                400, mContext.getResources().getDisplayMetrics());
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        mDialog.setCancelable(true);
        return mDialog;
    }
}
