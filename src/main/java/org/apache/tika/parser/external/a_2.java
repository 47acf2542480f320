/*
 * Runs a task off the main thread for CloudStorageHandler.runAsync and delivers its outcome to the
 * result on the handler's main-thread Handler: its value, or an error when it throws.
 */
package org.apache.tika.parser.external;

import android.os.Handler;

import app.cloud.storage.CloudStorageHandler;

import functions.Task;

import reply.MethodResult;

public final class a_2 implements Runnable {
   public final Task task;
   public final CloudStorageHandler owner;
   public final MethodResult result;
   public final int kind;

   public a_2(Task task, CloudStorageHandler owner, MethodResult result, int kind) {
      this.task = task;
      this.owner = owner;
      this.result = result;
      this.kind = kind;
   }

   @Override
   public final void run() {
      Handler main = (Handler) this.owner.handler;
      try {
         Object value = this.task.execute();
         main.post(() -> this.result.success(value));
      } catch (Throwable e) {
         main.post(() -> this.result.error(e.getClass().getSimpleName(), e.getMessage(), null));
      }
   }
}
