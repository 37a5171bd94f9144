/*
 * Pairs a content string with a sign string in private fields that the class exposes through no
 * accessor.
 */
package com.dratavia.kidreading.basic.bean;

public class Purchase {
    private String content;
    private String sign;

    public Purchase(String content, String sign) {
        this.content = content;
        this.sign = sign;
    }
}
