package com.welveria.droida;

import android.app.Activity;
import android.os.Handler;

class DeferredInitRunnable implements Runnable {
  private final Activity activity;
  private final Handler handler;

  DeferredInitRunnable(Activity activity, Handler handler) {
    this.activity = activity;
    this.handler = handler;
  }

  public void run() {
    // Runs the pending step once, if one was left open before leaving for the market
    if(DialogUtils.pendingResume) {
      // The flag is cleared before resuming so a later run of this runnable does nothing.
      DialogUtils.pendingResume = false;
      DialogUtils.promptUpdate(activity, handler);
    }
  }
}
