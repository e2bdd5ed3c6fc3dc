// Stand-in for Huawei's HMF tasks (see Task).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
