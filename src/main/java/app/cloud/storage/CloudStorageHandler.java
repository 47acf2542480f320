package app.cloud.storage;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;

import com.jmk.leggio.MainActivity;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import app.storage.DocumentProviderOperation;
import app.storage.PersistUriPermission;
import app.storage.PersistedFolderList;
import channel.CallChannel;
import channel.CallHandler;
import collections.EmptyItemList;
import collections.Maps;
import functions.Task;
import messaging.ArgumentMap;
import messaging.Messenger;
import reply.MethodResult;
import signin.SignInConfig;
import text.TextFunctions;
import tuples.KeyValue;

public final class CloudStorageHandler implements CallHandler {
    public final Object activity;
    public final Object channel;
    public final Object executor;
    public final Object handler;
    public Object pendingResult;
    public Serializable documentColumns;

    public CloudStorageHandler(MainActivity activity, Messenger messenger) {
        this.activity = activity;
        this.channel = new CallChannel(messenger, "leggio/cloud");
        this.executor = Executors.newCachedThreadPool();
        this.handler = new Handler(Looper.getMainLooper());

        ((CallChannel) this.channel).setHandler(this);
        this.documentColumns = new String[]{
        	"document_id",
        	"_display_name",
        	"mime_type", 
        	"_size", 
        	"last_modified"
        };
    }

	public CloudStorageHandler(Set scopes, String first, String second) {
        Set readOnlyScopes;
        if (scopes == null) {
            readOnlyScopes = Collections.EMPTY_SET;
        } else {
            readOnlyScopes = Collections.unmodifiableSet(scopes);
        }
        this.activity = readOnlyScopes;
        this.executor = first;

        this.handler = second;
        this.pendingResult = SignInConfig.DEFAULT;
        this.channel = Collections.unmodifiableSet(new HashSet(readOnlyScopes));
    }

    public static String sanitizeFileName(String rawName) {
    	Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|\\u0000]");
        String replacedName = pattern.matcher(rawName).replaceAll("_");
        String trimmedName = TextFunctions.trim(replacedName).toString();
        // "." and ".." name the folder itself and its parent, not an entry in it, so they are
        // replaced like an empty name.
        if (trimmedName.length() == 0 || trimmedName.equals(".") || trimmedName.equals("..")) {
        	return "_";
        } 
        else {
        	return trimmedName;
        }
    }

    public void runAsync(MethodResult result, Task task) {
        ((ExecutorService) this.executor).execute(new TaskRunner(task, this, result));
    }

    // The folder picker's answer to pickRoot: a picked tree's grant is persisted, a cancel replies null.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MethodResult result = (MethodResult) this.pendingResult;
        if (requestCode != 19527 || result == null) {
            return;
        }
        this.pendingResult = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            result.success(null);
            return;
        }
        runAsync(result, new PersistUriPermission(this, data.getData(), data.getFlags()
                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)));
    }

    public File getCloudDirectory() {
        Activity context = (Activity) this.activity;
        File directory;
        if (Build.VERSION.SDK_INT < 30 || !Environment.isExternalStorageManager()) {
        	File externalDir = context.getExternalFilesDir(null);
        	File filesDir = externalDir == null ? context.getFilesDir() : externalDir;
            directory = new File(filesDir, "Cloud");
        	
        } else {
        	directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Leggio/Cloud");
        }
        directory.mkdirs();
        return directory;
    }

    @Override
    public void onCall(ArgumentMap call, MethodResult result) {
        Activity context = (Activity) this.activity;
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "writeText":
                    runAsync(result, new DocumentProviderOperation(this, call, 2));
                    return;
                case "localPath": {
                    File file = getCloudDirectory();
                    List relativePath = (List) call.argument("relativePath");
                    for (Object segment : relativePath == null ? EmptyItemList.INSTANCE : relativePath) {
                        file = new File(file, sanitizeFileName((String) segment));
                    }
                    result.success(file.getAbsolutePath());
                    return;
                }
                case "readText":
                    runAsync(result, new DocumentProviderOperation(this, call, 1));
                    return;
                case "pickRoot": {
                    MethodResult previous = (MethodResult) this.pendingResult;
                    if (previous != null) {
                        previous.success(null);
                    }
                    this.pendingResult = result;
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    try {
                        context.startActivityForResult(intent, 19527);
                        return;
                    } catch (Exception e) {
                        this.pendingResult = null;
                        result.error("unavailable", e.getMessage(), null);
                        return;
                    }
                }
                case "forgetRoot": {
                    Uri uri = Uri.parse((String) call.argument("treeUri"));
                    boolean released;
                    try {
                        context.getContentResolver().releasePersistableUriPermission(uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        released = true;
                    } catch (Throwable e) {
                        released = false;
                    }
                    // fall back to releasing only the read grant
                    if (!released) {
                        try {
                            context.getContentResolver().releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Throwable ignored) {
                        }
                    }
                    result.success(null);
                    return;
                }
                case "list":
                    runAsync(result, new DocumentProviderOperation(this, call, 0));
                    return;
                case "roots":
                    runAsync(result, new PersistedFolderList(this));
                    return;
                case "isMetered": {
                    ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
                    boolean metered = false;
                    if (connectivityManager != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                        if (capabilities != null) {
                            metered = !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
                        }
                    }
                    result.success(metered);
                    return;
                }
                case "download":
                    runAsync(result, new DocumentProviderOperation(this, call, 3));
                    return;
                default:
                    break;
            }
        }
        result.notImplemented();
    }

	public Map queryDocumentMetadata(Uri treeUri) {
        String treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, treeDocumentId);
        Activity context = (Activity) this.activity;
        Cursor cursor = context.getContentResolver().query(documentUri, new String[]{"_display_name"}, null, null, null);
        boolean canWrite = false;
        String provider = null;
        String displayName = null;
        if (cursor != null) {
            try (Cursor opened = cursor) {
                displayName = opened.moveToFirst() ? opened.getString(0) : null;
            }
        }
        KeyValue treeUriEntry = new KeyValue("treeUri", treeUri.toString());
        KeyValue documentIdEntry = new KeyValue("documentId", treeDocumentId);

        if (displayName == null) {
            displayName = TextFunctions.substringAfterLast(TextFunctions.substringAfterLast(treeDocumentId, ':'), '/');
        }
        KeyValue nameEntry = new KeyValue("name", displayName);

        String authority = treeUri.getAuthority();
        if (authority == null) {
        	provider = "";
        } else {
        	PackageManager packageManager = context.getPackageManager();
            ProviderInfo providerInfo;
            try {
                providerInfo = packageManager.resolveContentProvider(authority, 0);
            } catch (Throwable t) {
                providerInfo = null;
            }
            if (providerInfo != null) {
                CharSequence loadLabel = providerInfo.loadLabel(packageManager);
                if (loadLabel != null) {
                    provider = loadLabel.toString();
                }
            }
            if (provider == null || TextFunctions.isBlank(provider)) {
                if (providerInfo != null) {
                    PackageItemInfo applicationInfo = providerInfo.applicationInfo;
                    if (applicationInfo != null) {
                        CharSequence applicationLoadLabel = applicationInfo.loadLabel(packageManager);
                        if (applicationLoadLabel != null) {
                            String applicationLabel = applicationLoadLabel.toString();
                            if (applicationLabel != null) {
                                authority = applicationLabel;
                            }
                        }
                    }
                }
                provider = authority;
            }
        }
        KeyValue providerEntry = new KeyValue("provider", provider);

        List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
        if (!persistedUriPermissions.isEmpty()) {
            for (UriPermission uriPermission : persistedUriPermissions) {
                if (Objects.equals(uriPermission.getUri(), treeUri) && uriPermission.isWritePermission()) {
                	canWrite = true;
                    break;
                }
            }
        }

        return Maps.mapOf(treeUriEntry, documentIdEntry, nameEntry, providerEntry, new KeyValue("canWrite", canWrite));
    }
}
