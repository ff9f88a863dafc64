package com.aldavio.sdk.core.internal.security;

import com.aldavio.sdk.core.internal.util.StringUtility;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request headers with the device's secret key: the MAC (e.g. HMACSHA256) of the headers sorted by
 * name, each as "name:value\n", in upper-case hex.
 */
public class RequestSigner {

    private final String mSecret;
    private final String mAlgorithm;

    public RequestSigner(String secret, String algorithm) {
        mSecret = secret;
        mAlgorithm = algorithm;
    }

    public String sign(Map<String, String> headers) throws Exception {
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> header : new TreeMap<>(headers).entrySet()) {
            canonical.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        Mac mac = Mac.getInstance(mAlgorithm);
        mac.init(new SecretKeySpec(mSecret.getBytes(StandardCharsets.UTF_8), mAlgorithm));
        return StringUtility.hexBytesToString(mac.doFinal(canonical.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
