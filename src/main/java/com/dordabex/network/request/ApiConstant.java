/*
 * Base HTTP address, implicitly public static final as an interface field.
 */
package com.dordabex.network.request;

public interface ApiConstant {
     String HTTP_URL = "http://www.shop.example:8900/qy/boss/";
}
