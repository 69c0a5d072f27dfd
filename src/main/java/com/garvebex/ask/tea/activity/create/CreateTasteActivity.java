/*
 * Screen for composing and publishing a tasting post from photos, a written piece, a location, an
 * item chosen from the list passed in the launching intent, and an agreement checkbox. start wires
 * the views, then the photo strip, then restores any JSON draft from shared preferences; that
 * order matters because restoring needs the adapter and the text fields to exist. Picked photos
 * are uploaded at once, and only the URLs the server returns are kept in pics. checkInputData
 * validates the inputs and fills createTasteBean, and createTaste sends it as JSON. Saving a draft
 * writes the same bean back to preferences and closes the screen, while a successful publish
 * clears the draft.
 */
package com.garvebex.ask.tea.activity.create;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.ShowPicActivity;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.google.gson.Gson;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.ViolentClickUtils;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.network.entity.PublishInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.my.address.LocationActivity;
import com.garvebex.ask.tea.activity.my.company.AgreementActivity;
import com.garvebex.ask.tea.adapter.tea.CreatePublishAdapter;
import com.garvebex.ask.tea.adapter.tea.CreateTasteImgAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;
import com.garvebex.ask.tea.entity.CreateTasteBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * @描述 发布品测页面
 */

public class CreateTasteActivity extends BaseTitleActivity {
    RelativeLayout rl_label;
    ImageView iv_label_pics;
    CircleImageView civ_label;
    TextView tv_label_name;
    TextView tv_label_content;
    TextView tv_article_count;
    EditText et_beautiful_article;
    LinearLayout ll_location;
    TextView tv_location_address;
    ImageView iv_choose;
    LinearLayout ll_save_draft;
    TextView tv_tasting_notes;
    TextView tv_create;
    RecyclerView rc_pics;
    CreateTasteImgAdapter imgAdapter;
    /**
     * Uploaded image URLs shown in the horizontal strip, plus the sentinel string "add" as the
     * last entry while fewer than picsCount images are held; the adapter renders that sentinel as
     * the add tile.
     */
    List<String> pics = new ArrayList<>();
    /**
     * Upper limit of real images; once it is reached, the "add" sentinel is dropped from pics.
     */
    int picsCount = 9;
    /**
     * Bottom sheet for choosing the item; it stays null when the intent list is empty, so tapping
     * the label row then does nothing.
     */
    Dialog publishDialog;
    /**
     * Item whose picture, logo, description and shop name fill the label row; its ids are copied
     * into the bean on save and on publish.
     */
    PublishInfo choosePublishInfo;
    List<PublishInfo> publishInfoList;
    /**
     * Agreement checkbox state; publishing is refused while it is false.
     */
    boolean is_choose = false;
    /**
     * Draft and request payload; it is replaced by the deserialized draft in initData and
     * serialized both for the draft and for the publish request.
     */
    CreateTasteBean createTasteBean = new CreateTasteBean();

    @Override
    public int setContainsLayout() {
        return R.layout.act_create_taste;
    }

    @Override
    public void start() {
        setTitle("发布品测");
        // initData restores text into views and notifies imgAdapter, so both init calls must run
        // before it.
        initView();
        initPics();
        initData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_choose:
                // Rapid repeat taps on the checkbox are ignored, so one quick double tap cannot
                // toggle it twice.
                if (!ViolentClickUtils.isFastDoubleClick(R.id.iv_choose)) {
                    if (!is_choose) {
                        is_choose = true;
                        iv_choose.setImageResource(R.mipmap.ic_login_select);
                    } else {
                        is_choose = false;
                        iv_choose.setImageResource(R.mipmap.ic_login_not_select);
                    }
                }
                break;
            case R.id.tv_tasting_notes:
                Intent intent = new Intent(this, AgreementActivity.class);
                // The value 3 is passed under "type" to the agreement screen.
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.ll_save_draft:
                // true means collect the current inputs, store them and close the screen, as
                // opposed to restoring them.
                saveDraft(true);
                break;
            case R.id.tv_create:
                checkInputData();
                break;
            case R.id.rl_label:
                // The dialog is built only when there are items to choose, hence the null check.
                if (publishDialog != null && !publishDialog.isShowing()) {
                    publishDialog.show();
                }
                break;
            case R.id.ll_location:
                // Request code 100 is matched in onActivityResult to read back the chosen address.
                startActivityForResult(new Intent(this, LocationActivity.class), 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is -1, so the location screen's result code 200 is not caught here and is
        // handled in the else branch.
        if (RESULT_OK == resultCode) {
            //返回多张照片路径
            if (requestCode == 111) {
                // The image selector returns the chosen local file paths under "select_result";
                // they are uploaded before anything is added to pics.
                ArrayList<String> images = data.getStringArrayListExtra("select_result");
                setPhoto(images);
            }
        } else {
            if (requestCode == 100 && resultCode == 200) {
                //地址
                String address = data.getStringExtra("shopAddress");
                tv_location_address.setText(address);
            }
        }

    }

    private void initView() {
        rl_label = findViewById(R.id.rl_label);
        rl_label.setOnClickListener(this);
        iv_label_pics = findViewById(R.id.iv_label_pics);
        civ_label = findViewById(R.id.civ_label);
        tv_label_name = findViewById(R.id.tv_label_name);
        tv_label_content = findViewById(R.id.tv_label_content);
        tv_article_count = findViewById(R.id.tv_article_count);

        et_beautiful_article = findViewById(R.id.et_beautiful_article);
        et_beautiful_article.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is taken from trimmed text, so leading and trailing whitespace is not
                // counted.
                String content = s.toString().trim();
                tv_article_count.setText("已写" + content.length() + "字");
            }
        });
        et_beautiful_article.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only when the field has text to scroll does it ask the parent not to intercept
                // touches, so dragging scrolls the text rather than the page; on ACTION_UP the
                // parent gets interception back. Returning false leaves normal EditText handling
                // intact.
                if (et_beautiful_article.canScrollVertically(1) || et_beautiful_article.canScrollVertically(-1)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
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
    }


    private void initPics() {
        rc_pics = findViewById(R.id.rc_pics);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rc_pics.setLayoutManager(linearLayoutManager);
        imgAdapter = new CreateTasteImgAdapter(this, pics);
        rc_pics.setAdapter(imgAdapter);
        imgAdapter.setClickCallBack(new CreateTasteImgAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                String url = pics.get(position);
                // A tap on the sentinel opens the picker; any other entry is a URL and is shown
                // full screen.
                if (url.equals("add")) {
                    ImageSelector.builder()
                            .useCamera(true)
                            .setCrop(false)
                            .setCropRatio(1)
                            .setMaxSelectCount(picsCount - pics.size() + 1)
                            .canPreview(true)
                            .start(CreateTasteActivity.this, 111);
                } else {
                    Intent intent = new Intent(CreateTasteActivity.this, ShowPicActivity.class);
                    intent.putExtra("pic", url);
                    startActivity(intent);
                }
            }

            @Override
            public void delClick(int position) {
                pics.remove(position);
                imgAdapter.notifyDataSetChanged();
                // Puts the sentinel back after a deletion when it is no longer last; with 9 photos
                // and no sentinel, deleting one leaves 8 and "add" is appended, giving 9 entries.
                if (pics.size() <= picsCount && !pics.get(pics.size() - 1).equals("add")) {
                    pics.add("add");
                    imgAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initData() {
        // An empty string means there is no saved draft.
        String data = (String) HomeApplication.sp.get(SharedPreferencesParameter.createTaste, "");
        if (TextUtils.isEmpty(data)) {
            createTasteBean = new CreateTasteBean();
            // A new draft starts with only the add tile.
            pics.add("add");
            imgAdapter.notifyDataSetChanged();
        } else {
            Gson gson = new Gson();
            createTasteBean = gson.fromJson(data, CreateTasteBean.class);
            if (createTasteBean.getPics() == null) {
                pics.add("add");
            } else {
                // The saved list already holds the sentinel as it was when the draft was stored,
                // so it is not added again here.
                pics.addAll(createTasteBean.getPics());
            }
            imgAdapter.notifyDataSetChanged();
            // false restores the draft's description and address into the views instead of saving.
            saveDraft(false);
        }
        publishInfoList = (List<PublishInfo>) getIntent().getSerializableExtra("publishInfoList");
        // Defaults to the first item, then prefers the one whose id matches the draft's tasteId,
        // so a restored draft reselects its item when it is still offered.
        if (publishInfoList.size() > 0) {
            choosePublishInfo = publishInfoList.get(0);
            for (PublishInfo publishInfo : publishInfoList) {
                if (createTasteBean.getTasteId() == publishInfo.getId()) {
                    choosePublishInfo = publishInfo;
                    break;
                }
            }
            showTaste();
            showTasteDialog();
        }
    }

    private void showTaste() {
        if (choosePublishInfo != null) {
            // Reads the first entry of getPics, so each item is expected to carry at least one
            // picture.
            Glide.with(this)
                    .load(choosePublishInfo.getPics().get(0))
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(iv_label_pics);

            Glide.with(this)
                    .load(choosePublishInfo.getTrademark())
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(civ_label);

            tv_label_content.setText(choosePublishInfo.getDescr());
            tv_label_name.setText(choosePublishInfo.getShopName());
        }

    }

    private void showTasteDialog() {
        // The dialog is a bottom sheet covering the full screen width and 40% of its height; on a
        // display 2000 pixels tall that is 800 pixels.
        View view = LayoutInflater.from(this).inflate(R.layout.view_create_publish, null);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        publishDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        publishDialog.setContentView(view);
        Window dialogWindow = publishDialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = display.getWidth(); //宽度
        lp.height = (int) (display.getHeight() * 0.4); // 高度
        dialogWindow.setAttributes(lp);
        TextView tv_close = view.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishDialog.dismiss();
            }
        });
        RecyclerView rv_publish = view.findViewById(R.id.rv_publish);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_publish.setLayoutManager(manager);
        CreatePublishAdapter publishAdapter = new CreatePublishAdapter(this, publishInfoList);
        rv_publish.setAdapter(publishAdapter);
        publishAdapter.setClickCallBack(new CreatePublishAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                // Picking a row closes the sheet and refreshes the label row with that item.
                publishDialog.dismiss();
                choosePublishInfo = publishInfoList.get(position);
                showTaste();
            }
        });
    }

    private void saveDraft(boolean isJumpAc) {
        if (isJumpAc) {
            // The list stored here still contains the "add" sentinel, which initData relies on
            // when it restores pics unchanged.
            createTasteBean.setPics(pics);
            createTasteBean.setDescr(et_beautiful_article.getText().toString().trim());
            createTasteBean.setAddr(tv_location_address.getText().toString().trim());
            // Without a chosen item the ids already in the bean are kept as they are.
            if (choosePublishInfo != null) {
                createTasteBean.setOrderId(choosePublishInfo.getOrderId());
                createTasteBean.setOrderCode(choosePublishInfo.getOrderCode());
                createTasteBean.setShopId(choosePublishInfo.getShopId());
                createTasteBean.setTasteId(choosePublishInfo.getId());
            }
            Gson gson = new Gson();
            String data = gson.toJson(createTasteBean);
            // The draft lives under the createTaste preference key as the bean's JSON, and a later
            // publish clears it.
            HomeApplication.sp.put(SharedPreferencesParameter.createTaste, data);
            finish();
        } else {
            // Each field is restored only if the draft had it; setText also fires the text
            // watcher.
            if (createTasteBean.getDescr() != null) {
                et_beautiful_article.setText(createTasteBean.getDescr());
                tv_article_count.setText("已写" + createTasteBean.getDescr().length() + "字");
            }
            if (createTasteBean.getAddr() != null) {
                tv_location_address.setText(createTasteBean.getAddr());
            }
        }
    }

    private void checkInputData() {
        // Works on a copy so the sentinel is stripped for validation and the request while the
        // strip itself keeps its add tile.
        List<String> tpics = new ArrayList<>();
        tpics.addAll(pics);
        if (tpics.get(tpics.size() - 1).equals("add")) {
            tpics.remove("add");
        }
        // Checks run in a fixed order: at least three real images, a description, an address, a
        // chosen item, then the agreement. The first failure shows its message and stops, so only
        // one problem is reported per tap.
        if (tpics.size() < 3) {
            showMsg("至少添加三张图片");
            return;
        }
        String descr = et_beautiful_article.getText().toString().trim();
        if (TextUtils.isEmpty(descr)) {
            showMsg("请留下试喝美文");
            return;
        }
        String addr = tv_location_address.getText().toString().trim();
        if (TextUtils.isEmpty(addr)) {
            showMsg("请标记发布地点");
            return;
        }
        if (choosePublishInfo == null) {
            showMsg("请先选择一个试喝商品");
            return;
        }
        if (!is_choose) {
            showMsg("请先同意《试喝须知》");
            return;
        }

        // The bean is filled only after every check passes, so a rejected attempt leaves it
        // unchanged.
        createTasteBean.setPics(tpics);
        createTasteBean.setDescr(descr);
        createTasteBean.setAddr(addr);
        createTasteBean.setTasteId(choosePublishInfo.getId());
        createTasteBean.setShopId(choosePublishInfo.getShopId());
        createTasteBean.setOrderId(choosePublishInfo.getOrderId());
        createTasteBean.setOrderCode(choosePublishInfo.getOrderCode());

        createTaste();

    }

    /**
     * Each local path becomes a multipart part under the form name "files", and all parts go in
     * one upload request authorized with the stored token.
     */
    private void setPhoto(List<String> photolist) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String url : photolist) {
            File file = new File(url);
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("files", file.getName(), requestBody);
            parts.add(part);
        }

        NetworkSubscribe networkSubscribe = new NetworkSubscribe();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().fileUpload(token, parts), new ResponseListener() {
            @Override
            public void Success(Object object) {
                ResponseData responseData = (ResponseData) object;
                List<String> data = (List<String>) responseData.getData();
                for (String url : data) {
                    Log.e("图片上传成功---", url);
                    // Each returned URL is inserted at index 0, so new images go ahead of older
                    // ones, in reverse of the response order, and the sentinel stays last.
                    pics.add(0, url);
                }
                imgAdapter.notifyDataSetChanged();
                // With eight photos plus "add", uploading one more gives 10 entries, which exceeds
                // 9, so the sentinel is removed and the add tile disappears.
                if (pics.size() > picsCount && pics.get(pics.size() - 1).equals("add")) {
                    pics.remove("add");
                    imgAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void Fail(ApiException exception) {
                // On failure nothing is added to pics and only the error text is shown.
                showMsg(exception.getDisplayMessage());
            }

            @Override
            public void Complete() {
            }
        });
    }

    private void createTaste() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Gson gson = new Gson();
        // The whole bean, including the fields copied in checkInputData, is sent as the JSON
        // request body together with the token.
        String json = gson.toJson(createTasteBean);
        Log.e("createTaste-----", json);
        RequestBody body = RequestBodyUtils.convertMapToBody(json);
        NetworkSubscribe networkSubscribe = new NetworkSubscribe();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().createTaste(token, body), new ResponseListener() {
            @Override
            public void Success(Object object) {
                ResponseData responseData = (ResponseData) object;
                showMsg(responseData.getMsg());
                // Clearing the stored draft to an empty string makes the next visit start fresh in
                // initData.
                HomeApplication.sp.put(SharedPreferencesParameter.createTaste, "");
                finish();
            }

            @Override
            public void Fail(ApiException exception) {
                // On failure the screen stays open with all inputs kept, so publishing can be
                // retried.
                showMsg(exception.getDisplayMessage());
            }

            @Override
            public void Complete() {
            }
        });
    }


}
