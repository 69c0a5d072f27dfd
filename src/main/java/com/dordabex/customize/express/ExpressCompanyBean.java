/*
 * Immutable pair of a courier company's display name and its code, as built from the table in
 * ExpressCompanyView.
 */
package com.dordabex.customize.express;

/**
 * 物流公司：名称和快递公司编码
 */
public class ExpressCompanyBean {

    private String name;
    private String code;

    public ExpressCompanyBean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
