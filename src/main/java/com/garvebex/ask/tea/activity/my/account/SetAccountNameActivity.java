/*
 * Lets the user change their nickname. start() puts a save action in the title bar, adds a live
 * character counter and fills the editor from the stored userName entry. Saving trims the text and
 * shows a prompt if the result is empty; otherwise edit() posts it as the "name" field to the edit
 * endpoint, with the stored token and userId. Only a successful response writes the new name back
 * to userName and closes the screen. A failure shows the error message and leaves the text in
 * place.
 */
package com.garvebex.ask.tea.activity.my.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class SetAccountNameActivity extends BaseTitleActivity {
    EditText et_nikename;
    TextView tv_count;

    @Override
    public int setContainsLayout() {
        return R.layout.act_set_account_name;
    }

    @Override
    public void start() {
        setTitle("昵称");
        TextView tvMenu = getTvMenu();
        tvMenu.setText("保存");
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is also kept in the nikename field, but edit receives it as a
                // parameter, and that parameter is what the success callback captures.
                nikename = et_nikename.getText().toString().trim();
                if (nikename.length() > 0) {
                    edit(nikename);
                } else {
                    showMsg("请输入昵称");
                }
            }
        });


        // The save listener above reads et_nikename only when the menu is tapped, so it can be
        // registered before the view is looked up here.
        et_nikename = findViewById(R.id.et_nikename);
        tv_count = findViewById(R.id.tv_count);


        et_nikename.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // The counter shows the untrimmed length, so leading or trailing spaces count even
                // though save trims them: " ab" shows 3 but sends "ab".
                tv_count.setText(text.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The prefill passes "" as the fallback argument, so with no stored name the editor starts
        // empty and the length check below skips the prefill.
        nikename = (String) HomeApplication.sp.get(SharedPreferencesParameter.userName, "");

        if (nikename.length() > 0) {
            et_nikename.setText(nikename);
            // Moves the cursor after the last character so that typing appends to the prefilled
            // name.
            et_nikename.setSelection(nikename.length());
        }
    }

    String nikename;

    private void edit(String nikename) {
        String mToken = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // Concatenating with "" turns the numeric userId into its decimal string: 42 becomes "42",
        // and the fallback 0 becomes "0".
        String userId = "" + (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);


        Map<String, String> map = new HashMap<>();
        map.put("name", nikename);
        RequestBody body = RequestBodyUtils.convertMapToBody(map);

        new NetworkSubscribe<ResponseData>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().edit(mToken, userId, body),
                new ResponseListener<ResponseData>() {
                    @Override
                    public void Success(ResponseData data) {
                        // The name is stored locally only after the server accepts it, so the
                        // prefill on the next visit matches what was saved.
                        HomeApplication.sp.put(SharedPreferencesParameter.userName, nikename);
                        showMsg(data.getMsg());
                        finish();
                    }

                    @Override
                    public void Fail(ApiException e) {
                        showMsg(e.getDisplayMessage());
                    }

                    @Override
                    public void Complete() {

                    }
                }
        );
    }

}
