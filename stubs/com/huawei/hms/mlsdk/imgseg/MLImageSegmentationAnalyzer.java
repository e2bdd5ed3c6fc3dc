// Stand-in for Huawei ML Kit (see MLAnalyzerFactory): the analysis succeeds, and its foreground is
// a copy of the input bitmap (a new bitmap of the same size, as the real analyzer returns).
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

public class MLImageSegmentationAnalyzer {
    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        MLImageSegmentation result = new MLImageSegmentation(frame.readBitmap().copy(Bitmap.Config.ARGB_8888, true));
        return new Task<MLImageSegmentation>() {
            @Override
            public Task<MLImageSegmentation> addOnSuccessListener(OnSuccessListener<MLImageSegmentation> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
                return this;
            }

            @Override
            public Task<MLImageSegmentation> addOnFailureListener(OnFailureListener listener) {
                return this;
            }
        };
    }
}
