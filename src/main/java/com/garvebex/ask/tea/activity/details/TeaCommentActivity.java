/*
 * Shows one product evaluation and its comments, and lets the user like the evaluation, message
 * its author, post a comment or open a bottom sheet of replies to a comment. init binds the views
 * and listeners, reads productEvalId from the launching intent, and then starts three things: the
 * detail request, page 1 of top-level comments, and loading of the sensitive-word dictionary. A
 * detail response is stored in productevalInfo and then pushed through showDetails into the banner
 * and header views. getComment fills datas and getComment1 fills datas1. The shared fields
 * assessParent, commentParent and commentParentId decide whether the reply dialog posts a
 * top-level comment or a reply, and a successful post reloads the matching list from page 1.
 */
package com.garvebex.ask.tea.activity.details;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.donkingliang.imageselector.ShowPicActivity;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dordabex.common.DisplayUtils;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.TimeUtils;
import com.dordabex.common.ViolentClickUtils;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.customize.utils.AssetsJsonConfig;
import com.dordabex.customize.utils.SensitiveWordUtil;
import com.dordabex.network.entity.CommentInfo;
import com.dordabex.network.entity.ProductevalInfo;
import com.dordabex.network.entity.Userinfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.BannerInfo;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.shop.other.OtherUserActivity;
import com.garvebex.ask.tea.adapter.details.TeaComment1Adapter;
import com.garvebex.ask.tea.adapter.details.TeaCommentAdapter;
import com.garvebex.ask.tea.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

/**
 * init overrides a BaseActivity hook and registers this activity as click listener on seven views,
 * and every one of them has a case in onClick.
 */
public class TeaCommentActivity extends BaseActivity {

    ImageView iv_back;
    RelativeLayout rl_info;
    CircleImageView civ_head;
    TextView tv_name;
    TextView tv_addr;
    TextView tv_content;
    RelativeLayout rl_label;
    ImageView iv_label_pics;
    TextView tv_label_content;
    CircleImageView civ_label;
    TextView tv_label_name;

    TextView tv_createTime;

    LinearLayout ll_write_comment;
    LinearLayout ll_praise;
    ImageView iv_praise;
    TextView tv_praise_count;
    RelativeLayout rl_empty;
    TextView tv_empty;
    XRecyclerView rv_data;
    LinearLayout ll_send_message;

    TeaCommentAdapter commentAdapter;
    /**
     * Top-level comments for commentAdapter, which receives this list in init; getComment changes
     * it in place with clear and addAll and then notifies the adapter.
     */
    List<CommentInfo> datas = new ArrayList<>();
    /**
     * Paging state for the top-level list. isLast is set from a later page's result and cleared by
     * page 1.
     */
    int pageSize = 20;
    int pageNum = 1;
    boolean isLast = false;
    /**
     * A new dialog is built on every showCommentDialog call, so this field holds the most recently
     * opened reply sheet.
     */
    Dialog commentDialog;
    XRecyclerView rv_data1;

    /**
     * Reply-list state that mirrors the top-level paging; showCommentDialog resets it to page 1
     * for each comment it opens.
     */
    List<CommentInfo> datas1 = new ArrayList<>();
    int pageSize1 = 20;
    int pageNum1 = 1;
    boolean isLast1 = false;
    TeaComment1Adapter comment1Adapter;
    Dialog replyDialog;
    EditText et_reply_content;
    TextView tv_send_reply;
    /**
     * When false, the send button posts a top-level comment through sendComment; when true, it
     * posts a reply to commentParent through sendComment1. The write-comment and empty-view clicks
     * set it to false, and the sheet's write link and reply taps set it to true.
     */
    boolean assessParent = false;
    /**
     * Set to the tapped top-level row, or later to a tapped reply inside the sheet; sendComment1
     * takes its answer user id and id from it.
     */
    CommentInfo commentParent;
    List<BannerInfo> pics;
    XBanner xbanner;
    /**
     * commentParentId is set only when a top-level row is tapped, so after replying to a reply the
     * reload still fetches that top-level comment's replies. tasteId and receiveImId stay 0 until
     * showDetails fills them.
     */
    int tasteId, productEvalId, receiveImId, commentParentId;
    /**
     * targetName and targetPhoto come from the author in showDetails, and targetId comes from the
     * IM lookup in getReceiveImId.
     */
    String targetName, targetId, targetPhoto;
    /**
     * Tallest image height computed so far, in pixels at screen width; starts at 0.
     */
    int bannerHeight = 0;

    @Override
    public void init() {
        ll_send_message = findViewById(R.id.ll_send_message);
        ll_send_message.setOnClickListener(this);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_info = findViewById(R.id.rl_info);
        rl_info.setOnClickListener(this);

        civ_head = findViewById(R.id.civ_head);

        tv_name = findViewById(R.id.tv_name);
        tv_addr = findViewById(R.id.tv_addr);
        tv_content = findViewById(R.id.tv_content);
        rl_label = findViewById(R.id.rl_label);
        rl_label.setOnClickListener(this);
        iv_label_pics = findViewById(R.id.iv_label_pics);
        tv_label_content = findViewById(R.id.tv_label_content);
        civ_label = findViewById(R.id.civ_label);
        tv_label_name = findViewById(R.id.tv_label_name);

        tv_createTime = findViewById(R.id.tv_createTime);
        ll_write_comment = findViewById(R.id.ll_write_comment);
        ll_write_comment.setOnClickListener(this);

        ll_praise = findViewById(R.id.ll_praise);
        ll_praise.setOnClickListener(this);
        iv_praise = findViewById(R.id.iv_praise);
        tv_praise_count = findViewById(R.id.tv_praise_count);
        rl_empty = findViewById(R.id.rl_empty);
        tv_empty = findViewById(R.id.tv_empty);
        tv_empty.setOnClickListener(this);
        rv_data = findViewById(R.id.rv_data);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_data.setLayoutManager(linearLayoutManager);
        rv_data.setPullRefreshEnabled(false);
        rv_data.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        rv_data.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        commentAdapter = new TeaCommentAdapter(this, datas);
        rv_data.setAdapter(commentAdapter);
        // Tapping a row records it as the parent and opens its reply sheet; assessParent is set
        // later, by the sheet's write link or a reply tap.
        commentAdapter.setClickCallBack(new TeaCommentAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                CommentInfo commentInfo = datas.get(position);
                commentParent = commentInfo;
                commentParentId = commentInfo.getId();
                showCommentDialog(commentInfo);
            }
        });

        rv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                getComment();
            }

            @Override
            public void onLoadMore() {
                // isLast turns true only after a later page comes back empty. With 45 comments and
                // size 20, pages 1 to 3 hold 20, 20 and 5, page 4 returns 0 and sets isLast, and
                // the next scroll shows the message without sending a request.
                if (isLast) {
                    showMsg("没有数据了");
                    rv_data.loadMoreComplete();
                } else {
                    // pageNum moves forward before the request, and getComment's Fail moves it
                    // back if the request fails.
                    pageNum++;
                    getComment();
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        // getInt yields 0 if the launching intent did not put this key.
        productEvalId = bundle.getInt("productEvalId");

        // Both requests are asynchronous and either may finish first; they write to separate
        // views, so their order does not matter.
        getDetails();
        getComment();
        initSensitiveWord();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the IM target fields set by showDetails and getReceiveImId.
        targetId = null;
        targetName = null;
        targetPhoto = null;
    }

    /**
     * Called from showDetails on every detail response, including the reload after a like. It
     * first gives the banner a square height equal to the screen width, then starts one Glide
     * bitmap load per picture URL and adds a BannerInfo for each URL. The measuring callbacks
     * arrive after setBannerData and may resize the banner.
     */
    private void initBanner() {
        xbanner = findViewById(R.id.xbanner);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenWidth(this));
        xbanner.setLayoutParams(linearParams);
        pics = new ArrayList<>();
        for (String photo : productevalInfo.getPics()) {
            Glide.with(this)
                    .asBitmap()
                    .load(photo)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            int imageWidth = resource.getWidth();
                            int imageHeight = resource.getHeight();
                            Log.e("Glide加载图片", "图片原宽高：" + imageWidth + "---" + imageHeight);

                            // 图片原宽高比例
                            double scaleImgSize = imageWidth * 1.0 / imageHeight * 1.0;

                            Log.e("Glide加载图片", "图片宽比例：" + scaleImgSize);
                            // Height that keeps the image's aspect ratio at full screen width.
                            // With a 1080 px screen, a 1600x1200 image has ratio 1.333 and gives
                            // 810, and an 800x1000 image has ratio 0.8 and gives 1350.
                            int imgHeight = (int) (DisplayUtils.getScreenWidth(TeaCommentActivity.this) / scaleImgSize);

                            // bannerHeight starts at 0, so the first loaded image replaces the square
                            // height even if it is shorter. Callbacks can arrive in any order, and
                            // keeping the maximum gives the same result. bannerHeight is never reset,
                            // so on a re-run only images at least as tall as the old maximum
                            // reapply it; the tallest matches through <=.
                            if (bannerHeight <= imgHeight) {
                                bannerHeight = imgHeight;
                                Log.e("Glide加载图片", "图片宽度：" + DisplayUtils.getScreenWidth(TeaCommentActivity.this)
                                        + "，图片高度：" + bannerHeight);
                                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
                                xbanner.setLayoutParams(linearParams);
                            }
                        }
                    });
            // This add runs synchronously inside the loop, so pics keeps the order of getPics and
            // not the order in which loads finish.
            pics.add(new BannerInfo(photo));
        }
        //设置banner是否自动轮播
        xbanner.setAutoPlayAble(true);
        //通过数组或list集合传送需要显示的图片
        xbanner.setBannerData(pics);
        //xbanner设置点击监听
        xbanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                Intent intent = new Intent(TeaCommentActivity.this, ShowPicActivity.class);
                // position indexes the same pics list given to setBannerData, so the tapped page's
                // URL is passed to ShowPicActivity under the extra "pic".
                intent.putExtra("pic", pics.get(position).getImageUrl());
                startActivity(intent);
            }
        });

        xbanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Each banner page loads its image by position from pics, and the preload image is
                // shown while loading and on error.
                String photo = pics.get(position).getImageUrl();
                Glide.with(TeaCommentActivity.this)
                        .load(photo)
                        .placeholder(R.mipmap.preload)
                        .error(R.mipmap.preload)
                        .into((ImageView) view);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Read from the shared preferences store on every click, with false when nothing has been
        // stored.
        boolean login = (boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);

        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_send_message://发消息，触发获取对方IM号
                if (login)
                    getReceiveImId();
                else
                    goToLogin(this);
                break;
            case R.id.rl_info:
                if (login) {
                    // userInfo is set only in showDetails, so a tap before the detail response
                    // arrives does nothing.
                    if (userInfo == null) {
                        return;
                    }
                    intent = new Intent(this, OtherUserActivity.class);
                    intent.putExtra("userInfo", userInfo);
                    startActivity(intent);
                } else
                    goToLogin(this);
                break;
            case R.id.rl_label:
                // No login check here; before the details arrive, tasteId is still 0.
                intent = new Intent(this, TeaFreeDetailsActivity.class);
                intent.putExtra("tasteId", tasteId);
                startActivity(intent);
                break;
            case R.id.ll_praise:
                if (login) {
                    // isFastDoubleClick is keyed by view id and drops rapid repeat taps, so a
                    // quick double tap sends one like request.
                    if (!ViolentClickUtils.isFastDoubleClick(R.id.ll_praise))
                        setPraise();
                } else
                    goToLogin(this);
                break;
            case R.id.ll_write_comment:
            case R.id.tv_empty:
                // Both the write button and the empty-state text open the dialog in top-level
                // mode, without a login check.
                assessParent = false;
                showReplyDialog();
                break;
        }
    }

    /**
     * Builds a new bottom dialog on every call and overwrites replyDialog, et_reply_content and
     * tv_send_reply, so the send success handlers clear and dismiss the most recently opened one.
     * The width matches the screen, and a dim amount of 0 leaves the page behind it undimmed.
     */
    private void showReplyDialog() {
        replyDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.view_comment_msg_reply, null);
        replyDialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        replyDialog.getWindow().setGravity(Gravity.BOTTOM);
        replyDialog.getWindow().setDimAmount(0f);
        replyDialog.setCanceledOnTouchOutside(true);
        replyDialog.show();
        et_reply_content = view.findViewById(R.id.et_reply_content);
        tv_send_reply = view.findViewById(R.id.tv_send_reply);
        et_reply_content.setFocusable(true);
        // Called with 2 here; the send success handlers call it with 1 after clearing the text.
        DisplayUtils.setKeyboardState(this, 2, et_reply_content);
        tv_send_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The author id and address sent with every post come from productevalInfo, so
                // sending waits until the details have loaded.
                if (productevalInfo == null) {
                    return;
                }
                if (!ViolentClickUtils.isFastDoubleClick(R.id.tv_send_reply)) {
                    String assessDescr = et_reply_content.getText().toString().trim();
                    // The text is trimmed first, so whitespace-only input shows a prompt instead
                    // of being sent.
                    if (TextUtils.isEmpty(assessDescr)) {
                        showMsg("请输入要发送的内容");
                    } else {
                        // Matched sensitive words are replaced with '*' before the text goes to
                        // either send method.
                        String sendContent = checkSensitiveWord(assessDescr);
                        if (!assessParent) {
                            sendComment(sendContent, productevalInfo.getAuthorId(),productevalInfo.getAddr());
                        } else {
                            // Uses whatever commentParent was last set to: the tapped top-level
                            // comment, or a reply tapped inside the sheet.
                            sendComment1(commentParent.getAnswerUserId(), sendContent, commentParent.getId(), productevalInfo.getAuthorId(),
                                    productevalInfo.getAddr());
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens a bottom sheet for one top-level comment, with its author and text as a header and its
     * replies paged below through getComment1. The paging listeners capture commentInfo, so
     * loading more pages uses this comment's id even if commentParent changes later.
     */
    private void showCommentDialog(CommentInfo commentInfo) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_comment_list, null);
        Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); //获取屏幕宽、高用
        commentDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        commentDialog.setContentView(view);

        Window window = commentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT); //设置靠左对齐、底部对齐
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; //设置x坐标
        lp.y = 0; //设置y坐标
        lp.width = d.getWidth(); //设置宽度
        // The sheet takes 90 percent of the display height; a 2000 px display gives an 1800 px
        // sheet.
        lp.height = (int) (d.getHeight() * 0.9); //设置高度
        window.setAttributes(lp);
        commentDialog.show();
        rv_data1 = view.findViewById(R.id.rv_comment);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_data1.setLayoutManager(linearLayoutManager);
        rv_data1.setPullRefreshEnabled(false);
        comment1Adapter = new TeaComment1Adapter(this, datas1);
        rv_data1.setAdapter(comment1Adapter);
        comment1Adapter.setClickCallBack(new TeaComment1Adapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                // A tapped reply becomes the parent, so its own id is sent as assessParentId,
                // while the reload after sending still uses commentParentId.
                commentParent = datas1.get(position);
                assessParent = true;
                showReplyDialog();
            }
        });

        rv_data1.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNum1 = 1;
                getComment1(commentInfo.getId());
            }

            @Override
            public void onLoadMore() {
                if (isLast1) {
                    showMsg("没有数据了");
                    rv_data1.loadMoreComplete();
                } else {
                    pageNum1++;
                    getComment1(commentInfo.getId());
                }
            }
        });

        CircleImageView civ_head = view.findViewById(R.id.civ_head);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_time = view.findViewById(R.id.tv_time);
        TextView tv_content = view.findViewById(R.id.tv_descr);
        LinearLayout ll_write_comment = view.findViewById(R.id.ll_write_comment2);
        ImageView iv_smile = view.findViewById(R.id.iv_smilee2);
        iv_smile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ViolentClickUtils.isFastDoubleClick(R.id.iv_smilee2)) {
                    showMsg("表情包");
                }
            }
        });
        ll_write_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replies to commentParent, which is this sheet's comment unless a reply inside
                // the sheet was tapped since.
                assessParent = true;
                showReplyDialog();
            }
        });

        CommentInfo.AssessUserVoBean userInfo = commentInfo.getAssessUserVo();

        tv_content.setText(commentInfo.getAssessDescr());
        tv_time.setText(TimeUtils.descDiffTime(commentInfo.getAssessTime()));


        Glide.with(this)
                .load(userInfo.getPhoto())
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .override(100, 100)
                .into(civ_head);
        String userName = userInfo.getName();
        // An empty name falls back to the default user name string.
        if (userName.equals(""))
            tv_name.setText(getString(R.string.default_user_name));
        else
            tv_name.setText(userInfo.getName());

        // a newly opened reply list always starts at the first page
        pageNum1 = 1;
        isLast1 = false;
        getComment1(commentInfo.getId());
    }

    /**
     * Reads shieldwords.txt from assets, splits it on commas and collects the words into a set,
     * which removes duplicates. It then builds SensitiveWordUtil's lookup from that set. It runs
     * in init so the dictionary exists before any text reaches checkSensitiveWord.
     */
    private void initSensitiveWord() {
        String result = AssetsJsonConfig.parseFile(this, "shieldwords.txt");
        Log.i("解析assets--", result);
        List<String> words = Arrays.asList(result.split(","));
        Set<String> wordSet = new HashSet<>();
        wordSet.addAll(words);
        //敏感词汇初始化字典查询
        SensitiveWordUtil.init(wordSet);
        //打印敏感词汇算法树查询
        SensitiveWordUtil.printMap();
    }

    private String checkSensitiveWord(String chineseStr) {
        // The matched words are collected only for the log line; the returned text comes from the
        // replace call below.
        Set<String> sensitiveWords = SensitiveWordUtil.getSensitiveWord(chineseStr);
        Log.i("TeaCommentActivity", "包含的敏感词有：" + sensitiveWords);
        //替换敏感字字符
        String replaceSensitiveWord = SensitiveWordUtil.replaceSensitiveWord(chineseStr, '*');
        Log.i("TeaCommentActivity", "替换敏感字字符：" + replaceSensitiveWord);
        return replaceSensitiveWord;
    }

    /**
     * Null until a detail request succeeds, then replaced on each later success, such as the
     * reload after a like.
     */
    ProductevalInfo productevalInfo;
    Userinfo userInfo;

    /**
     * Runs on every detail response. It rebuilds the banner, fills the author and tea-item views,
     * and stores the ids and names that the click handlers and the IM lookup read later.
     */
    private void showDetails() {
        tv_createTime.setText(productevalInfo.getCreateTime());
        initBanner();
        userInfo = productevalInfo.getAuthorVo();
        Glide.with(this)
                .load(userInfo.getPhoto())
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .override(100, 100)
                .into(civ_head);
        String userName = userInfo.getName();
        if (userName.equals(""))
            tv_name.setText(getString(R.string.default_user_name));
        else
            tv_name.setText(userInfo.getName());
        tv_addr.setText(userInfo.getAddr());
        tv_content.setText(productevalInfo.getDescr());
        ProductevalInfo.TasteVoBean tasteVo = productevalInfo.getTasteVo();
        // Uses the first tea picture, so tasteVo.getPics() needs at least one entry here.
        Glide.with(this)
                .load(tasteVo.getPics().get(0))
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .override(300, 300)
                .centerCrop()
                .into(iv_label_pics);
        Glide.with(this)
                .load(tasteVo.getTrademark())
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .override(100, 100)
                .into(civ_label);
        tv_label_content.setText(tasteVo.getDescr());
        tv_label_name.setText(tasteVo.getShopName());

        tasteId = tasteVo.getId();
        // The author's user id; getReceiveImId turns it into an IM id when the user taps the
        // message button.
        receiveImId = userInfo.getId();
        targetName = userInfo.getName();
        targetPhoto = userInfo.getPhoto();
        tv_praise_count.setText(productevalInfo.getLikeCount());
        // A likeTag of 0 shows the plain icon, and any other value shows the red one.
        if (productevalInfo.getLikeTag() == 0)
            iv_praise.setImageResource(R.mipmap.ic_praise);
        else
            iv_praise.setImageResource(R.mipmap.ic_praise_red);
    }


    /**
     * Logged-in users go through productevalDetails2 with the stored token, and others through
     * productevalDetails1 without one; both paths end in showDetails.
     */
    private void getDetails() {
        boolean login = (boolean) HomeApplication.sp.get(SharedPreferencesParameter.login, false);

        if (login)
            getDetails2();
        else
            getDetails1();
    }

    private void getDetails1() {
        NetworkSubscribe<ResponseData> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().productevalDetails1("" + productEvalId), new ResponseListener() {
            @Override
            public void Success(Object obj) {
                ResponseData<ProductevalInfo> baseData = (ResponseData<ProductevalInfo>) obj;
                productevalInfo = baseData.getData();
                showDetails();
            }

            @Override
            public void Fail(ApiException e) {
                // On failure the user only sees a message; the views keep whatever they showed
                // before.
                showMsg(e.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

    private void getDetails2() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        NetworkSubscribe<ResponseData> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().productevalDetails2(token, "" + productEvalId), new ResponseListener() {
            @Override
            public void Success(Object obj) {
                ResponseData<ProductevalInfo> baseData = (ResponseData<ProductevalInfo>) obj;
                productevalInfo = baseData.getData();
                showDetails();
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
     * Sends the like request. On success it shows the server's message and reloads the details, so
     * the count and icon come from the server instead of being toggled locally.
     */
    private void setPraise() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        NetworkSubscribe<ResponseData> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().productevalLike(token, "" + productEvalId), new ResponseListener() {
            @Override
            public void Success(Object obj) {
                ResponseData data = (ResponseData) obj;
                showMsg(data.getMsg());
                getDetails();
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

    private void getComment() {
        NetworkSubscribe<ResponseData> subscribe = new NetworkSubscribe<>();
        // A parent id of "0" asks for top-level comments, with pageSize and pageNum as strings.
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().assessList("" + productEvalId, "0", "" + pageSize, "" + pageNum), new ResponseListener() {
            @Override
            public void Success(Object obj) {
                ResponseData<PageDataBean<CommentInfo>> bean = (ResponseData<PageDataBean<CommentInfo>>) obj;
                PageDataBean<CommentInfo> data = bean.getData();
                List<CommentInfo> datas = data.getData();
                // Page 1 replaces the whole list and switches between the empty view and the list;
                // later pages only append and update isLast.
                if (pageNum == 1) {
                    isLast = false;
                    TeaCommentActivity.this.datas.clear();
                    TeaCommentActivity.this.datas.addAll(datas);
                    commentAdapter.notifyDataSetChanged();
                    if (TeaCommentActivity.this.datas.size() > 0) {
                        rl_empty.setVisibility(View.GONE);
                        rv_data.setVisibility(View.VISIBLE);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                        rv_data.setVisibility(View.GONE);
                    }
                } else {
                    if (datas.size() == 0)
                        isLast = true;
                    else
                        isLast = false;
                    TeaCommentActivity.this.datas.addAll(datas);
                    commentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
                // Moves the page number back so the next scroll retries the same page; a failure
                // at page 3 leaves pageNum at 2.
                if (pageNum > 1) {
                    pageNum--;
                    rv_data.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                // Stops whichever indicator matches the current page. After a rollback from page 2
                // to page 1, this calls refreshComplete.
                if (pageNum == 1)
                    rv_data.refreshComplete();
                else
                    rv_data.loadMoreComplete();
            }
        });
    }

    /**
     * Same paging as getComment, but for replies under parentId, using datas1, pageNum1, pageSize1
     * and isLast1.
     */
    private void getComment1(int parentId) {
        NetworkSubscribe<ResponseData> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().assessList("" + productEvalId,
                "" + parentId, "" + pageSize1, "" + pageNum1), new ResponseListener() {
            @Override
            public void Success(Object obj) {
                ResponseData<PageDataBean<CommentInfo>> bean = (ResponseData<PageDataBean<CommentInfo>>) obj;
                PageDataBean<CommentInfo> data = bean.getData();
                List<CommentInfo> datas = data.getData();
                // Unlike the top-level list, there is no empty view here; page 1 only clears the
                // old replies and the end mark.
                if (pageNum1 == 1) {
                    isLast1 = false;
                    TeaCommentActivity.this.datas1.clear();
                } else {
                    if (datas.size() == 0)
                        isLast1 = true;
                    else
                        isLast1 = false;
                }
                // Runs for both branches: page 1 appends to the list that was just cleared, and
                // later pages append to the existing replies.
                TeaCommentActivity.this.datas1.addAll(datas);
                comment1Adapter.notifyDataSetChanged();
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
                if (pageNum1 > 1) {
                    pageNum1--;
                    rv_data1.loadMoreComplete();
                }
            }

            @Override
            public void Complete() {
                if (pageNum1 == 1)
                    rv_data1.refreshComplete();
                else
                    rv_data1.loadMoreComplete();
            }
        });
    }

    /**
     * Posts a top-level comment. An answerUserId and assessParentId of "0" mark it as top-level,
     * and the author's address is sent as placeIp. On success it closes the reply dialog and
     * reloads comments from page 1.
     */
    private void sendComment(String assessDescr, int autherId, String placeIp) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        Map<String, String> params = new HashMap<>();
        params.put("answerUserId", "0");
        params.put("assessDescr", assessDescr);
        params.put("assessParentId", "0");
        params.put("autherId", "" + autherId);
        params.put("placeIp", placeIp);
        params.put("productEvalId", productEvalId + "");
        RequestBody body = RequestBodyUtils.convertMapToBody(params);
        NetworkSubscribe<ResponseData> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().assess(token, body), new ResponseListener() {
            @Override
            public void Success(Object obj) {
                // If the dialog was opened, its text is cleared and the keyboard closed before it
                // is dismissed.
                if (replyDialog != null) {
                    et_reply_content.setText("");
                    et_reply_content.setFocusable(false);
                    DisplayUtils.setKeyboardState(TeaCommentActivity.this, 1, et_reply_content);
                    replyDialog.dismiss();
                }
                ResponseData data = (ResponseData) obj;
                showMsg(data.getMsg());
                // Resetting to page 1 makes getComment replace the list and recheck the empty
                // view, so the new comment shows in a fresh first page.
                pageNum = 1;
                getComment();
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
     * Posts a reply. The parent id and the answered user come from commentParent, and the other
     * fields match sendComment.
     */
    private void sendComment1(int answerUserId, String assessDescr, int assessParentId, int autherId, String placeIp) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        Map<String, String> params = new HashMap<>();
        params.put("answerUserId", "" + answerUserId);
        params.put("assessDescr", assessDescr);
        params.put("assessParentId", "" + assessParentId);
        params.put("autherId", "" + autherId);
        params.put("placeIp", placeIp);
        params.put("productEvalId", productEvalId + "");
        RequestBody body = RequestBodyUtils.convertMapToBody(params);
        NetworkSubscribe<ResponseData> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().assess(token, body), new ResponseListener() {
            @Override
            public void Success(Object obj) {
                if (replyDialog != null) {
                    et_reply_content.setText("");
                    et_reply_content.setFocusable(false);
                    DisplayUtils.setKeyboardState(TeaCommentActivity.this, 1, et_reply_content);
                    replyDialog.dismiss();
                }
                ResponseData data = (ResponseData) obj;
                showMsg(data.getMsg());
                // Reloads the open sheet's replies from page 1 under commentParentId, the
                // top-level comment, even when the reply went to a nested reply.
                pageNum1 = 1;
                getComment1(commentParentId);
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
     * Asks the server for the IM id of receiveImId, stores it in targetId and opens a conversation
     * with the author's name and photo. A failure is silent, and before the details load
     * receiveImId is still 0.
     */
    private void getReceiveImId() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        NetworkSubscribe<ResponseData> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().imId(token, "" + receiveImId), new ResponseListener() {
            @Override
            public void Success(Object obj) {
                ResponseData<String> data = (ResponseData<String>) obj;
                targetId = data.getData();
                HomeApplication.imToConversation(TeaCommentActivity.this, targetId, targetName, targetPhoto);
            }

            @Override
            public void Fail(ApiException e) {
            }

            @Override
            public void Complete() {
            }
        });
    }

    @Override
    public int setLayout() {
        // The layout that init's findViewById calls look up.
        return R.layout.act_tea_comment;
    }
}
