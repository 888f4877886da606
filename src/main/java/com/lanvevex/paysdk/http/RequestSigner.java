package com.lanvevex.paysdk.http;

import com.syvolor.util.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Signs request params the way SignUtils.signWithDefaultKey does, without touching the caller's
 * list, and returns the signature alone.
 */
public final class RequestSigner {

    public static String sign(List<NameValuePair> params) {
        List<NameValuePair> signed = new ArrayList<NameValuePair>(params);
        SignUtils.signWithDefaultKey(signed);
        return signed.get(signed.size() - 1).getValue();
    }
}
