/*
 * Declares the backend's HTTP endpoints for Retrofit, which builds the implementation. Each method
 * returns an RxJava Observable that sends its request only when subscribed, and sends it again on
 * every new subscription. Relative paths resolve against the base URL given to Retrofit, while
 * queryLogistics and versionUpdate carry absolute URLs that Retrofit uses as they stand. Most
 * results come wrapped in ResponseData, whose code NetworkSubscribe.subscribe checks, and paged
 * lists nest a PageDataBean inside it. Those two absolute-URL calls return bare types, so they fit
 * subscribeT instead. Authenticated calls take the Authorization value as their first argument,
 * and request bodies are okhttp RequestBody objects that the caller builds.
 */
package com.dordabex.network.request;

import com.dordabex.network.entity.AccountInfo;
import com.dordabex.network.entity.AddressInfo;
import com.dordabex.network.entity.AgreementInfo;
import com.dordabex.network.entity.AppVersionUpdateInfo;
import com.dordabex.network.entity.BrandInfo;
import com.dordabex.network.entity.CartInfo;
import com.dordabex.network.entity.CommentInfo;
import com.dordabex.network.entity.GoodsTypeInfo;
import com.dordabex.network.entity.LogisticsInfo;
import com.dordabex.network.entity.OrderCreateResultInfo;
import com.dordabex.network.entity.OrderInfo;
import com.dordabex.network.entity.ProductevalInfo;
import com.dordabex.network.entity.PublishInfo;
import com.dordabex.network.entity.Ryiminfo;
import com.dordabex.network.entity.ShopBusinessVolumeInfo;
import com.dordabex.network.entity.ShopInfo;
import com.dordabex.network.entity.Userinfo;
import com.dordabex.network.entity.WalletRecordInfo;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * 品茗数据接口
     */
    /*获取验证码*/
    @POST("login/captcha")
    Observable<ResponseData<String>> captcha(@Body RequestBody body);

    /*手机号登陆*/
    @POST("login/code")
    Observable<ResponseData<Userinfo>> code(@Body RequestBody body);

    /*密码登验*/
    @POST("login")
    Observable<ResponseData<Userinfo>> login(@Body RequestBody body);

    /*重置帐号密码*/
    @POST("user/reset/password/{id}")
    Observable<ResponseData<String>> resetPassword(@Header("Authorization") String Authorization,@Path("id") String id,@Body RequestBody body);

    /*验证token*/
    @GET("login/token")
    Observable<ResponseData<Userinfo>> token(@Header("Authorization") String Authorization);

    /*忘记密码*/
    @POST("user/forget/password")
    Observable<ResponseData<String>> forgetPassword(@Header("Authorization") String Authorization,@Body RequestBody body);

    /*退出登陆*/
    @POST("login/out")
    Observable<ResponseData<String>> loginOut(@Header("Authorization") String Authorization);


    /*获取融云IM用户Id和IM Token*/
    @POST("rongyun/im/token")
    Observable<ResponseData<Ryiminfo>> imToken(@Header("Authorization") String Authorization);


    /*获取当前用户的基本信息*/
    @GET("user/{id}")
    Observable<ResponseData<Userinfo>> getUser(@Header("Authorization") String Authorization,@Path("id") String id);


    /*编辑用户信息*/
    @PUT("user/edit/{id}")
    Observable<ResponseData<String>> edit(@Header("Authorization") String Authorization,
                                             @Path("id") String id,@Body RequestBody body);


    @POST("user/cancel")
    Observable<ResponseData<String>> userCancel(@Header("Authorization") String Authorization,@Body RequestBody body);


    /*根据融云id获取用户基本信息*/
    @GET("rongyun/im/imId/{id}")
    Observable<ResponseData<String>> imId(@Header("Authorization") String Authorization,@Path("id") String id);

    /**
     * 钱包记录
     */

    /*获取余额*/
    @GET("wallet/surplus")
    Observable<ResponseData<Double>> walletSurplusToUser(@Header("Authorization") String Authorization);

    /*提现操作*/
    @POST("wallet/surplus/cash/out")
    Observable<ResponseData<String>> walletSurplusCashoutToUser(@Header("Authorization") String Authorization,@Body RequestBody body);

    /*获取提现记录列表*/
    @GET("wallet/cash/out/record")
    Observable<ResponseData<PageDataBean<WalletRecordInfo>>> walletRecordToUser(@Header("Authorization") String Authorization,@Query("userId") String userId
            , @Query("type") String type, @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);


    /**
     * 开店接口
     */
    /*通过userId获取用户所拥有的店铺详情*/
    @GET("shop/detail/{userId}")
    Observable<ResponseData<ShopInfo>> getShopDetail(@Header("Authorization") String Authorization,@Path("userId") String userId);


    /*提交开店申请 shop/apply */
    @POST("shop/apply")
    Observable<ResponseData<String>> shopApply(@Header("Authorization") String Authorization,@Body RequestBody body);


    /*修改商户信息*/
    @POST("shop/edit")
    Observable<ResponseData<ShopInfo>> editShop(@Header("Authorization") String Authorization,@Body RequestBody body);


    /*通过id获取单个店铺信息*/
    @POST("shop/{id}")
    Observable<ResponseData<ShopInfo>> getShopToId(@Header("Authorization") String Authorization,@Path("id") String id);


    /**
     * 品牌授权接口
     */
    /*品牌授权申请*/
    @POST("brand/apply")
    Observable<ResponseData<String>> brandApply(@Header("Authorization") String Authorization,@Body RequestBody body);

    /*商户品牌列表*/
    @GET("brand/list")
    Observable<ResponseData<PageDataBean<BrandInfo>>> brandList(@Header("Authorization") String Authorization,@Query("userId") String userId,
                                                                          @Query("enable") String enable, @Query("pageSize") String pageSize,
                                                                          @Query("pageNum") String pageNum);

    /*添加品牌绑定*/
    @POST("brand/bind/{id}")
    Observable<ResponseData<String>> brandBind(@Header("Authorization") String Authorization,@Path("id") String id);

    /*品牌列表*/
    @GET("brand/list")
    Observable<ResponseData<PageDataBean<BrandInfo>>> brandListToAll(@Header("Authorization") String Authorization,@Query("type") String type,
                                                                          @Query("enable") String enable, @Query("pageSize") String pageSize,
                                                                          @Query("pageNum") String pageNum);

    /*修改授权信息 */
    @PUT("brand/edit/{id}")
    Observable<ResponseData<String>> brandEdit(@Header("Authorization") String Authorization,@Path("id") String id,@Body RequestBody body);



    /**
     * 推广员品牌列表接口
     */
    /*商户品牌列表*/
    @GET("brand/list")
    Observable<ResponseData<PageDataBean<BrandInfo>>> brandListToShop(@Header("Authorization") String Authorization,@Query("userId") String userId
                                                                                ,@Query("pageSize") String pageSize, @Query("pageNum") String pageNum);

    /**
     * 店铺品类接口
     */
    /*品类列表左边二级的 */
    @GET("goodsType/list")
    Observable<ResponseData<PageDataBean<GoodsTypeInfo>>> goodsTypeListToLeft(@Header("Authorization") String Authorization,@Query("level") String level
            , @Query("enable") String enable, @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);
    /*品类列表服务接口,根据左边二级品类的 id 查询右边三级品类*/
    @GET("goodsType/list")
    Observable<ResponseData<PageDataBean<GoodsTypeInfo>>> goodsTypeListToRight(@Header("Authorization") String Authorization,@Query("parentId") String parentId
            , @Query("enable") String enable, @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);



    /**
     * 地址管理
     */
    /*分页地址列表*/
    @GET("user/addr/list")
    Observable<ResponseData<PageDataBean<AddressInfo>>> addrList(@Query("userId") String userId,
                                                                 @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);

    /*保存收货地址*/
    @POST("user/addr/save")
    Observable<ResponseData<AddressInfo>> addrSave(@Header("Authorization") String Authorization,@Body RequestBody body);

    /*获取地址详情*/
    @GET("user/addr/{id}")
    Observable<ResponseData<AddressInfo>> getAddr(@Path("id") String id);

    /*修改地址*/
    @PUT("user/addr/edit/{id}")
    Observable<ResponseData<AddressInfo>> addrEdit(@Header("Authorization") String Authorization,@Path("id") String id,@Body RequestBody body);

    /*设置默认地址*/
    @PUT("user/addr/default/{id}")
    Observable<ResponseData<AddressInfo>> setDefaultAddr(@Header("Authorization") String Authorization,@Path("id") String id,@Body RequestBody body);

    /*获取默认地址*/
    @GET("user/addr/default")
    Observable<ResponseData<AddressInfo>> getDefaultAddr(@Header("Authorization") String Authorization);


    /*删除收货地址*/
    @DELETE("user/addr/delete/{id}")
    Observable<ResponseData<String>> addrDel(@Header("Authorization") String Authorization,@Path("id") String id);


    /**
     * 购物车
     */
    /*查询购物车信息*/
    @GET("shopping/cart")
    Observable<ResponseData<List<CartInfo>>> cart(@Header("Authorization") String Authorization);

    /*加入购物车*/
    @POST("shopping/cart/add")
    Observable<ResponseData<String>> addCart(@Header("Authorization") String Authorization,@Body RequestBody body);

    /*从购物车删除*/
    @HTTP(hasBody = true,method = "DELETE",path = "shopping/cart")
    Observable<ResponseData<String>> delCart(@Header("Authorization") String Authorization,@Body RequestBody body);

    /**
     * 上传接口
     */
    /*上传图片*/
    @Multipart
    @POST("file/common/upload/batch")
    Observable<ResponseData<List<String>>> fileUpload(@Header("Authorization") String Authorization,@Part List<MultipartBody.Part> parts);

    @Multipart
    @POST("file/common/upload")
    Observable<ResponseData<String>> fileUpload(@Header("Authorization") String Authorization,@Part MultipartBody.Part file);


    /**
     * 账户接口
     */
    /*删除账户*/
    @DELETE("account/{id}")
    Observable<ResponseData<ResponseData>> accountDel(@Path("id") String id);

    /*账户信息列表*/
    @GET("account/list")
    Observable<ResponseData<PageDataBean<AccountInfo>>> accountList(@Query("userId") String userId,
                                                                 @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);
    /*新增保存*/
    @POST("account/save")
    Observable<ResponseData<AccountInfo>> accountSave(@Header("Authorization") String Authorization,@Body RequestBody body);

    /*修改信息*/
    @PUT("account/edit")
    Observable<ResponseData<AccountInfo>> accountEdit(@Header("Authorization") String Authorization,@Body RequestBody body);

    /*获取某id的账户信息*/
    @GET("account/{id}")
    Observable<ResponseData<AccountInfo>> getAccount(@Path("id") String id);

    /*获取静态页面接口 */
    @GET("agreements/{id}")
    Observable<ResponseData<AgreementInfo>> getAgreement(@Header("Authorization") String Authorization,@Path("id") String id);

    /**
     * 获取物流信息
     */
    @POST("https://poll.kuaidi100.com/poll/query.do")
    Observable<LogisticsInfo> queryLogistics(
            @Header("Content-Type") String header,
            @Query("customer") String customer,
            @Query("sign") String sign,
            @Query("param") String param
    );


    //用户下单时获取订单支付宝支付信息
    @POST("order/pay/token")
    Observable<ResponseData<OrderCreateResultInfo>> orderPay(@Header("Authorization") String Authorization,@Body RequestBody body);

    //用户下单
    @POST("order/create")
    Observable<ResponseData<Object>> orderCreate(@Header("Authorization") String Authorization,@Body RequestBody body);

    //用户下单时获取微信支付信息
    @POST("order/wxpay/token")
    Observable<ResponseData<OrderCreateResultInfo>> orderPayWx(@Header("Authorization") String Authorization,@Body RequestBody body);

    //支付回调成功通知
    @POST("order/pay/order")
    Observable<ResponseData<String>> orderPayResult(@Header("Authorization") String Authorization, @Body RequestBody body);

    /*申请退货*/
    @POST("order/apply/refund")
    Observable<ResponseData<String>> orderRefund(@Header("Authorization") String Authorization, @Body RequestBody body);

    /*快递获取*/
    @GET("order/express/{orderCode}")
    Observable<ResponseData<LogisticsInfo>> orderExpress(@Header("Authorization") String Authorization, @Path("orderCode") String orderCode);

    /*获取单个订单信息*/
    @GET("order/{id}")
    Observable<ResponseData<OrderInfo>> order(@Header("Authorization") String Authorization, @Path("id") String id);

    //根据userId 分页获取订单列表
    @GET("order/list")
    Observable<ResponseData<PageDataBean<OrderInfo>>> orderList(@Header("Authorization") String Authorization,@Query("userId") String userId
            ,@Query("status") String status, @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);

    /*取消订单*/
    @POST("order/cancel")
    Observable<ResponseData<String>> orderCancel(@Header("Authorization") String Authorization, @Body RequestBody body);

    /*根据状态获取店铺订单列表 */
    @GET("order/shop/list")
    Observable<ResponseData<PageDataBean<OrderInfo>>> shopOrderList(@Header("Authorization") String Authorization,@Query("shopId") String shopId, @Query("status") String status
            , @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);

    /*根据订单id获取订单信息*/
    @GET("order/shop/{id}")
    Observable<ResponseData<OrderInfo>> shopOrder(@Header("Authorization") String Authorization, @Path("id") String id);

    /*商家处理订单*/
    @POST("order/shop/dealWith")
    Observable<ResponseData<String>> shopDealWith(@Header("Authorization") String Authorization, @Body RequestBody body);

    /*确认收货*/
    @POST("order/confirm/{id}")
    Observable<ResponseData<String>> orderConfirm(@Header("Authorization") String Authorization, @Path("id") String id);


    //处理退货订单 pass：0 不通过 1通过
    @POST("order/approve/refund/{orderCode}")
    Observable<ResponseData<String>> orderRefunDeal(@Header("Authorization") String Authorization, @Path("orderCode") String orderCode, @Body RequestBody body);

    /*签收订单*/
    @POST("order/sign/{id}")
    Observable<ResponseData<String>> orderSign(@Header("Authorization") String Authorization, @Path("id") String id);

    //评测
    //创建 taste 数据接口
    @POST("taste/save")
    Observable<ResponseData<Object>> createTea(@Header("Authorization") String Authorization, @Body RequestBody body);

    //编辑 taste 数据接口
    @PUT("taste/edit/{id}")
    Observable<ResponseData<Object>> editTea(@Header("Authorization") String Authorization, @Path("id") String id, @Body RequestBody body);

    //获取指定 taste 数据接口
    @GET("taste/{id}")
    Observable<ResponseData<PublishInfo>> publishDetails(@Path("id") String id);

    //获取 taste 分页列表数据接口
    @GET("taste/publish/list")
    Observable<ResponseData<PageDataBean<PublishInfo>>> publishList1(@Query("enable") String enable, @Query("approveTag") String approveTag
            ,@Query("pageSize") String pageSize, @Query("pageNum") String pageNum);

    /**
     * Third of the calls on taste/publish/list, alongside publishList1 and shopPublishList; this
     * one adds the Authorization header and a loginUserId query. Retrofit appends queries in
     * parameter order and leaves out any passed as null. So publishList2(token, "7", "1", null,
     * "10", "1") sends GET taste/publish/list?loginUserId=7&enable=1&pageSize=10&pageNum=1 with
     * the Authorization header set to the token, and approveTag is absent rather than empty.
     */
    @GET("taste/publish/list")
    Observable<ResponseData<PageDataBean<PublishInfo>>> publishList2(@Header("Authorization") String Authorization,@Query("loginUserId") String loginUserId,
                                                                              @Query("enable") String enable, @Query("approveTag") String approveTag,
                                                                              @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);

    //赞
    @POST("taste/dislike")
    Observable<ResponseData<String>> tasteDislike(@Header("Authorization") String Authorization, @Body RequestBody body);

    //发布点评
    @POST("producteval")
    Observable<ResponseData<Object>> createTaste(@Header("Authorization") String Authorization, @Body RequestBody body);

    /**
     * 文章点评接口
     */
    @GET("producteval/{id}")
    Observable<ResponseData<ProductevalInfo>> productevalDetails1(@Path("id") String id);

    //获取指定 producteval 数据接口(需认证)
    @GET("producteval/auth/{id}")
    Observable<ResponseData<ProductevalInfo>> productevalDetails2(@Header("Authorization") String Authorization,@Path("id") String id);

    //获取 producte 文章点评分页列表数据接口
    @GET("producteval/list")
    Observable<ResponseData<PageDataBean<ProductevalInfo>>> productevalList1(@Query("approveTag") String approveTag, @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);
    //赞
    @POST("producteval/like/{id}")
    Observable<ResponseData<String>> productevalLike(@Header("Authorization") String Authorization, @Path("id") String id);
    /**
     * productevalLike puts the id in the path and sends no body. This call instead takes its
     * target from a caller-built body, the same shape as tasteDislike, so the caller must build a
     * RequestBody whose fields this interface does not describe. Both return ResponseData of
     * String, judged by its code.
     */
    @POST("producteval/dislike")
    Observable<ResponseData<String>> productevalDislike(@Header("Authorization") String Authorization, @Body RequestBody body);
    //获取 producte 文章点评分页列表数据接口(需认证)
    @GET("producteval/list/auth")
    Observable<ResponseData<PageDataBean<ProductevalInfo>>> productevalList2(@Header("Authorization") String Authorization,@Query("loginUserId") String loginUserId, @Query("approveTag") String approveTag, @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);
    //搜索 文章点评 获取带评论的 taste 数据接口(需认证)
    @GET("producteval/list/auth")
    Observable<ResponseData<PageDataBean<ProductevalInfo>>> productevalToTasteList2(@Header("Authorization") String Authorization,@Query("tasteId") String tasteId,
                                                                                             @Query("approveTag") String approveTag, @Query("pageSize") String pageSize,
                                                                                             @Query("pageNum") String pageNum);
    //搜索 文章点评 获取带评论的 taste 数据接口
    @GET("producteval/list")
    Observable<ResponseData<PageDataBean<ProductevalInfo>>> productevalToTasteList1(@Query("tasteId") String tasteId, @Query("approveTag") String approveTag, @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);

    /**
     * 我的点评 所有状态
     */
    @GET("taste/list/order")
    Observable<ResponseData<PageDataBean<PublishInfo>>> myFree(@Header("Authorization") String Authorization,@Query("authorId") String authorId, @Query("orderStatus") String orderStatus, @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);
    /**
     * 我的点评戳
     */
    @GET("producteval/list")
    Observable<ResponseData<PageDataBean<ProductevalInfo>>> myTest(@Query("authorId") String authorId, @Query("approveTag") String approveTag, @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);

    /**
     * 我的评测
     * 分页根据选号获取点评品列表
     */
    @GET("taste/list/order")
    Observable<ResponseData<PageDataBean<PublishInfo>>> tasteOrderList(@Header("Authorization") String Authorization,@Query("userId") String userId, @Query("orderStatus") String orderStatus, @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);

    /**
     *  他人点评
     */
    @GET("taste/list/order/othusr")
    Observable<ResponseData<PageDataBean<PublishInfo>>> taFree(@Header("Authorization") String Authorization,@Query("buyer") String buyer, @Query("pageSize") String pageSize
            , @Query("pageNum") String pageNum, @Query("token") String token);

    /**
     * 评鉴
     */
    //获取分页 评论 数据接口
    @GET("producteval/assess/list")
    Observable<ResponseData<PageDataBean<CommentInfo>>> assessList(@Query("productEvalId") String productEvalId, @Query("assessParentId") String assessParentId
            ,@Query("pageSize") String pageSize, @Query("pageNum") String pageNum);

    /**
     * Posts a new entry under producteval/assess with the Authorization header and a caller-built
     * body. The matching read, assessList, is a GET with no Authorization parameter that pages by
     * productEvalId and assessParentId. Passing null for assessParentId drops that query entirely
     * rather than sending an empty value.
     */
    @POST("producteval/assess")
    Observable<ResponseData<String>> assess(@Header("Authorization") String Authorization, @Body RequestBody body);

    /**
     * 商户点评数据
     */
    //关闭点评
    @PUT("taste/off/{id}")
    Observable<ResponseData<String>> shopTasteOff(@Header("Authorization") String Authorization,@Path("id") String id);
    //开启点评
    @PUT("taste/on/{id}")
    Observable<ResponseData<String>> shopTasteOn(@Header("Authorization") String Authorization,@Path("id") String id);
    //获取当前商家点评列表
    @GET("taste/publish/list")
    Observable<ResponseData<PageDataBean<PublishInfo>>> shopPublishList(@Header("Authorization") String Authorization,@Query("shopId") String shopId, @Query("enable") String enable, @Query("approveTag") String approveTag
            ,@Query("pageSize") String pageSize, @Query("pageNum") String pageNum);


    /*版本更新*/
    @POST("http://testbuyer.example/gss_buyer2/server/buyer.do?method=version_check_android")
    Observable<AppVersionUpdateInfo> versionUpdate();
    /**
     * 商户账单数据构建
     */

    /*获取余额*/
    @GET("wallet/shop/surplus")
    Observable<ResponseData<Double>> walletSurplusToShop(@Header("Authorization") String Authorization,@Query("shopId") String shopId);

    /*提现操作*/
    @POST("wallet/shop/surplus/cash/out")
    Observable<ResponseData<String>> walletSurplusCashoutToShop(@Header("Authorization") String Authorization,@Body RequestBody body);

    /*获取提现记录列表*/
    @GET("wallet/shop/cash/out/record")
    Observable<ResponseData<PageDataBean<WalletRecordInfo>>> walletRecordToShop(@Header("Authorization") String Authorization,@Query("userId") String userId
            , @Query("type") String type, @Query("pageSize") String pageSize, @Query("pageNum") String pageNum);


    /**
     *  商户运营数据
     */

    //根据商户id获取商户运营数据
    @GET("shop/stat/{id}")
    Observable<ResponseData<ResponseData<ShopBusinessVolumeInfo>>> shopBusinessVolume(@Header("Authorization") String Authorization, @Path("id") String id);



}
