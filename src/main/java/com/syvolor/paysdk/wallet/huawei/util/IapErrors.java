package com.syvolor.paysdk.wallet.huawei.util;

import com.huawei.hms.iap.IapApiException;

public final class IapErrors {
    /**
     * Returns the IAP status code, or -1 when the exception is not an IapApiException.
     */
    public static int getStatusCode(Exception e) {
        // Stays -1 for a null exception or any other exception type.
        int statusCode = -1;
        if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            statusCode = iapApiException.getStatusCode();
        }
        return statusCode;
    }
}
