/*
 * Lets React Native JavaScript launch another installed app by package name, and shows a toast
 * when the launch fails.
 */
package com.velvodex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class StartAppModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;

    public StartAppModule(ReactApplicationContext reactContext){
        this.reactContext=reactContext;
    }

    @ReactMethod
    public void startApp(String packageName) {
        try {
            //根据包名启动app
            PackageManager packageManager = reactContext.getPackageManager();
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // entry; any exception from here on is handled by the catch below.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            reactContext.getApplicationContext().startActivity(intent);

        } catch (Exception e) {
            String message;
            // Every failure is reported as the app not being installed; one specific package gets
            // its own message and every other name gets the second text.
            if("com.sgcc.wsgw.cn".equals(packageName))
            {
                message = "您还没有安装网上国网app,请到应用市场下载安装";
            }
            else
            {
                message = "您还没有安装南网在线app,请到应用市场下载安装";
            }
            Toast.makeText(reactContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public String getName() {
        return "startApp";
    }
}
