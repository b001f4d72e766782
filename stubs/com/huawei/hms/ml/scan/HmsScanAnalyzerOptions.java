// Stand-in for Huawei scan kit's HmsScanAnalyzerOptions: the scan types to look for, as bit flags
// of this stand-in's own table, one per format that ZXing reads (1 << its BarcodeFormat's
// ordinal); none given means all.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    public final int mode;

    private HmsScanAnalyzerOptions(int mode) {
        this.mode = mode;
    }

    public static class Creator {
        private int mode;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            mode = type;
            for (int more : moreTypes) mode |= more;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mode);
        }
    }
}
