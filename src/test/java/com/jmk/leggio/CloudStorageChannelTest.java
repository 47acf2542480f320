/*
 * Robolectric tests that drive the cloud storage channel end to end: StartExample launches
 * MainActivity over a temporary folder served as a document tree, and call sends one method with
 * its arguments and returns the reply. They cover sanitized local paths, picking, listing and
 * forgetting roots, listing filtered by extension, reading and writing text, mirrored downloads
 * that copy again only on a size change, the metered network check, and the replies for an unknown
 * method or missing arguments.
 */
package com.jmk.leggio;

import static com.jmk.leggio.StartExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.storage.PersistUriPermission;
import localdocs.LocalDocumentsProvider;
import messaging.ArgumentMap;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageChannelTest {
   /**
    * Tree URI of document "root" under StartExample.AUTHORITY; a pick is expected to report
    * exactly this string as treeUri.
    */
   private static final String TREE = DocumentsContract.buildTreeDocumentUri(StartExample.AUTHORITY, "root").toString();

   @Rule
   public TemporaryFolder temporary = new TemporaryFolder();
   private File folder;
   private MainActivity activity;

   @Before
   public void setUp() throws Exception {
      folder = temporary.newFolder("docs");
      // Each test gets a fresh activity over its own empty folder.
      activity = StartExample.launch(folder);
   }

   /**
    * Arguments alternate key and value; an odd count throws at the last key.
    */
   private static Map args(Object... keysAndValues) {
      Map map = new HashMap();
      for (int i = 0; i < keysAndValues.length; i += 2) {
         map.put(keysAndValues[i], keysAndValues[i + 1]);
      }
      return map;
   }

   private File write(String path, String text) throws Exception {
      File file = new File(folder, path);
      // Creates parent folders so nested paths such as "sub/inner.json" can be written.
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
      return file;
   }

   @Test
   public void localPathSanitizesEachSegment() throws Exception {
      // Each segment is cleaned on its own: "a:b" becomes "a_b", the blank "  " becomes "_" and
      // ".." becomes "_", joined under getCloudDirectory().
      String path = (String) call(activity, "localPath", args("relativePath", List.of("a:b", "  ", ".."))).value;
      assertEquals(new File(activity.cloudStorage.getCloudDirectory(), "a_b/_/_").getAbsolutePath(), path);
   }

   @Test
   public void pickedRootIsPersistedListedAndForgotten() throws Exception {
      // In this setup the pick answers with the tree's metadata: its URI, document id "root", the
      // folder's name "docs" and write access.
      Map picked = (Map) call(activity, "pickRoot", null).value;
      assertEquals(TREE, picked.get("treeUri"));
      assertEquals("root", picked.get("documentId"));
      assertEquals("docs", picked.get("name"));
      assertEquals(true, picked.get("canWrite"));
      // roots lists the persisted pick as the same map; after forgetRoot the list is empty.
      assertEquals(List.of(picked), call(activity, "roots", null).value);

      call(activity, "forgetRoot", args("treeUri", TREE));
      assertEquals(List.of(), call(activity, "roots", null).value);
   }

   @Test
   public void cancelledOrSupersededPickRepliesNull() throws Exception {
      StartExample.Reply first = new StartExample.Reply();
      // A second pickRoot while the first is pending answers the first with null at once; only the
      // second waits for the activity result.
      activity.messenger.send("leggio/cloud", new ArgumentMap("pickRoot", null), first);
      StartExample.Reply second = new StartExample.Reply();
      activity.messenger.send("leggio/cloud", new ArgumentMap("pickRoot", null), second);
      assertTrue(first.done);
      assertNull(first.value);

      // Delivers RESULT_CANCELED to the started picker; the second reply then completes with null
      // and no root is kept.
      shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
      assertTrue(second.await().done);
      assertNull(second.value);
      assertEquals(List.of(), call(activity, "roots", null).value);
   }

   @Test
   public void readOnlyGrantCannotWrite() {
      // With 0 as the third argument the metadata reports canWrite false.
      Map metadata = (Map) new PersistUriPermission(activity.cloudStorage, Uri.parse(TREE), 0).execute();
      assertEquals(false, metadata.get("canWrite"));
   }

   @Test
   public void listKeepsMatchesAndFoldersAndDropsDotNames() throws Exception {
      write("set.json", "{}");
      write("score.PDF", "%PDF");
      write(".hidden.json", "{}");
      write("notes.txt", "x");
      write("sub/inner.json", "{}");
      new File(folder, ".git").mkdir();

      // With ".json" only set.json and the folder sub remain: .hidden.json and .git are dropped
      // for their leading dot, notes.txt and score.PDF fail the filter.
      assertEquals(Set.of("set.json", "sub"), names(call(activity, "list",
              args("treeUri", TREE, "documentId", "root", "extensions", List.of(".json"))).value));
      // Without extensions, score.PDF is kept despite its upper-case extension, while set.json and
      // notes.txt are dropped; folders stay either way.
      assertEquals(Set.of("score.PDF", "sub"), names(call(activity, "list",
              args("treeUri", TREE, "documentId", "root")).value));
      // A child's document id is the parent id, a slash and its name; size is the byte length, 2
      // for "{}".
      Map inner = (Map) ((List) call(activity, "list", args("treeUri", TREE, "documentId", "root/sub",
              "extensions", List.of(".json"))).value).get(0);
      assertEquals("root/sub/inner.json", inner.get("documentId"));
      assertEquals(false, inner.get("isDirectory"));
      assertEquals(2L, inner.get("size"));
   }

   private static Set names(Object entries) {
      Set names = new HashSet();
      for (Object entry : (List) entries) {
         names.add(((Map) entry).get("name"));
      }
      return names;
   }

   @Test
   public void readTextAndWriteTextCreateThenOverwrite() throws Exception {
      // "é" takes two bytes in UTF-8 and must read back unchanged.
      write("set.json", "{\"titre\":\"é\"}");
      assertEquals("{\"titre\":\"é\"}", call(activity, "readText", args("treeUri", TREE, "documentId", "root/set.json")).value);

      // Without documentId, writeText creates the named file under parentId; 13 is the UTF-8 byte
      // length of {"long":true}.
      Map created = (Map) call(activity, "writeText", args("treeUri", TREE, "parentId", "root", "name", "new.json",
              "text", "{\"long\":true}")).value;
      assertEquals("root/new.json", created.get("documentId"));
      assertEquals(13L, created.get("size"));
      // With documentId the existing document is overwritten and keeps its id; the file then holds
      // only "{}", so the longer old content is not left behind.
      Map overwritten = (Map) call(activity, "writeText", args("treeUri", TREE, "parentId", "root",
              "documentId", "root/new.json", "name", "new.json", "text", "{}")).value;
      assertEquals("root/new.json", overwritten.get("documentId"));
      assertEquals("{}", new String(Files.readAllBytes(new File(folder, "new.json").toPath()), StandardCharsets.UTF_8));
   }

   @Test
   public void downloadMirrorsToLocalPathAndCopiesAgainOnlyWhenStale() throws Exception {
      write("scores/x.pdf", "first");
      // relativePath places the local mirror; localPath with the same arguments must give the
      // download's path.
      Map arguments = args("treeUri", TREE, "documentId", "root/scores/x.pdf", "relativePath", List.of("scores", "x.pdf"));
      String path = (String) call(activity, "download", arguments).value;
      assertEquals(call(activity, "localPath", arguments).value, path);
      assertEquals("first", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

      write("scores/x.pdf", "again");
      // Size 5 matches the mirrored "first", 5 bytes, so the mirror counts as current and "again"
      // is not copied.
      arguments.put("size", 5);
      call(activity, "download", arguments);
      assertEquals("first", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

      write("scores/x.pdf", "longer");
      // Size 6 differs from the mirror's 5 bytes, so the download copies "longer".
      arguments.put("size", 6);
      call(activity, "download", arguments);
      assertEquals("longer", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
   }

   @Test
   public void isMeteredFollowsTheActiveNetwork() throws Exception {
      ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
      // A new capabilities object lacks NET_CAPABILITY_NOT_METERED, so isMetered is true until
      // that capability is added.
      NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
      shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
      assertEquals(true, call(activity, "isMetered", null).value);

      shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
      assertEquals(false, call(activity, "isMetered", null).value);
   }

   @Test
   public void unknownMethodAndMissingArgument() throws Exception {
      // No case answers "rename", so the reply is notImplemented.
      assertTrue(call(activity, "rename", null).notImplemented);
      // list without treeUri and forgetRoot with no arguments both reply with an error text
      // starting with the exception's simple name.
      assertTrue(call(activity, "list", args("documentId", "root")).error.startsWith("NullPointerException"));
      assertTrue(call(activity, "forgetRoot", null).error.startsWith("NullPointerException"));
   }
}
