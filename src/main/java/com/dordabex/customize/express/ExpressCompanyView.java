/*
 * Holds a fixed table of courier names and codes. It offers the table as a list of beans for
 * pickers and as a reverse lookup from code to name. Both methods scan the table; nothing is
 * cached or changed.
 */
package com.dordabex.customize.express;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用物流公司列表（名称 ↔ 快递公司编码）
 */
public class ExpressCompanyView {

    /**
     * Each row is {name, code}. The codes here are distinct, so a lookup finds at most one name.
     */
    private static final String[][] COMPANIES = {
            {"顺丰速运", "shunfeng"},
            {"中通快递", "zhongtong"},
            {"圆通速递", "yuantong"},
            {"韵达快递", "yunda"},
            {"申通快递", "shentong"},
            {"极兔速递", "jtexpress"},
            {"邮政快递包裹", "youzhengguonei"},
            {"京东物流", "jd"},
            {"EMS", "ems"},
            {"德邦快递", "debangkuaidi"},
            {"百世快递", "huitongkuaidi"},
            {"天天快递", "tiantian"},
    };

    private Context mContext;

    public ExpressCompanyView(Context context) {
        this.mContext = context;
    }

    /**
     * A new list on every call, in the order above.
     */
    public List<ExpressCompanyBean> getCompanyBeans() {
        List<ExpressCompanyBean> beans = new ArrayList<>();
        for (String[] company : COMPANIES) {
            beans.add(new ExpressCompanyBean(company[0], company[1]));
        }
        return beans;
    }

    /**
     * 根据编码取公司名称，未知编码原样返回
     */
    public String getCompanyName(String code) {
        // Linear match on the code column; for example, "jd" gives 京东物流. A null code matches
        // nothing and comes back as null.
        for (String[] company : COMPANIES) {
            if (company[1].equals(code)) {
                return company[0];
            }
        }
        return code;
    }
}
