/*
 * Ad listener whose callbacks all do nothing, so ad events are ignored unless a subclass overrides
 * one; the failure handler's switch has only a default branch, which returns for every error code.
 */
package com.LannoNex;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
  private Context mContext;

  /**
   * Constructor
   */
  public ToastAdListener( final Context context ) {
    this.mContext = context;
  }

  @Override
  public void onAdLoaded() {
  }

  @Override
  public void onAdFailedToLoad( int errorCode ) {
    // Every error code takes the default branch and returns, so a failed load has no effect.
    switch(errorCode){
      default:
        return;
    }
  }

  @Override
  public void onAdOpened() {
   
  }

  @Override
  public void onAdClosed() {
  }

  @Override
  public void onAdLeftApplication() {
  }
}
