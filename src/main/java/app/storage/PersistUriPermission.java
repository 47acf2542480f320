/*
 * Takes a persistable permission on a document URI through the activity's content resolver, then
 * returns that document's metadata from the handler. OR-ing in Intent.FLAG_GRANT_READ_URI_PERMISSION
 * means read access is always part of the request.
 */
package app.storage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.cloud.storage.CloudStorageHandler;

import functions.Task;

public final class PersistUriPermission implements Task {
   public final CloudStorageHandler context;
   public final Uri uri;
   public final int flags;

   @Override
   public final Object execute() {
      try {
         ((Activity) this.context.activity).getContentResolver().takePersistableUriPermission(this.uri, this.flags | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } catch (SecurityException e) {
         // Fall back to read-only access when the requested flags are refused.
         ((Activity) this.context.activity).getContentResolver().takePersistableUriPermission(this.uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }

      // Metadata is queried only after a grant succeeds; a SecurityException from the read-only
      // retry leaves execute() instead.
      return this.context.queryDocumentMetadata(this.uri);
   }

   public PersistUriPermission(CloudStorageHandler context, Uri uri, int flags) {
      this.context = context;
      this.uri = uri;
      this.flags = flags;
   }
}
