/*
 * Runs the form for publishing a new tea tasting or editing an existing one, chosen by the "type"
 * intent extra ("create" or "edit"). Picked images are uploaded at once, and the returned URLs go
 * into pics, a list that ends with an "add" entry while there is room for more. Text fields,
 * origin, location, tea type and brand are gathered into one CreateTeaBean. That bean is used
 * three ways: saved as a JSON draft in shared preferences, used to fill the views back from a
 * draft or an intent extra, and sent to the create or edit endpoint once checkInputData passes.
 * Location and type-brand choices come back through onActivityResult with request codes 100 and
 * 300.
 */
package com.garvebex.ask.tea.activity.create;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.imageselector.ShowPicActivity;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.google.gson.Gson;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.ViolentClickUtils;
import com.dordabex.customize.cityselect.CitySelect;
import com.dordabex.network.entity.BrandInfo;
import com.dordabex.network.entity.GoodsTypeInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.goodstype.GoodsTypeActivity;
import com.garvebex.ask.tea.activity.my.address.LocationActivity;
import com.garvebex.ask.tea.activity.my.company.AgreementActivity;
import com.garvebex.ask.tea.adapter.tea.CreateTasteImgAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;
import com.garvebex.ask.tea.entity.CreateTeaBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CreateTeaActivity extends BaseTitleActivity {
    EditText et_beautiful_article;
    TextView et_count;
    TextView et_total;
    TextView et_buyLimit;
    TextView et_price;
    TextView et_deposit;
    TextView et_postage;
    TextView tv_article_count;
    LinearLayout ll_location;
    ImageView iv_choose;
    TextView tv_place,tv_location_address,tv_brand_goodsType;
    LinearLayout ll_save_draft;
    TextView tv_tasting_notes;
    TextView tv_create;

    RecyclerView rc_pics;
    CreateTasteImgAdapter imgAdapter;
    /**
     * Holds uploaded image URLs followed, when room remains, by the literal "add" entry, which
     * item clicks treat as the picker trigger. The adapter reads this same list, so every change
     * to it is followed by notifyDataSetChanged.
     */
    List<String> pics = new ArrayList<>();
    /**
     * Upper limit of real images: the "add" entry is dropped once uploads push the list past this,
     * and it is added back after a delete.
     */
    int picsCount = 9;
    String type;
    /**
     * Read only in edit mode; stays 0 when the extra is absent.
     */
    int tasteId;
    /**
     * Single bean shared by draft saving, restoring and submitting; initData replaces it with a
     * stored draft or the bean passed for editing.
     */
    CreateTeaBean createTeaBean = new CreateTeaBean();
    GoodsTypeInfo selectTypeInfo;//选择的商品类型

    @Override
    public int setContainsLayout() {
        return R.layout.act_create_tea;
    }

    /**
     * Order matters: initView must bind the views that saveDraft(false) fills, and initPics must
     * create the adapter before initData adds entries and notifies it.
     */
    @Override
    public void start() {
        setTitle("发布试喝");
        initView();
        initPics();
        initData();
    }

    private void initView() {
        tv_article_count = findViewById(R.id.tv_article_count);
        et_beautiful_article = findViewById(R.id.et_beautiful_article);
        et_beautiful_article.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString().trim();
                tv_article_count.setText("已写" + content.length() + "字");
            }
        });

        et_beautiful_article.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only when the text can scroll does the parent get blocked from taking the
                // gesture, so long text scrolls inside the box; the block is lifted on ACTION_UP.
                // Returning false lets the EditText still handle the touch itself.
                if (et_beautiful_article.canScrollVertically(1)
                        || et_beautiful_article.canScrollVertically(-1)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });

        tv_brand_goodsType = findViewById(R.id.tv_brand_goodsType);
        tv_brand_goodsType.setOnClickListener(this);
        tv_place = findViewById(R.id.tv_place);
        tv_place.setOnClickListener(this);
        ll_location = findViewById(R.id.ll_location);
        ll_location.setOnClickListener(this);
        tv_location_address = findViewById(R.id.tv_location_address);
        iv_choose = findViewById(R.id.iv_choose);
        iv_choose.setOnClickListener(this);
        ll_save_draft = findViewById(R.id.ll_save_draft);
        ll_save_draft.setOnClickListener(this);
        tv_tasting_notes = findViewById(R.id.tv_tasting_notes);
        tv_tasting_notes.setOnClickListener(this);
        tv_create = findViewById(R.id.tv_create);
        tv_create.setOnClickListener(this);


        et_count = findViewById(R.id.et_count);
        et_total = findViewById(R.id.et_total);
        et_buyLimit = findViewById(R.id.et_buyLimit);
        et_price = findViewById(R.id.et_price);
        et_deposit = findViewById(R.id.et_deposit);
        et_postage = findViewById(R.id.et_postage);

    }

    private void initPics() {
        rc_pics = findViewById(R.id.rc_pics);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        rc_pics.setLayoutManager(manager);

        imgAdapter = new CreateTasteImgAdapter(this, pics);
        rc_pics.setAdapter(imgAdapter);
        imgAdapter.setClickCallBack(new CreateTasteImgAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                // The "add" entry opens the picker; a real URL opens a full view of that picture.
                String s = pics.get(position);
                if (s.equals("add")) {
                    // The allowed count is picsCount - pics.size() + 1 because pics includes the
                    // "add" entry: with 3 images plus it, size 4 gives 9 - 4 + 1 = 6 more. The
                    // result returns with request code 111.
                    ImageSelector.builder()
                            .useCamera(true) // 设置是否使用拍照
                            .setCrop(false)  // 设置是否使用图片剪切功能。
                            .setCropRatio(1f)// 图片剪切的宽高比
                            .setMaxSelectCount(picsCount - pics.size() + 1) // 图片的最大选择数量
                            .canPreview(true)// 是否可以预览图片
                            .start(CreateTeaActivity.this, 111);
                } else {
                    Intent intent = new Intent(CreateTeaActivity.this, ShowPicActivity.class);
                    intent.putExtra("pic", s);
                    startActivity(intent);
                }
            }

            @Override
            public void delClick(int position) {
                // After a removal, "add" is appended again if the list no longer ends with it: 9
                // images with no "add", delete one, and the list becomes 8 images then "add".
                pics.remove(position);
                imgAdapter.notifyDataSetChanged();

                if (pics.size() <= picsCount) {
                    if (!pics.get(pics.size() - 1).equals("add")) {
                        pics.add("add");
                        imgAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    private void initData() {
        // Expects "create" or "edit"; any other value leaves pics empty, with no add entry.
        type = getIntent().getStringExtra("type");
        if (type.equals("create")) {
            // A create screen resumes the stored draft JSON; an empty string means there is no
            // draft.
            String createTeaBeanJson = (String) HomeApplication.sp.get(SharedPreferencesParameter.createTea, "");

            if (TextUtils.isEmpty(createTeaBeanJson)) {
                createTeaBean = new CreateTeaBean();
                pics.add("add");
                imgAdapter.notifyDataSetChanged();
            } else {
                Gson gson = new Gson();
                createTeaBean = gson.fromJson(createTeaBeanJson, CreateTeaBean.class);

                // Draft pics were saved together with their "add" entry, so it comes back in
                // place.
                pics.addAll(createTeaBean.getPics());//回显图片
                imgAdapter.notifyDataSetChanged();

                saveDraft(false);//回显输入文字
            }

        } else if (type.equals("edit")) {
            tasteId = getIntent().getIntExtra("tasteId", 0);
            // In edit mode the bean arrives serialized in the intent, and its pics are shown as
            // they are.
            createTeaBean = (CreateTeaBean) getIntent().getSerializableExtra("createTeaBean");
            pics.addAll(createTeaBean.getPics());//回显图片
            imgAdapter.notifyDataSetChanged();

            saveDraft(false);//回显输入文字
        }

    }

    /**
     * Whether the tasting terms are accepted; submit checks this last.
     */
    boolean is_choose = false;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_create://创建试喝
                checkInputData();
                break;
            case R.id.iv_choose://选择协议
                // A tap that the helper reports as a fast repeat is ignored; any other tap flips
                // the flag and its checkbox image.
                if (ViolentClickUtils.isFastDoubleClick(R.id.iv_choose)) {
                } else {
                    if (!is_choose) {
                        is_choose = true;
                        iv_choose.setImageResource(R.mipmap.ic_login_select);
                    } else {
                        is_choose = false;
                        iv_choose.setImageResource(R.mipmap.ic_login_not_select);
                    }
                }
                break;
            case R.id.tv_tasting_notes://试喝须知
                Intent intent = new Intent(this, AgreementActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.tv_place:
                // Joins province, city and area with no separator into the origin label, which
                // submit requires to be non-empty.
                CitySelect citySelect = new CitySelect(CreateTeaActivity.this);
                citySelect.setMainColor(0xffff0000).listener(new CitySelect.OnSelectListener() {
                    @Override
                    public void onSelect(String province, String city, String area) {
                        tv_place.setText(province + city + area);
                    }
                }).dialog().show();
                break;
            case R.id.ll_location://发布地点
                // Answered with result code 200 and the address in the "shopAddress" extra.
                startActivityForResult(new Intent(CreateTeaActivity.this, LocationActivity.class), 100);
                break;
            case R.id.ll_save_draft://保存为草稿
                // Only a new tasting keeps a draft, and the saving branch also closes the screen.
                if (type.equals("create")) {
                    saveDraft(true);
                } else {
                    showMsg("修改商品不存草稿");
                }
                break;
            case R.id.tv_brand_goodsType:
                // Answered with result code 200 and both the chosen type and brand as extras.
                startActivityForResult(new Intent(CreateTeaActivity.this, GoodsTypeActivity.class), 300);
                break;

        }
    }

    BrandInfo selectBrandInfo;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image picker returns RESULT_OK here. The location and goods-type screens
        // answer with the custom code 200, which is why they are checked in the else branches.
        if (RESULT_OK == resultCode) {
            if (requestCode == 111) {//选择图片
                // Local paths from the picker are uploaded straight away; only the URLs the server
                // returns enter pics.
                List<String> images = data.getStringArrayListExtra("select_result");
                setPhoto(images);
            }

        } else if (requestCode == 100 && resultCode == 200) {//选择发布地点
            String showAddress = data.getStringExtra("shopAddress");
            tv_location_address.setText(showAddress);

        }else if (requestCode == 300 && resultCode == 200){//选择商品类型和品牌
            // Both objects are kept and shown joined by "、". They are copied into the bean later,
            // on save or submit.
            selectTypeInfo = (GoodsTypeInfo)data.getSerializableExtra("selectTypeInfo");
            selectBrandInfo = (BrandInfo)data.getSerializableExtra("selectBrandInfo");
            tv_brand_goodsType.setText(selectTypeInfo.getName()+"、"+selectBrandInfo.getName());
        }
    }

    /**
     * 保存草稿
     */
    private void saveDraft(boolean isSave) {

        // Saving copies every field into the bean, writes its JSON under the createTea key and
        // closes the screen. Name and description both take the article text.
        if (isSave) {
            createTeaBean.setPics(pics);
            createTeaBean.setName(et_beautiful_article.getText().toString().trim());
            createTeaBean.setDescr(et_beautiful_article.getText().toString().trim());
            createTeaBean.setPlace(tv_place.getText().toString().trim());
            createTeaBean.setAddr(tv_location_address.getText().toString().trim());

            createTeaBean.setCount(et_count.getText().toString().trim());
            createTeaBean.setTotal(et_total.getText().toString().trim());
            createTeaBean.setBuyLimit(et_buyLimit.getText().toString().trim());
            createTeaBean.setPrice(et_price.getText().toString().trim());
            createTeaBean.setDeposit(et_deposit.getText().toString().trim());
            createTeaBean.setPostage(et_postage.getText().toString().trim());

            // Type and brand are written only when chosen in this session or rebuilt on restore;
            // otherwise the values already in the bean stay.
            if(selectTypeInfo != null){
                createTeaBean.setGoodsTypeId(selectTypeInfo.getId());
                createTeaBean.setGoodsTypeName(selectTypeInfo.getName());
            }
            if(selectBrandInfo != null){
                createTeaBean.setBrandId(selectBrandInfo.getId());
                createTeaBean.setBrandName(selectBrandInfo.getName());
            }

            Gson gson = new Gson();
            String json = gson.toJson(createTeaBean);
            HomeApplication.sp.put(SharedPreferencesParameter.createTea, json);
            finish();
        } else {//回显数据
            // Restoring fills each view. setText also fires the article watcher, and the next line
            // then sets the count from the stored text's length. The description must be non-null
            // here; a saved draft always stores a string.
            et_beautiful_article.setText(createTeaBean.getDescr());
            tv_article_count.setText("已写" + createTeaBean.getDescr().length() + "字");
            tv_place.setText(createTeaBean.getPlace());
            tv_location_address.setText(createTeaBean.getAddr());
            et_count.setText(createTeaBean.getCount());
            et_total.setText(createTeaBean.getTotal());
            et_buyLimit.setText(createTeaBean.getBuyLimit());
            et_price.setText(createTeaBean.getPrice());
            et_deposit.setText(createTeaBean.getDeposit());
            et_postage.setText(createTeaBean.getPostage());

            // When nothing was chosen, the names are null and the label stays empty.
            if(!TextUtils.isEmpty(createTeaBean.getGoodsTypeName())){
                tv_brand_goodsType.setText(createTeaBean.getGoodsTypeName()+"、"+createTeaBean.getBrandName());
            }


            // Rebuilds the selections from stored ids and names, so a restored form passes the
            // type and brand check without reopening the picker. Skipped when a selection already
            // exists.
            if(!TextUtils.isEmpty(createTeaBean.getGoodsTypeName()) && selectTypeInfo == null){
                selectTypeInfo = new GoodsTypeInfo();
                selectTypeInfo.setId(createTeaBean.getGoodsTypeId());
                selectTypeInfo.setName(createTeaBean.getGoodsTypeName());
            }
            if(!TextUtils.isEmpty(createTeaBean.getBrandName()) && selectBrandInfo == null){
                selectBrandInfo = new BrandInfo();
                selectBrandInfo.setId(createTeaBean.getBrandId());
                selectBrandInfo.setName(createTeaBean.getBrandName());
            }
        }

    }

    /**
     * 校验各个输入框
     */
    private void checkInputData() {
        // Works on a copy so the visible list keeps its add entry if a check fails. A trailing
        // "add" is dropped, e.g. [a, b, add] becomes [a, b], which fails the three-image minimum.
        List<String> listPic = new ArrayList<>();
        listPic.addAll(pics);
        if (listPic.get(listPic.size() - 1).equals("add")) {
            listPic.remove("add");
        }
        if (listPic.size() < 3) {
            showMsg("至少添加三张图片");
            return;
        }

        // Checks run in a fixed order, and the first failing one shows its message and stops;
        // acceptance of the terms is checked last.
        String descr = et_beautiful_article.getText().toString().trim();
        if (TextUtils.isEmpty(descr)) {
            showMsg("请留下试喝美文");
            return;
        }

        if(selectTypeInfo == null || selectBrandInfo == null){
            showMsg("请选择茶类、品牌");
            return;
        }

        String place = tv_place.getText().toString().trim();
        if(TextUtils.isEmpty(place)){
            showMsg("请选择商品的产地");
            return;
        }

        String addr = tv_location_address.getText().toString().trim();
        if (TextUtils.isEmpty(addr)) {
            showMsg("请标记发布地点");
            return;
        }
        String count = et_count.getText().toString().trim();
        if (TextUtils.isEmpty(count)) {
            showMsg("请输入规格");
            return;
        }
        String total = et_total.getText().toString().trim();
        if (TextUtils.isEmpty(total)) {
            showMsg("请输入库存");
            return;
        }
        String buyLimit = et_buyLimit.getText().toString().trim();
        if (TextUtils.isEmpty(buyLimit)) {
            showMsg("请输入限领数量");
            return;
        }
        String price = et_price.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            showMsg("请输入商品的价值");
            return;
        }
        String deposit = et_deposit.getText().toString().trim();
        if (TextUtils.isEmpty(deposit)) {
            showMsg("请输入押金");
            return;
        }
        String postage = et_postage.getText().toString().trim();
        if (TextUtils.isEmpty(postage)) {
            showMsg("请输入邮费");
            return;
        }
        if (!is_choose) {
            showMsg("请先同意《试喝须知》");
            return;
        }

        // The bean is overwritten only after every check passes, and the picture list it gets has
        // no "add" entry.
        createTeaBean.setPics(listPic);
        createTeaBean.setName(descr);
        createTeaBean.setDescr(descr);
        createTeaBean.setPlace(place);
        createTeaBean.setAddr(addr);
        createTeaBean.setCount(count);
        createTeaBean.setTotal(total);
        createTeaBean.setBuyLimit(buyLimit);
        createTeaBean.setPrice(price);
        createTeaBean.setDeposit(deposit);
        createTeaBean.setPostage(postage);

        createTeaBean.setGoodsTypeId(selectTypeInfo.getId());
        createTeaBean.setGoodsTypeName(selectTypeInfo.getName());
        createTeaBean.setBrandId(selectBrandInfo.getId());
        createTeaBean.setBrandName(selectBrandInfo.getName());

        // The same bean goes to a different endpoint depending on the mode read in initData.
        if(type.equals("create")){
            createTea();
        }else if(type.equals("edit")){
            editTea();
        }
    }

    /**
     * 上传文件
     */
    private void setPhoto(List<String> images) {
        // Each path becomes a part named "files" in one multipart request, sent with the stored
        // token.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        List<MultipartBody.Part> pictures = new ArrayList<>();
        for (String url : images) {
            File file = new File(url);
            RequestBody fileRQ = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("files", file.getName()
                    , fileRQ);
            pictures.add(part);
        }
        NetworkSubscribe subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().fileUpload(token, pictures),
                new ResponseListener<ResponseData<List<String>>>() {
                    @Override
                    public void Success(ResponseData<List<String>> responseData) {
                        List<String> paths = responseData.getData();
                        for (String url : paths) {
                            Log.e("图片上传成功---", url);
                            // Each URL is inserted at index 0, so new uploads land before older
                            // images and a batch ends up in reverse order, while "add" stays last.
                            pics.add(0, url);
                        }
                        imgAdapter.notifyDataSetChanged();
                        // E.g. 8 images plus "add", then one upload, gives 10 entries; "add" is
                        // removed, leaving 9 images and no way to pick more until one is deleted.
                        if (pics.size() > picsCount && pics.get(pics.size() - 1).equals("add")) {
                            pics.remove("add");
                            imgAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void Fail(ApiException e) {
                        // On failure nothing is added to pics, and the picked files are not kept.
                        showMsg(e.getDisplayMessage());
                    }

                    @Override
                    public void Complete() {

                    }
                });
    }

    /**
     * 创建试喝
     */
    private void createTea() {
        // The whole bean is serialized to JSON and sent as the request body with the stored token.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        Gson gson = new Gson();
        String json = gson.toJson(createTeaBean);

        Log.e("createTea-----", json);
        RequestBody body = RequestBodyUtils.convertMapToBody(json);
        NetworkSubscribe subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().createTea(token,body),
                new ResponseListener<ResponseData>() {
                    @Override
                    public void Success(ResponseData res) {
                        showMsg(res.getMsg());
                        // Clears the stored draft so the next create starts blank; on failure the
                        // draft and the form are left as they were.
                        HomeApplication.sp.put(SharedPreferencesParameter.createTea,"");
                        finish();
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
     * 编辑试喝
     */
    private void editTea() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        Gson gson = new Gson();
        String json = gson.toJson(createTeaBean);

        Log.e("editTea-----", json);
        RequestBody body = RequestBodyUtils.convertMapToBody(json);
        NetworkSubscribe subscribe = new NetworkSubscribe<>();
        // The edit is addressed by the tasting id from the intent, passed as text. No draft is
        // read or written in this path.
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().editTea(token,tasteId+"",body),
                new ResponseListener<ResponseData>() {
                    @Override
                    public void Success(ResponseData res) {
                        showMsg(res.getMsg());
                        finish();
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
