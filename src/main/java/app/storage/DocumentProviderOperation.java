/*
 * Runs one document-provider action chosen by the operation code and reads its inputs from args by
 * key. Code 0 lists a tree folder's children, filtered by extension. Code 1 reads a document as
 * UTF-8 text. Code 2 writes UTF-8 text to an existing or newly created JSON document and reports
 * its metadata. Any other code mirrors a document into a local file under the handler's cloud directory
 * and downloads only when the copy is stale. Every branch addresses documents by tree URI plus
 * document id, and any throwable, checked or not, leaves execute() unchanged through
 * rethrowUnchecked.
 */
package app.storage;

import messaging.ArgumentMap;

import support.CursorLoadObserver;
import support.Strings;

import io.Closeables;

import collections.Maps;

import common.Access;

import app.cloud.storage.CloudStorageHandler;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.provider.DocumentsContract;

import streams.Streams;

import files.DirectoryCreateException;
import files.FileOperationException;

import functions.Task;

import runtime.Checks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Result;
import kotlin.ResultKt;

import text.Encodings;
import text.Texts;

import tuples.KeyValue;

public final class DocumentProviderOperation implements Task {
   /**
    * Selects the branch of execute(); every value other than 0, 1 and 2 falls through to the
    * mirror download.
    */
   public final int operation;
   public final CloudStorageHandler context;
   /**
    * The keys read depend on the operation: treeUri always, plus documentId, extensions, parentId,
    * name, text, relativePath, size and lastModified as each branch needs them; a required key
    * that is absent fails Checks.checkNotNull.
    */
   public final ArgumentMap args;

   @Override
   public final Object execute() {
      try {
         switch (this.operation) {
            case 0: {
               Object treeUriValue = this.args.get("treeUri");
               Checks.checkNotNull(treeUriValue);
               String treeUri = (String) treeUriValue;
               Object documentIdValue = this.args.get("documentId");
               Checks.checkNotNull(documentIdValue);
               String documentId = (String) documentIdValue;
               List extensions = (List) this.args.get("extensions");
               if (extensions == null) {
                  // Without an extensions list, only PDF files and directories are returned.
                  extensions = Access.listOf(".pdf");
               }

               // The children URI is built from the tree and this document id, so documentId names
               // the folder being listed, not a file.
               Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(Uri.parse(treeUri), documentId);
               ArrayList entries = new ArrayList<>();
               Checks.checkNotNull(childrenUri);
               ContentResolver resolver = ((Activity) this.context.activity).getContentResolver();
               Cursor cursor = resolver.query(childrenUri, (String[]) this.context.documentColumns, null, null, null);
               if (cursor != null) {
                  // Providers may still be loading the children: wait for a change and query again, a few times at most.
                  int attempts = 0;
                  while (true) {
                     BaseBundle extras = cursor.getExtras();
                     // The loop ends when the cursor is no longer flagged as loading, when it has
                     // no extras, or after three re-queries. Each wait lasts at most 20 seconds,
                     // so a provider that never finishes costs about a minute before its last
                     // partial cursor is used.
                     if (extras == null || !extras.getBoolean("loading") || attempts >= 3) {
                        break;
                     }

                     CountDownLatch latch = new CountDownLatch(1);
                     CursorLoadObserver observer = new CursorLoadObserver(latch, (Handler) this.context.handler);
                     cursor.registerContentObserver(observer);
                     // The await result is ignored: a timeout and a signalled change both lead to
                     // a fresh query, and the old cursor is closed first so only the newest one
                     // stays open.
                     try {
                        latch.await(20L, TimeUnit.SECONDS);
                     } finally {
                        cursor.unregisterContentObserver(observer);
                        cursor.close();
                     }
                     cursor = resolver.query(childrenUri, (String[]) this.context.documentColumns, null, null, null);
                     // A null re-query leaves no cursor to read, so the method returns an empty
                     // list.
                     if (cursor == null) {
                        break;
                     }

                     attempts++;
                  }
               }

               if (cursor != null) {
                  try {
                     while (cursor.moveToNext()) {
                        // Columns are read by position: 0 is the document id, 1 the display name,
                        // 2 the MIME type, 3 the size and 4 the last-modified time, so
                        // documentColumns must keep this order.
                        String mimeType = cursor.getString(2);
                        if (mimeType == null) {
                           mimeType = "";
                        }

                        String name = cursor.getString(1);
                        // Rows without a name are skipped because the name drives both the
                        // extension test and the hidden-file test.
                        if (name == null) {
                           continue;
                        }

                        boolean isDirectory = mimeType.equals("vnd.android.document/directory");
                        String lowerName = name.toLowerCase(Locale.ROOT);
                        Checks.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
                        boolean matchesExtension = false;
                        for (Object extension : extensions) {
                           // The name is lower-cased with Locale.ROOT before the test, so a file
                           // named Score.PDF is compared as score.pdf.
                           if (Texts.matches(lowerName, (String) extension)) {
                              matchesExtension = true;
                              break;
                           }
                        }

                        if (!matchesExtension) {
                           // A name without a matching extension still passes when its MIME type
                           // is application/pdf and .pdf is wanted, for example a PDF named
                           // "score" with no suffix.
                           matchesExtension = mimeType.equals("application/pdf") && extensions.contains(".pdf");
                        }

                        // && binds tighter than ||, so a row is dropped when it is neither a
                        // directory nor a match, and any name starting with a dot is dropped even
                        // when it is a directory.
                        if (!isDirectory && !matchesExtension || name.startsWith(".")) {
                           continue;
                        }

                        String childId = cursor.getString(0);
                        KeyValue idEntry = new KeyValue("documentId", childId);
                        KeyValue nameEntry = new KeyValue("name", name);
                        KeyValue directoryEntry = new KeyValue("isDirectory", isDirectory);
                        // Size and lastModified become null rather than 0 when the provider leaves
                        // the column empty, so callers can tell unknown from zero.
                        Long size = cursor.isNull(3) ? null : Long.valueOf(cursor.getLong(3));
                        KeyValue sizeEntry = new KeyValue("size", size);
                        Long lastModified = cursor.isNull(4) ? null : Long.valueOf(cursor.getLong(4));
                        entries.add(Maps.mapOf(idEntry, nameEntry, directoryEntry, sizeEntry,
                                new KeyValue("lastModified", lastModified)));
                     }
                  } catch (Throwable e) {
                     // On failure the cursor is closed through closeFinally before the throwable
                     // is rethrown; the normal path closes it after the loop.
                     Closeables.closeFinally(cursor, e);
                     throw e;
                  }

                  cursor.close();
               }

               return entries;
            }
            case 1: {
               Object treeUriValue = this.args.get("treeUri");
               Checks.checkNotNull(treeUriValue);
               String treeUri = (String) treeUriValue;
               Object documentIdValue = this.args.get("documentId");
               Checks.checkNotNull(documentIdValue);
               String documentId = (String) documentIdValue;
               Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(Uri.parse(treeUri), documentId);
               // A null stream from the resolver becomes an IllegalArgumentException; the message
               // is kept as written.
               InputStream input = ((Activity) this.context.activity).getContentResolver().openInputStream(documentUri);
               String text;
               try {
                  if (input == null) {
                     throw new IllegalArgumentException("Fichier illisible");
                  }

                  // The buffer starts at 8 KiB or the stream's available() estimate, whichever is
                  // larger, and grows as needed, so the whole document is held in memory before
                  // decoding.
                  ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, input.available()));
                  Streams.copyTo(input, buffer, 8192);
                  byte[] bytes = buffer.toByteArray();
                  Checks.checkNotNullExpressionValue(bytes, "toByteArray(...)");
                  // The bytes are decoded in one step after the full read, so multi-byte
                  // characters split across 8 KiB chunks still decode correctly.
                  text = new String(bytes, Encodings.UTF_8);
               } catch (Throwable e) {
                  Closeables.closeFinally(input, e);
                  throw e;
               }

               input.close();
               return text;
            }
            case 2: {
               Object treeUriValue = this.args.get("treeUri");
               Checks.checkNotNull(treeUriValue);
               String treeUri = (String) treeUriValue;
               Object parentIdValue = this.args.get("parentId");
               Checks.checkNotNull(parentIdValue);
               String parentId = (String) parentIdValue;
               // documentId is optional here: when present, the existing document is overwritten;
               // when null, a new document called name is created under parentId. parentId and
               // name are required in both cases.
               String documentId = (String) this.args.get("documentId");
               Object nameValue = this.args.get("name");
               Checks.checkNotNull(nameValue);
               String name = (String) nameValue;
               Object textValue = this.args.get("text");
               Checks.checkNotNull(textValue);
               String text = (String) textValue;
               Uri tree = Uri.parse(treeUri);
               ContentResolver resolver = ((Activity) this.context.activity).getContentResolver();
               Uri documentUri;
               if (documentId != null) {
                  documentUri = DocumentsContract.buildDocumentUriUsingTree(tree, documentId);
               } else {
                  // The returned URI, not name, identifies the created document; the result's
                  // documentId is read back from it.
                  documentUri = DocumentsContract.createDocument(resolver,
                          DocumentsContract.buildDocumentUriUsingTree(tree, parentId), "application/json", name);
                  if (documentUri == null) {
                     throw new IllegalArgumentException("Cr\u00e9ation impossible");
                  }
               }

               // The fallback size is the UTF-8 byte length, not the character count: "é" is one
               // character but two bytes.
               byte[] bytes = text.getBytes(Encodings.UTF_8);
               Checks.checkNotNullExpressionValue(bytes, "getBytes(...)");

               // Prefer truncating mode; providers that refuse it get plain write mode.
               Object truncatingResult;
               try {
                  // Mode "wt" truncates, so shorter new text leaves no tail of the old content
                  // behind; any throwable is captured as a failed Result instead of escaping.
                  truncatingResult = Result.constructor_impl(resolver.openOutputStream(documentUri, "wt"));
               } catch (Throwable e) {
                  truncatingResult = Result.constructor_impl(ResultKt.createFailure(e));
               }

               OutputStream truncating = (OutputStream) (Result.isFailure_impl(truncatingResult) ? null : truncatingResult);
               // A null stream from "wt" is treated like a refusal, so the "w" attempt runs then
               // too; an exception from "w" is not caught and leaves execute().
               OutputStream output = truncating == null ? resolver.openOutputStream(documentUri, "w") : truncating;
               if (output == null) {
                  throw new IllegalArgumentException("\u00c9criture impossible");
               }

               try {
                  output.write(bytes);
               } catch (Throwable e) {
                  Closeables.closeFinally(output, e);
                  throw e;
               }

               output.close();
               // Size and time are queried after the stream is closed, so they describe the
               // written document.
               Cursor cursor = resolver.query(documentUri, new String[]{"_size", "last_modified"}, null, null, null);
               Long reportedSize = null;
               Long lastModified = null;
               if (cursor != null) {
                  try {
                     if (cursor.moveToFirst()) {
                        reportedSize = cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
                        if (!cursor.isNull(1)) {
                           lastModified = cursor.getLong(1);
                        }
                     }
                  } catch (Throwable e) {
                     Closeables.closeFinally(cursor, e);
                     throw e;
                  }

                  cursor.close();
               }

               String writtenId = DocumentsContract.getDocumentId(documentUri);
               // The provider's _size wins; when it is missing, the number of bytes written is
               // used, for example 2 for the text "é". lastModified stays null when the provider
               // reports none.
               long size = reportedSize != null ? reportedSize.longValue() : bytes.length;
               return Maps.mapOf(
                       new KeyValue("documentId", writtenId),
                       new KeyValue("name", name),
                       new KeyValue("isDirectory", Boolean.FALSE),
                       new KeyValue("size", size),
                       new KeyValue("lastModified", lastModified));
            }
            default: {
               Object treeUriValue = this.args.get("treeUri");
               Checks.checkNotNull(treeUriValue);
               String treeUri = (String) treeUriValue;
               Object documentIdValue = this.args.get("documentId");
               Checks.checkNotNull(documentIdValue);
               String documentId = (String) documentIdValue;
               Object relativePathValue = this.args.get("relativePath");
               Checks.checkNotNull(relativePathValue);
               // Each relativePath segment, passed through sanitizeFileName, becomes one nested name
               // below getCloudDirectory(), so ["a", "b.pdf"] maps to Cloud/a/b.pdf when both names
               // pass through unchanged.
               List relativePath = (List) relativePathValue;
               Number sizeValue = (Number) this.args.get("size");
               // A size of -1 and a lastModified of 0 stand for unknown and switch off the
               // matching freshness test below.
               long expectedSize = sizeValue != null ? sizeValue.longValue() : -1L;
               Number lastModifiedValue = (Number) this.args.get("lastModified");
               long expectedLastModified = lastModifiedValue != null ? lastModifiedValue.longValue() : 0L;

               File target = this.context.getCloudDirectory();
               for (String segment : (List<String>) relativePath) {
                  target = new File(target, CloudStorageHandler.sanitizeFileName(segment));
               }

               // Download again only when the local copy is missing or out of date.
               if (!target.isFile() || expectedSize >= 0L && target.length() != expectedSize
                       || expectedLastModified > 0L && target.lastModified() < expectedLastModified) {
                  File parent = target.getParentFile();
                  if (parent != null) {
                     parent.mkdirs();
                  }

                  // The download goes to name.part beside the target, so an interrupted copy never
                  // replaces the existing target; the target is deleted only after the full copy
                  // succeeds.
                  File partial = new File(target.getParentFile(), Strings.concat(target.getName(), ".part"));
                  Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(Uri.parse(treeUri), documentId);
                  InputStream input = ((Activity) this.context.activity).getContentResolver().openInputStream(documentUri);
                  try {
                     if (input == null) {
                        throw new IllegalArgumentException("Fichier illisible");
                     }

                     FileOutputStream output = new FileOutputStream(partial);
                     try {
                        Streams.copyTo(input, output, 65536);
                     } catch (Throwable e) {
                        Closeables.closeFinally(output, e);
                        throw e;
                     }

                     output.close();
                  } catch (Throwable e) {
                     Closeables.closeFinally(input, e);
                     throw e;
                  }

                  input.close();
                  // The old target is deleted before the rename because whether File.renameTo
                  // replaces an existing destination depends on the platform.
                  if (target.exists()) {
                     target.delete();
                  }

                  if (!partial.renameTo(target)) {
                     // Rename failed: copy the partial file over the target instead.
                     if (!partial.exists()) {
                        throw new FileOperationException(partial, null, "The source file doesn't exist.");
                     }

                     if (target.exists() && !target.delete()) {
                        throw new FileOperationException(partial, target,
                                "Tried to overwrite the destination, but failed to delete it.");
                     }

                     // A regular partial file is copied byte for byte into the target; the
                     // directory branch only creates the target directory.
                     if (!partial.isDirectory()) {
                        File targetParent = target.getParentFile();
                        if (targetParent != null) {
                           targetParent.mkdirs();
                        }

                        FileInputStream copyInput = new FileInputStream(partial);
                        try {
                           FileOutputStream copyOutput = new FileOutputStream(target);
                           try {
                              Streams.copyTo(copyInput, copyOutput, 8192);
                           } catch (Throwable e) {
                              Closeables.closeFinally(copyOutput, e);
                              throw e;
                           }

                           copyOutput.close();
                        } catch (Throwable e) {
                           Closeables.closeFinally(copyInput, e);
                           throw e;
                        }

                        copyInput.close();
                     } else if (!target.mkdirs()) {
                        throw new DirectoryCreateException(partial, target, "Failed to create target directory.");
                     }

                     // The partial file is deleted only on this copy path; a successful rename has
                     // already consumed it.
                     partial.delete();
                  }

                  if (expectedLastModified > 0L) {
                     // The mirror copy carries the provider's modification time rather than the
                     // download time; the boolean result of setLastModified is ignored.
                     target.setLastModified(expectedLastModified);
                  }
               }

               String absolutePath = target.getAbsolutePath();
               Checks.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
               // The absolute path is returned whether the file was just downloaded or was already
               // current.
               return absolutePath;
            }
         }
      } catch (Throwable thrown) {
         // rethrowUnchecked never returns normally; the throw keyword only tells the compiler that
         // this path ends here.
         throw rethrowUnchecked(thrown);
      }
   }

   // Lets checked exceptions pass through execute() unchanged.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site, so no checked exception needs
      // declaring, and the erased cast lets the original throwable be thrown as it is.
      throw (T) thrown;
   }

   public DocumentProviderOperation(CloudStorageHandler context, ArgumentMap args, int operation) {
      this.operation = operation;
      this.context = context;
      this.args = args;
   }
}
