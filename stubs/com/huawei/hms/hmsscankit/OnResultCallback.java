// Stand-in for Huawei scan kit's OnResultCallback: what the camera view reports its codes to.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
