// Stand-in for Huawei's HMF tasks (see Task).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
