package com.welveria.droida;

import android.app.Activity;
import android.os.Handler;

/**
 * Posted by scheduleUpdateCheck when the GCC plugin is missing or outdated: offers to install or
 * update it.
 */
class UpdateCheckRunnable implements Runnable {
  private final Activity activity;
  private final Handler handler;

  UpdateCheckRunnable(Activity activity, Handler handler) {
    this.activity = activity;
    this.handler = handler;
  }

  /**
   * Runs on the handler's thread. The same handler is passed on to promptInstall.
   */
  public void run() {
    DialogUtils.promptInstall(activity, handler);
  }
}
