/*
 * Builds a four-level cascading picker (chau, country, province, city) whose tree is parsed with
 * Gson from the text that AssetsJsonConfig returns for world.json, and offers it either as an
 * embeddable view or as a bottom dialog. The constructor inflates the layout, attaches one shared
 * list adapter, then parses the tree and lists the top level. A tap on a list item stores the
 * chosen index, resets deeper indices, fills the next level's names from the chosen bean's
 * children and moves to that tab, while a tap on a tab label only swaps the shared list mData to
 * that level's cached names. Picking a city, or a province without children, closes the dialog if
 * one exists and reports the names to the listener, and an underline indicator slides and resizes
 * to follow the current tab.
 */
package com.dordabex.customize.wordselect;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordabex.customize.R;
import com.dordabex.customize.utils.AssetsJsonConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance keeps its selection state across repeated getView or dialog calls, because the same
 * itemView and lists are reused each time.
 */
public class WorldSelect implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Tab identifiers stored in tabSelect, numbered from the outermost level (1) to the innermost
     * (4); the code only compares them for equality.
     */
    private static final int TAB_CHAU = 1;
    private static final int TAB_COUNTRY = 2;
    private static final int TAB_PROVINCE = 3;
    private static final int TAB_CITY = 4;

    /**
     * Highlight color for the active tab label, the indicator, and the selected row's text and
     * check view; it is set before the constructor body runs, so initView already sees it.
     */
    private int mainColor = Color.parseColor("#FF4040");

    /**
     * Set only by dialog(); it stays null when the picker is used through getView(), and then a
     * final pick just notifies the listener.
     */
    private Dialog mDialog;

    private View itemView;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private LinearLayout mTabLayout;
    private TextView mChauTextView;
    private TextView mCountryTextView;
    private TextView mProvinceTextView;
    private TextView mCityTextView;
    private View mIndicatorView;
    private ListView mListView;

    private SelectAdapter mSelectAdapter;

    private OnSelectListener onSelectListener;

    /**
     * Receives the names picked at each level; city is an empty string when the chosen province
     * has no children.
     */
    public interface OnSelectListener {
        void onSelect(String chau, String country, String province, String city);
    }

    /**
     * Chainable, and valid only after construction since it writes to views made by initView. Only
     * the first tab label and the indicator are recolored here; other labels and list rows take
     * the new color the next time they are styled.
     */
    public WorldSelect setMainColor(int color) {
        mainColor = color;
        mChauTextView.setTextColor(mainColor);
        mIndicatorView.setBackgroundColor(mainColor);
        return this;
    }

    /**
     * Replaces any earlier listener; with null, a final pick only closes the dialog.
     */
    public WorldSelect listener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }

    /**
     * Order matters: initView creates mListView before initAdapter attaches to it, and the adapter
     * must exist before fillData calls notifyDataSetChanged. The list fields declared further down
     * are already set here, because Java runs field initialisers before the constructor body.
     */
    public WorldSelect(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        chauSelectIndex = -1;
        countrySelectIndex = -1;
        provinceSelectIndex = -1;
        citySelectIndex = -1;
        tabSelect = TAB_CHAU;

        initView();
        initAdapter();
        fillData();
    }

    /**
     * Each bean list is kept index-aligned with the name list of the same level, so a list
     * position picks the bean at the same index.
     */
    private List<WorldBean> mChauBeans;
    private WorldBean chauBean;
    private List<WorldBean.ChildrensBeanXX> mCountryBeans;
    private WorldBean.ChildrensBeanXX countryBean;
    private List<WorldBean.ChildrensBeanXX.ChildrensBeanX> mProvinceBeans;
    private WorldBean.ChildrensBeanXX.ChildrensBeanX provinceBean;
    private List<WorldBean.ChildrensBeanXX.ChildrensBeanX.ChildrensBean> mCityBeans;
    private WorldBean.ChildrensBeanXX.ChildrensBeanX.ChildrensBean cityBean;

    /**
     * Gson needs the TypeToken to know the element type, since a generic ArrayList class alone
     * loses it at runtime; the whole tree is parsed in one call.
     */
    private void fillData() {
        String world_json = AssetsJsonConfig.parseFile(mContext, "world.json");
        Log.e("解析assets--", world_json);
        Gson gson = new Gson();
        mChauBeans = gson.fromJson(world_json, new TypeToken<ArrayList<WorldBean>>() {
        }.getType());

        fillChauData();
    }

    private void initView() {
        itemView = mLayoutInflater.inflate(R.layout.layout_world_select, null);
        mTabLayout = itemView.findViewById(R.id.ll_tab);
        mChauTextView = itemView.findViewById(R.id.tv_chau);
        mCountryTextView = itemView.findViewById(R.id.tv_country);
        mProvinceTextView = itemView.findViewById(R.id.tv_province);
        mCityTextView = itemView.findViewById(R.id.tv_city);
        mIndicatorView = itemView.findViewById(R.id.indicator);
        mListView = itemView.findViewById(R.id.lv_list);

        mChauTextView.setOnClickListener(this);
        mCountryTextView.setOnClickListener(this);
        mProvinceTextView.setOnClickListener(this);
        mCityTextView.setOnClickListener(this);

        //获取标签的控件宽度设置下划线的宽度
        mChauTextView.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the label's natural
        // text width before any layout pass, giving the indicator its starting width under the
        // first tab.
        ViewGroup.LayoutParams layoutParams = mIndicatorView.getLayoutParams();
        layoutParams.width = mChauTextView.getMeasuredWidth();
        mIndicatorView.setLayoutParams(layoutParams);

        mChauTextView.setTextColor(mainColor);
    }

    /**
     * One adapter serves every level; switching levels replaces mData's contents, not the adapter.
     */
    private void initAdapter() {
        mSelectAdapter = new SelectAdapter();
        mListView.setAdapter(mSelectAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Name lists per level, cached so a tab label click can redisplay a level without rebuilding
     * it; mData is the list the adapter shows and holds a copy of whichever level is on screen.
     */
    private List<String> mChauData = new ArrayList<>();
    private List<String> mCountryData = new ArrayList<>();
    private List<String> mProvinceData = new ArrayList<>();
    private List<String> mCityData = new ArrayList<>();
    private List<String> mData = new ArrayList<>();

    /**
     * Selected position per level, with -1 meaning none; a pick at one level resets every deeper
     * index to -1, so no stale check shows under a new parent.
     */
    private int chauSelectIndex = -1;
    private int countrySelectIndex = -1;
    private int provinceSelectIndex = -1;
    private int citySelectIndex = -1;

    /**
     * Level currently listed; getView and onItemClick both branch on it, so it has to change
     * together with mData's contents.
     */
    private int tabSelect = TAB_CHAU;

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tv_chau) {
            if (tabSelect == TAB_CHAU) return;
            tabSelect = TAB_CHAU;
            mData.clear();
            mData.addAll(mChauData);
            mSelectAdapter.notifyDataSetChanged();
            selectChauTab();
            doIndicatorAnim(mChauTextView);
        } else if (view.getId() == R.id.tv_country) {
            if (tabSelect == TAB_COUNTRY) return;
            tabSelect = TAB_COUNTRY;
            mData.clear();
            mData.addAll(mCountryData);
            mSelectAdapter.notifyDataSetChanged();
            selectCountryTab();
            doIndicatorAnim(mCountryTextView);
        } else if (view.getId() == R.id.tv_province) {
            if (tabSelect == TAB_PROVINCE) return;
            tabSelect = TAB_PROVINCE;
            mData.clear();
            mData.addAll(mProvinceData);
            mSelectAdapter.notifyDataSetChanged();
            selectProvinceTab();
            doIndicatorAnim(mProvinceTextView);
        } else if (view.getId() == R.id.tv_city) {
            if (tabSelect == TAB_CITY) return;
            tabSelect = TAB_CITY;
            mData.clear();
            mData.addAll(mCityData);
            mSelectAdapter.notifyDataSetChanged();
            selectCityTab();
            doIndicatorAnim(mCityTextView);
        }
    }

    /**
     * Inner, non-static class so it reads the outer mData, tabSelect, selection indices and
     * mainColor directly; it holds no data of its own.
     */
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

            String name = mData.get(position);

            mHolder.mTextView.setText(name);
            // Every bind first resets the check and text color, because a recycled row may still
            // carry the highlight of the row it showed before.
            mHolder.mCheckview.setVisibility(View.INVISIBLE);
            mHolder.mCheckview.setColor(mainColor);
            mHolder.mTextView.setTextColor(Color.BLACK);

            // Only the row whose position equals the current level's selected index is
            // highlighted, and with -1 no row matches. Example: on the country tab with
            // countrySelectIndex 2, only the third row gets the check and main color.
            switch (tabSelect) {
                case TAB_CHAU:
                    if (chauSelectIndex == position) {
                        mHolder.mCheckview.setVisibility(View.VISIBLE);
                        mHolder.mTextView.setTextColor(mainColor);
                    }
                    break;
                case TAB_COUNTRY:
                    if (countrySelectIndex == position) {
                        mHolder.mCheckview.setVisibility(View.VISIBLE);
                        mHolder.mTextView.setTextColor(mainColor);
                    }
                    break;
                case TAB_PROVINCE:
                    if (provinceSelectIndex == position) {
                        mHolder.mCheckview.setVisibility(View.VISIBLE);
                        mHolder.mTextView.setTextColor(mainColor);
                    }
                    break;
                case TAB_CITY:
                    if (citySelectIndex == position) {
                        mHolder.mCheckview.setVisibility(View.VISIBLE);
                        mHolder.mTextView.setTextColor(mainColor);
                    }
                    break;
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
            case TAB_CHAU:
                // Picking a chau voids every deeper choice: indices reset, the country label shows
                // the placeholder text, the two deeper labels are hidden, then country names are
                // loaded and the view moves to that tab.
                chauSelectIndex = position;
                countrySelectIndex = -1;
                provinceSelectIndex = -1;
                citySelectIndex = -1;
                chauBean = mChauBeans.get(position);
                mChauTextView.setText(chauBean.getName());
                mCountryTextView.setVisibility(View.VISIBLE);
                mCountryTextView.setText("请选择");
                mProvinceTextView.setVisibility(View.INVISIBLE);
                mCityTextView.setVisibility(View.INVISIBLE);
                selectCountryTab();
                fillCountryData();
                tabSelect = TAB_COUNTRY;
                doIndicatorAnim(mCountryTextView);
                break;
            case TAB_COUNTRY:
                // Same cascade one level down: the province label becomes the only open deeper tab
                // and its names replace the list.
                countrySelectIndex = position;
                provinceSelectIndex = -1;
                citySelectIndex = -1;
                countryBean = mCountryBeans.get(position);
                mCountryTextView.setText(countryBean.getName());
                mProvinceTextView.setVisibility(View.VISIBLE);
                mProvinceTextView.setText("请选择");
                mCityTextView.setVisibility(View.INVISIBLE);
                selectProvinceTab();
                fillProvincesData();
                tabSelect = TAB_PROVINCE;
                doIndicatorAnim(mProvinceTextView);
                break;
            case TAB_PROVINCE:
                provinceSelectIndex = position;
                citySelectIndex = -1;
                provinceBean = mProvinceBeans.get(position);
                mProvinceTextView.setText(provinceBean.getName());
                // A province with children opens the city level; one without ends the pick here
                // with an empty city name.
                if (provinceBean.getChildrens().size() > 0) {
                    mCityTextView.setVisibility(View.VISIBLE);
                    mCityTextView.setText("请选择");
                    selectCityTab();
                    fillCityData();
                    tabSelect = TAB_CITY;
                    doIndicatorAnim(mCityTextView);
                } else {
                    // hides the city tab an earlier province left showing
                    mCityTextView.setVisibility(View.INVISIBLE);
                    // Names are read from the cached name lists at the stored indices, not from
                    // the beans.
                    String chau = mChauData.get(chauSelectIndex);
                    String countryName = mCountryData.get(countrySelectIndex);
                    String provinceName = mProvinceData.get(provinceSelectIndex);
                    String cityName = "";
                    // Refreshes the rows so the chosen province shows its check, which stays
                    // visible when the picker is embedded through getView.
                    mSelectAdapter.notifyDataSetChanged();
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(chau, countryName, provinceName, cityName);
                    }
                }
                break;
            case TAB_CITY:
                // Final level: records the pick and reports every name. tabSelect stays on the
                // city level, so a later tap here just replaces the city and reports again.
                citySelectIndex = position;
                cityBean = mCityBeans.get(position);
                mCityTextView.setText(cityBean.getName());
                String chau = mChauData.get(chauSelectIndex);
                String countryName = mCountryData.get(countrySelectIndex);
                String provinceName = mProvinceData.get(provinceSelectIndex);
                String cityName = mCityData.get(citySelectIndex);
                mSelectAdapter.notifyDataSetChanged();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (onSelectListener != null) {
                    onSelectListener.onSelect(chau, countryName, provinceName, cityName);
                }
                break;
        }
    }

    /**
     * Rebuilds the top-level names from the parsed beans and shows them; it runs once, from
     * fillData.
     */
    private void fillChauData() {
        mChauData.clear();
        for (WorldBean bean : mChauBeans) {
            mChauData.add(bean.getName());
        }
        mData.clear();
        mData.addAll(mChauData);
        mSelectAdapter.notifyDataSetChanged();
    }

    /**
     * With no chau bean chosen only the country names are cleared and mData is left as is;
     * otherwise mCountryBeans becomes the chosen bean's children so later positions index into
     * them.
     */
    private void fillCountryData() {
        mCountryData.clear();
        if (chauBean != null) {
            mCountryBeans = chauBean.getChildrens();
            for (WorldBean.ChildrensBeanXX beanXX : mCountryBeans) {
                mCountryData.add(beanXX.getName());
            }
            mData.clear();
            mData.addAll(mCountryData);
            mSelectAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Same pattern as fillCountryData, fed by the chosen country's children.
     */
    private void fillProvincesData() {
        mProvinceData.clear();
        if (countryBean != null) {
            mProvinceBeans = countryBean.getChildrens();
            for (WorldBean.ChildrensBeanXX.ChildrensBeanX beanX : mProvinceBeans) {
                mProvinceData.add(beanX.getName());
            }
            mData.clear();
            mData.addAll(mProvinceData);
            mSelectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern again, fed by the chosen province's children.
     */
    private void fillCityData() {
        mCityData.clear();
        if (provinceBean != null) {
            mCityBeans = provinceBean.getChildrens();
            for (WorldBean.ChildrensBeanXX.ChildrensBeanX.ChildrensBean bean : mCityBeans) {
                mCityData.add(bean.getName());
            }
            mData.clear();
            mData.addAll(mCityData);
            mSelectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Colors the active label with mainColor and the rest black; the four select methods differ
     * only in which label is highlighted.
     */
    private void selectChauTab() {
        mChauTextView.setTextColor(mainColor);
        mCountryTextView.setTextColor(Color.BLACK);
        mProvinceTextView.setTextColor(Color.BLACK);
        mCityTextView.setTextColor(Color.BLACK);
    }

    private void selectCountryTab() {
        mChauTextView.setTextColor(Color.BLACK);
        mCountryTextView.setTextColor(mainColor);
        mProvinceTextView.setTextColor(Color.BLACK);
        mCityTextView.setTextColor(Color.BLACK);
    }


    private void selectProvinceTab() {
        mChauTextView.setTextColor(Color.BLACK);
        mCountryTextView.setTextColor(Color.BLACK);
        mProvinceTextView.setTextColor(mainColor);
        mCityTextView.setTextColor(Color.BLACK);
    }

    private void selectCityTab() {
        mChauTextView.setTextColor(Color.BLACK);
        mCountryTextView.setTextColor(Color.BLACK);
        mProvinceTextView.setTextColor(Color.BLACK);
        mCityTextView.setTextColor(mainColor);
    }

    /**
     * Defers the measurement to the next global layout pass, because a label whose text or
     * visibility just changed has not been laid out yet and would report its old x and width. The
     * listener removes itself after one run so later layouts do not replay the animation.
     */
    private void doIndicatorAnim(final TextView tabTextView) {
        ViewTreeObserver vto = tabTextView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float startX = tabTextView.getX();
                float width = tabTextView.getMeasuredWidth();
                doAnim(startX, width);
                ViewTreeObserver obs = tabTextView.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Slides the indicator from its current x to startX while resizing it from its current layout
     * width to width, both in one AnimatorSet so they share the interpolator. Example: from x 0
     * and width 80 to x 120 and width 96, each frame applies a width between 80 and 96, truncated
     * to int by the cast.
     */
    private void doAnim(float startX, float width) {
        // ObjectAnimator resolves the "X" property to the view's setX method.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mIndicatorView, "X", mIndicatorView.getX(), startX);
        final ViewGroup.LayoutParams lp = mIndicatorView.getLayoutParams();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(lp.width, width);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float width = (float) animation.getAnimatedValue();
                lp.width = (int) width;
                mIndicatorView.setLayoutParams(lp);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(animator, valueAnimator);
        animatorSet.start();
    }

    /**
     * Returns the same itemView every time, first detached from any earlier parent, because a view
     * can have only one parent and adding it to a second one throws.
     */
    public View getView() {
        removeParentFirstifExit();
        return itemView;
    }

    private void removeParentFirstifExit() {
        ViewGroup mViewGroup = (ViewGroup) itemView.getParent();
        if (mViewGroup != null) {
            mViewGroup.removeView(itemView);
        }
    }

    /**
     * Creates a new Dialog on each call and keeps it in mDialog, so a final pick dismisses only
     * the latest one. The window spans the screen width, is 400 dp tall and sits at the bottom.
     * Example: at a density of 2.0 the height is 800 px, at 2.75 it is 1100 px.
     */
    public Dialog dialog() {

        removeParentFirstifExit();
        mDialog = new Dialog(mContext, R.style.white_bg_dialog);
        // requestWindowFeature has to come before setContentView, which is why the title is
        // removed first.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(itemView);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.AnimDialog);
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;  //dialog宽度为屏幕宽度
        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                400, mContext.getResources().getDisplayMetrics());

        dialogWindow.setGravity(Gravity.BOTTOM);

        dialogWindow.setAttributes(lp);

        // A cancel closes the dialog without calling the listener and leaves the stored selections
        // as they were.
        mDialog.setCancelable(true);
        return mDialog;
    }
}
