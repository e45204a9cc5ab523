package com.huawei.phoneservice.faq.base.network;

import java.lang.reflect.Type;

/**
 * Turns a response body into the requested result type.
 */
public interface FaqIResultParser {
    Object parse(Type resultType, String result, boolean isLogUpload) throws Throwable;
}
