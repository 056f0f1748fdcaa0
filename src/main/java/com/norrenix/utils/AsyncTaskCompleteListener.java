package com.norrenix.utils;

/** Told the result of a finished background task. */
public interface AsyncTaskCompleteListener<T> {
    void onTaskComplete(T result);
}
