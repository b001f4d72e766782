// Stand-in for Huawei scan kit's scan activity, the camera: a device, not rebuilt. It is what
// ScanUtil.startScan starts; its result Intent carries an HmsScan under "SCAN_RESULT".
package com.huawei.hms.hmsscankit;

import android.app.Activity;

public class ScanKitActivity extends Activity {
}
