// Stand-in for Huawei scan kit's RemoteView, the camera preview: a device, not rebuilt. It keeps
// what it was built with, its callbacks, its lifecycle state and the torch state.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class RemoteView extends View {
    public Rect boundingBox;
    public int format;
    public boolean continuouslyScan;
    public OnResultCallback resultCallback;
    public OnLightVisibleCallBack lightCallback;
    public String state;
    private boolean light;

    private RemoteView(Activity context) {
        super(context);
    }

    public void setOnResultCallback(OnResultCallback callback) { resultCallback = callback; }
    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) { lightCallback = callback; }
    /**
     * Huawei's RemoteView runs the camera through these lifecycle calls; this stub's versions only
     * record a state name, and switchLight only flips a flag.
     */
    public void onCreate(Bundle savedInstanceState) { state = "created"; }
    public void onStart() { state = "started"; }
    public void onResume() { state = "resumed"; }
    public void onPause() { state = "paused"; }
    public void onStop() { state = "stopped"; }
    public void onDestroy() { state = "destroyed"; }
    public void pauseContinuouslyScan() { continuouslyScan = false; }
    public void resumeContinuouslyScan() { continuouslyScan = true; }
    public void switchLight() { light = !light; }
    public boolean getLightStatus() { return light; }

    public static class Builder {
        private RemoteView view;

        public Builder setContext(Activity context) { view = new RemoteView(context); return this; }
        public Builder setBoundingBox(Rect boundingBox) { view.boundingBox = boundingBox; return this; }
        public Builder setContinuouslyScan(boolean continuouslyScan) { view.continuouslyScan = continuouslyScan; return this; }
        public RemoteView build() { return view; }

        public Builder setFormat(int type, int... moreTypes) {
            view.format = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(type, moreTypes).create().mode;
            return this;
        }
    }
}
