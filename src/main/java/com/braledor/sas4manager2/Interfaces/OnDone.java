package com.braledor.sas4manager2.Interfaces;

/** Something the caller asked for has finished. */
public interface OnDone {
    void done();
}
