// Stand-in for Huawei scan kit's OnLightVisibleCallBack: told when the torch button shows or hides.
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
