/*
 * Resumes login after the guest tips dialog is confirmed, passing the saved login time to the
 * success step.
 */
package com.beltevik.sdk;

class GuestRegisterListener implements LoginHelper.GuestTipsCallback {

    final GuestTimeCallback timeCallback;
    GuestRegisterListener(GuestTimeCallback callback){
        this.timeCallback = callback;
    }

    @Override
    public void onConfirm() {
        timeCallback.userToken.onIDSuccess(timeCallback.loginTime);
    }
}
