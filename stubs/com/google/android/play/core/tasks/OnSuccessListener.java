/* Stand-in for Play Core 1.x tasks (stubs/): told a task's result. */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
