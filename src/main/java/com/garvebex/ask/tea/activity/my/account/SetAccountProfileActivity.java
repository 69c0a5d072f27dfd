/*
 * Edits the user's profile text. start() sets a save action in the title bar, counts characters as
 * they are typed and fills the editor from the stored userProfile entry. Tapping save trims the
 * text and either prompts for input when it is empty or calls edit(). edit() posts the text as
 * "profile" to the edit endpoint, with the stored token and userId. The userProfile entry is
 * updated and the screen finished only on success; on failure the message is shown and the text
 * stays for a retry.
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

public class SetAccountProfileActivity extends BaseTitleActivity {
    EditText et_profile;
    TextView tv_count;

    @Override
    public int setContainsLayout() {
        return R.layout.act_set_account_profile;
    }

    @Override
    public void start() {
        setTitle("简介");
        TextView tvMenu = getTvMenu();
        tvMenu.setText("保存");
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input made only of spaces trims to empty and is rejected here, so a blank
                // profile is never posted.
                profile = et_profile.getText().toString().trim();
                if (profile.length() > 0) {
                    edit(profile);
                } else {
                    showMsg("请输入简介");
                }
            }
        });


        // These views are looked up after the save listener is set. That works because the
        // listener reads et_profile only when tapped.
        et_profile = findViewById(R.id.et_profile);
        tv_count = findViewById(R.id.tv_count);


        et_profile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Counts every character, including surrounding spaces: "hi  " shows 4, though
                // only the 2 characters of "hi" would be sent.
                tv_count.setText(text.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        profile = (String) HomeApplication.sp.get(SharedPreferencesParameter.userProfile, "");

        if (profile.length() > 0) {
            et_profile.setText(profile);
            // Puts the cursor at the end of the prefilled text.
            et_profile.setSelection(profile.length());
        }
    }

    String profile;

    private void edit(String profile) {
        String mToken = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // The numeric userId becomes a string by concatenation before it is passed to the edit
        // call.
        String userId = "" + (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);


        Map<String, String> map = new HashMap<>();
        map.put("profile", profile);
        RequestBody body = RequestBodyUtils.convertMapToBody(map);

        new NetworkSubscribe<ResponseData>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().edit(mToken, userId, body),
                new ResponseListener<ResponseData>() {
                    @Override
                    public void Success(ResponseData data) {
                        // Uses the method parameter, not the field; at this point both hold the
                        // same trimmed text.
                        HomeApplication.sp.put(SharedPreferencesParameter.userProfile, profile);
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
