/*
 * Runs a task off the main thread for CloudStorageHandler.runAsync and delivers its outcome to the
 * result on the handler's main-thread Handler: its value, or an error when it throws.
 */
package app.cloud.storage;

import android.os.Handler;

import functions.Task;

import reply.MethodResult;

public final class TaskRunner implements Runnable {
   public final Task task;
   public final CloudStorageHandler owner;
   public final MethodResult result;

   public TaskRunner(Task task, CloudStorageHandler owner, MethodResult result) {
      this.task = task;
      this.owner = owner;
      this.result = result;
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
