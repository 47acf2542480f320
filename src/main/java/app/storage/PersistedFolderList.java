/*
 * Lists, as metadata maps, the document folders the app still holds persisted read grants for.
 * Grants are first filtered to readable tree URIs, then each one is passed to the handler's
 * queryDocumentMetadata. Any throwable from that lookup is caught into a Result and the entry is
 * dropped, so one revoked or vanished folder never aborts the whole list.
 */
package app.storage;

import android.app.Activity;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.cloud.storage.CloudStorageHandler;

import functions.Task;

import runtime.Checks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Result;
import kotlin.ResultKt;

public final class PersistedFolderList implements Task {
   public final CloudStorageHandler context;

   @Override
   public final Object execute() {
      List<UriPermission> permissions = ((Activity) this.context.activity).getContentResolver().getPersistedUriPermissions();
      Checks.checkNotNullExpressionValue(permissions, "getPersistedUriPermissions(...)");

      ArrayList<UriPermission> treePermissions = new ArrayList<>();
      for (UriPermission permission : permissions) {
         // Grants on single documents rather than trees, and grants without read access, are not
         // folders for this list.
         if (permission.isReadPermission() && DocumentsContract.isTreeUri(permission.getUri())) {
            treePermissions.add(permission);
         }
      }

      ArrayList<Map> folders = new ArrayList<>();
      for (UriPermission permission : treePermissions) {
         Object result;
         try {
            Uri uri = permission.getUri();
            Checks.checkNotNullExpressionValue(uri, "getUri(...)");
            result = Result.constructor_impl(this.context.queryDocumentMetadata(uri));
         } catch (Throwable e) {
            result = Result.constructor_impl(ResultKt.createFailure(e));
         }

         // Folders that can no longer be read are skipped.
         if (Result.isFailure_impl(result)) {
            result = null;
         }

         // A null map from a successful lookup is also dropped, so the list holds only non-null
         // entries and may be empty.
         Map metadata = (Map) result;
         if (metadata != null) {
            folders.add(metadata);
         }
      }

      return folders;
   }

   public PersistedFolderList(CloudStorageHandler context) {
      this.context = context;
   }
}
