// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity): the answer to the environment check.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    final int returnCode;

    public IsEnvReadyResult(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
