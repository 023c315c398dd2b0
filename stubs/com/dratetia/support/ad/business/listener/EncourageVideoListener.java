// Stand-in for the ad service SDK: the listener of an encourage (reward) video, keeping whether it rewarded
// and the reward's extra data for the page (none here, as no ad network verifies the reward).
package com.dratetia.support.ad.business.listener;

public abstract class EncourageVideoListener {
    private boolean isSuccess;
    private String sdkExt = "";

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getSdkExt() {
        return sdkExt;
    }

    public abstract void onClick();

    public abstract void onClose();

    public abstract void onError(int errorCode);

    public abstract void onSuccess();
}
