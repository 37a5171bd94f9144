/*
 * Shared static header map, null until assigned, which ExtraHeaderInterceptor reads on every
 * request.
 */
package com.dratavia.kidreading.basic.converter;

import java.util.HashMap;

public class ExtraHeaders {

    public static HashMap<String, String> headers;
}
