/*
 * Shows tracking details for one order passed in through the launching Intent. start() reads the
 * serialized OrderInfo, fills a product summary from its first taste entry, then calls queryLogis,
 * which fetches tracking records by order code. On success, the callback appends the records to
 * the list shared with the adapter and writes the courier name, tracking number and the order's
 * contact details into the header. The copy row puts the tracking number on the clipboard. The
 * message row looks up the shop owner's IM id and opens a conversation with that user.
 */
package com.garvebex.ask.tea.activity.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dordabex.common.ClipboardUtils;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.customize.express.ExpressCompanyView;
import com.dordabex.network.entity.LogisticsInfo;
import com.dordabex.network.entity.OrderInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.adapter.order.LogisticsAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.ArrayList;
import java.util.List;

/*
*物流信息
*
* */
public class LogisticsInformationActivity extends BaseTitleActivity {
    private static final String key = "YOUR_API_KEY";
    private static final String customer = "YOUR_CUSTOMER_ID";
    private static final String resultv2 = "4";
    RelativeLayout rl_tasteInfo;
    ImageView iv_pic;
    TextView tv_name;
    TextView tv_count;
    LinearLayout ll_send_message;
    LinearLayout ll_copy;
    TextView tv_com;
    TextView tv_num;
    TextView tv_contactAddr;
    TextView tv_contact;
    TextView tv_contactPhone;

    XRecyclerView mRecyclerView;
    LogisticsAdapter logisticsAdapter;
    OrderInfo orderInfo;
    /**
     * Shared with logisticsAdapter by reference. The success callback appends to it and then
     * notifies, so the adapter never has to be replaced. queryLogis is only called from start, so
     * the list is filled once per activity instance.
     */
    List<LogisticsInfo.DataBean> datas=new ArrayList<>();
    String orderCode;

    /**
     * Shop of the order, read in start. onClick later takes the chat partner's name, photo and
     * user id from it.
     */
    OrderInfo.ShopVoBean shopInfo;
    String contact;
    String contactAddr;
    String contactPhone;
    /**
     * The target fields are set in two steps: onClick sets name and photo before the lookup, and
     * the lookup callback sets the id. All three are then passed together when the conversation is
     * opened.
     */
    String targetId;
    String targetName;
    String targetPhoto;
    @Override
    public void start() {
        setTitle("物流信息");
        rl_tasteInfo=findViewById(R.id.rl_tasteInfo);
        iv_pic=findViewById(R.id.iv_pic);
        tv_name=findViewById(R.id.tv_name);
        tv_count=findViewById(R.id.tv_count);
        ll_send_message=findViewById(R.id.ll_send_message);
        ll_send_message.setOnClickListener(this);
        ll_copy=findViewById(R.id.ll_copy);
        ll_copy.setOnClickListener(this);
        tv_com=findViewById(R.id.tv_com);
        tv_num=findViewById(R.id.tv_num);
        tv_contactAddr=findViewById(R.id.tv_contactAddr);
        tv_contact=findViewById(R.id.tv_contact);
        tv_contactPhone=findViewById(R.id.tv_contactPhone);

        mRecyclerView=findViewById(R.id.rv_data);

        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        // Pull-to-refresh is off, so the single query from start is the only thing that fills the
        // list.
        mRecyclerView.setPullRefreshEnabled(false);
        logisticsAdapter=new LogisticsAdapter(this,datas);
        mRecyclerView.setAdapter(logisticsAdapter);

        // The Intent must carry a serializable OrderInfo under the key "OrderInfo", since every
        // following line reads from it.
        orderInfo=(OrderInfo) getIntent().getSerializableExtra("OrderInfo");
        shopInfo=orderInfo.getShopVo();
        contact=orderInfo.getContact();
        contactAddr=orderInfo.getContactAddr();
        contactPhone=orderInfo.getContactPhone();
        orderCode=orderInfo.getOrderCode();
        List<OrderInfo.TasteVosBean> tasteVosBeans=orderInfo.getTasteVos();
        // Only the first taste entry is shown. A null or empty list hides the whole summary block
        // instead.
        if(tasteVosBeans!=null&&tasteVosBeans.size()>0){
            rl_tasteInfo.setVisibility(View.VISIBLE);
            OrderInfo.TasteVosBean tasteVosBean=tasteVosBeans.get(0);
            OrderInfo.TasteVosBean.TasteVoBean tasteVoBean=tasteVosBean.getTasteVo();
            // getPics can hold either one URL string or a list of URLs. For a list, only the first
            // URL is loaded; an empty list loads nothing.
            if(tasteVoBean.getPics()!=null){
                if(tasteVoBean.getPics() instanceof String){
                    String pic=(String)tasteVoBean.getPics();
                    Glide.with(this).load(pic).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(iv_pic);
                }else if(tasteVoBean.getPics() instanceof List&&!((List)tasteVoBean.getPics()).isEmpty()){
                    List<String> picList=(List<String>)tasteVoBean.getPics();
                    String pic=picList.get(0);
                    Glide.with(this).load(pic).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(iv_pic);
                }

            }
            tv_name.setText(tasteVoBean.getName());
            // Built by plain concatenation. For example, shop name "A", count 50 and taste total 2
            // give "A·品鉴装50g·数量x2".
            tv_count.setText(tasteVoBean.getShopName()+"·品鉴装"+tasteVoBean.getCount()+"g·数量x"+tasteVosBean.getTasteTotal());
        }else{
            rl_tasteInfo.setVisibility(View.GONE);
        }
        // Runs last because its success callback calls showData, which reads orderCode and the
        // contact fields assigned above.
        queryLogis();

    }

    @Override
    public int setContainsLayout() {
        return R.layout.act_logistics_info;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId()==R.id.ll_copy){
            // Copies whatever showData last wrote into tv_num, trimmed. Before a successful query,
            // this is the layout's initial text.
            ClipboardUtils.copy(LogisticsInformationActivity.this,"simple text",tv_num.getText().toString().trim());
            showMsg("已复制");
        }else if(view.getId()==R.id.ll_send_message){
            // Captured before the asynchronous lookup so the callback can pass them with the
            // returned id.
            targetName=shopInfo.getName();
            targetPhoto=shopInfo.getTrademark();
            getReceiveImId();
        }
    }

    /**
     * Turns the courier code from the response into a display name through ExpressCompanyView. The
     * three contact lines come from the order, not from the tracking response.
     */
    private void showData(String companyCode,String number){
        ExpressCompanyView expressCompanyView=new ExpressCompanyView(LogisticsInformationActivity.this);
        String companyName=expressCompanyView.getCompanyName(companyCode);
        tv_com.setText(companyName);
        tv_num.setText(number);
        tv_contactAddr.setText(contactAddr);
        tv_contact.setText(contact);
        tv_contactPhone.setText(contactPhone);
    }

    private void queryLogis(){
        // The session token is read from shared preferences under
        // SharedPreferencesParameter.token.
        String token=(String) HomeApplication.sp.get(SharedPreferencesParameter.token,"");
        new NetworkSubscribe<ResponseData<LogisticsInfo>>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().
                orderExpress(token,orderCode), new ResponseListener<ResponseData<LogisticsInfo>>() {
            @Override
            public void Success(ResponseData<LogisticsInfo> data) {
                LogisticsInfo logisticsInfo=data.getData();
                // A non-null return code is treated as an error reply. Its message is shown, and
                // the list and header stay unchanged. Otherwise the records are appended, the
                // adapter is notified, and the header is filled.
                if(logisticsInfo.getReturnCode()!=null){
                    showMsg(logisticsInfo.getMessage());
                }else{
                    datas.addAll(logisticsInfo.getData());
                    logisticsAdapter.notifyDataSetChanged();
                    showData(logisticsInfo.getCom(),logisticsInfo.getNu());
                }

            }

            @Override
            public void Complete() {

            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
            }
        });
    }

    /**
     * 获取店铺用户的IM id
     */
    private void getReceiveImId(){
        String token=(String) HomeApplication.sp.get(SharedPreferencesParameter.token,"");
        new NetworkSubscribe<ResponseData<String>>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().
                        imId(token,shopInfo.getUserId()+""), new ResponseListener<ResponseData<String>>() {
            @Override
            public void Success(ResponseData<String> data) {
                targetId=data.getData();
                // Opens the conversation only after the server returns the IM id. The name and
                // photo were stored earlier by onClick.
                HomeApplication.imToConversation(LogisticsInformationActivity.this,targetId,targetName,targetPhoto);
            }

            @Override
            public void Complete() {

            }

            // A failed lookup opens no conversation and shows its message.
            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
            }
        });
    }
}
