// Stand-in for Huawei's HMF tasks (com.huawei.hmf:tasks, served only by Huawei's own repository):
// the result of an asynchronous call, handed to the listeners on the main looper.
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
