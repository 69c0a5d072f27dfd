package com.garvebex.ask.tea.activity.my.company;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.AgreementInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.base.BaseTitleActivity;

/**
 * Shows one of several documents chosen by the "type" extra. Type 2 shows a web page; every other
 * type shows text fetched from the server.
 */
public class AgreementActivity extends BaseTitleActivity {

    TextView tv_content;
    int type = 1;
    WebView web_yszc;

    @Override
    public void start() {
        web_yszc = findViewById(R.id.web_yszc);
        tv_content = findViewById(R.id.tv_content);
        // The intent must carry extras, because getExtras() is dereferenced directly. "type" must
        // be put as an int, or getInt falls back to the current value.
        type = getIntent().getExtras().getInt("type", type);
        // Codes are 1 user service agreement, 2 privacy policy, 3 trial rules, 4 company info and
        // 5 merchant agreement. Any other value sets no title but is still fetched.
        if (type == 1) {
            setTitle("用户服务协议");
        } else if (type == 2) {
            setTitle("隐私政策");
            // Returns before getAgreement, so the privacy policy is never fetched as text.
            setWeb();
            return;
        } else if (type == 3) {
            setTitle("试喝规则");
        } else if (type == 4) {
            setTitle("企业信息");
        }else if(type==5){
            setTitle("商家入驻协议");
        }
        getAgreement();
    }

    public void getAgreement() {
        String token = (String)HomeApplication.sp.get(SharedPreferencesParameter.token,"");
        NetworkSubscribe networkSubscribe = new NetworkSubscribe();
        // The type is sent as its decimal string, so 5 is sent as "5".
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().getAgreement(token,type + ""),
               new ResponseListener() {
                    @Override
                    public void Success(Object object) {
                        ResponseData<AgreementInfo> data = (ResponseData<AgreementInfo>) object;
                        AgreementInfo info = data.getData();
                        tv_content.setText(info.getContent());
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

    @Override
    public int setContainsLayout() {
        return R.layout.act_agreement;
    }

    private void setWeb() {
        // Hides the text view and shows the WebView in its place.
        tv_content.setVisibility(View.GONE);
        web_yszc.setVisibility(View.VISIBLE);
        web_yszc.getSettings().setJavaScriptEnabled(true);
        web_yszc.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            /**
             * Give the host application a chance to take over the control when a new
             * url is about to be loaded in the current WebView. If WebViewClient is not
             * provided, by default WebView will ask Activity Manager to choose the
             * proper handler for the url. If WebViewClient is provided, return true
             * means the host application handles the url, while return false means the
             * current WebView handles the url.
             * This method is not called for requests using the POST "method".
             *
             * @param view The WebView that is initiating the callback.
             * @param url  The url to be loaded.
             * @return True if the host application wants to leave the current WebView
             * and handle the url itself, otherwise return false.
             * @deprecated Use {@link #shouldOverrideUrlLoading(WebView, WebResourceRequest)}
             * instead.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Below Android O the link is loaded into this same view and consumed. From O on,
                // returning false lets the WebView load it itself. On every version, links open
                // inside this view.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }
        });
        web_yszc.loadUrl("http://www.teashop.example:8900/ard/privacy.html");
    }
}
