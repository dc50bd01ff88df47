/*
 * Exposes this app's account state to other processes through a content provider whose authority
 * is the package name plus ".PalmAccProvider". Queries on status, token and profile read from the
 * XNManager singleton and return one-row cursors. Inserts on token write tokens through XNManager,
 * and inserts on linked write linked-app values into PalmPrefs. The static matcher and authority
 * are filled in by onCreate, so they can only be used after the system has created the provider.
 */
package com.transsion.palmsdk.account;

import palm.auth.prefs.PalmPrefs;
import palm.auth.util.PalmLog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PalmAccProvider extends ContentProvider {

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static String authority;

    public static String buildAuthority(Context context) {
        return context.getPackageName() + ".PalmAccProvider";
    }

    @Override
    public boolean onCreate() {
        authority = buildAuthority(getContext());
        // Path codes 1 to 4 are the values that query and insert switch on. "linked" is handled
        // only by insert, so a query on it falls to the default branch and returns null.
        uriMatcher.addURI(authority, "status", 1);
        uriMatcher.addURI(authority, "token", 2);
        uriMatcher.addURI(authority, "profile", 3);
        uriMatcher.addURI(authority, "linked", 4);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
            @Nullable String selection, @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {
        Context context = getContext();
        PalmLog.logger.d("query uri = " + uri);
        switch (uriMatcher.match(uri)) {
            case 1:
                boolean loggedIn = XNManager.getInstance().isLogged(context);
                MatrixCursor statusCursor = new MatrixCursor(new String[]{
                        "status"}, 1);
                // The status column holds the integer 1 when logged in and 0 otherwise, including
                // when XNManager has no account provider.
                statusCursor.addRow(new Object[]{loggedIn ? 1 : 0});
                return statusCursor;
            case 2:
                String token = XNManager.getInstance().getToken();
                MatrixCursor tokenCursor = new MatrixCursor(new String[]{
                        "token"}, 1);
                // The token can be null when XNManager has no provider, which gives a row holding
                // a null value rather than an empty cursor.
                tokenCursor.addRow(new Object[]{token});
                return tokenCursor;
            case 3:
                String profile = XNManager.getInstance().getAccountInfo(context);
                MatrixCursor profileCursor = new MatrixCursor(new String[]{
                        "profile"}, 1);
                profileCursor.addRow(new Object[]{profile});
                return profileCursor;
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        if (values == null) {
            return null;
        }
        try {
            int code = uriMatcher.match(uri);
            if (code == 2) {
                String aToken = values.getAsString("aToken");
                String rToken = values.getAsString("rToken");
                // Both tokens must be non-empty. A partial pair is skipped without notice, so this
                // code never stores only one half of a pair.
                if (!TextUtils.isEmpty(aToken) && !TextUtils.isEmpty(rToken)) {
                    XNManager.getInstance().setToken(getContext(), aToken,
                            rToken);
                    PalmLog.logger.d("setToken success");
                }
            } else if (code == 4) {
                String linkedPkg = values.getAsString("linkedPkg");
                String linkedId = values.getAsString("linkedId");
                String linkedBd = values.getAsString("linkedBd");
                if (!TextUtils.isEmpty(linkedPkg) && !TextUtils
                        .isEmpty(linkedId)) {
                    PalmPrefs.getInstance(getContext()).store.saveString(
                            "linked_pkg", linkedPkg);
                    PalmPrefs.getInstance(getContext()).store.saveString(
                            "linked_id", linkedId);
                    // linkedBd is optional: null leaves any earlier value in place, while an empty
                    // string is still stored.
                    if (linkedBd != null) {
                        PalmPrefs.getInstance(getContext()).store.saveString(
                                "linked_bd", linkedBd);
                    }
                    PalmLog.logger.d("setLinked success");
                }
            }
        } catch (Exception e) {
            // Any failure during the writes is logged and swallowed, and the caller gets the same
            // null result either way.
            PalmLog.logger.e(Log.getStackTraceString(e));
        }
        // insert always returns null, so callers cannot tell from the return value whether
        // anything was stored.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
            @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
