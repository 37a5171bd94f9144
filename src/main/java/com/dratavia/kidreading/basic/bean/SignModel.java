/*
 * Gson fills sign from the JSON key "sign"; getSign gives "" instead of null when that key is
 * absent or null.
 */
package com.dratavia.kidreading.basic.bean;

import com.google.gson.annotations.SerializedName;

public class SignModel {

    @SerializedName("sign")
    String sign;

    public String getSign() {
        return sign == null ? "" : sign;
    }
}
