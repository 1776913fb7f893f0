package com.braledor.sas4manager2.Interfaces;

/** The end of a call made without a screen: whether it succeeded, and what it returned (null when it did not). */
public interface OnResult {
    void onResult(boolean isSuccess, Object returnValue);
}
