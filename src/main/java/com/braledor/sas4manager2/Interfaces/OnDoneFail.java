package com.braledor.sas4manager2.Interfaces;

/** Something the caller asked for has succeeded (done) or not (fail). */
public interface OnDoneFail {
    void done();

    void fail();
}
