/*
 * Event flag; UpgradeService fails its download when one arrives with isNetWorkError true.
 */
package com.vellario.gttax.event;

public class NetWorkActionState {

    public boolean isNetWorkError;

    public NetWorkActionState(boolean isNetWorkError) {
        this.isNetWorkError = isNetWorkError;
    }

}
