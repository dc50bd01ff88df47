// Stand-in for the full account SDK's entry class: loading it registers, with XNManager, the one
// account that it keeps. It signs in on its sign-in screen, refreshes tokens, signs in with a TUDC
// token and signs out, with no server behind it.
package com.transsion.xuanniao.account.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.account.XNManager;

import java.util.UUID;

import org.json.JSONObject;

public class PalmInitialize implements XNManager.AccountProvider {
    public static final PalmInitialize account = new PalmInitialize();
    // A test sets this to have sign-outs refused with that code, as a server would refuse them.
    public static int logoutError;
    public String appId, accessToken, refreshToken, accountInfo;
    public int serverMode;

    static {
        XNManager.getInstance().setAccountProvider(account);
    }

    /**
     * Signs userName in and gives the result that the sign-in screen answers with.
     */
    public synchronized Bundle signIn(String userName) throws Exception {
        accessToken = UUID.randomUUID().toString();
        refreshToken = UUID.randomUUID().toString();
        accountInfo = new JSONObject().put("xuanniaoId", userName).put("nickName", userName)
                .put("userName", userName).put("avatarUrl", "").toString();
        Bundle result = new Bundle();
        result.putString(PalmConstants.EXTRA_TOKEN_INFO, new JSONObject().put("access_token", accessToken)
                .put("refresh_token", refreshToken)
                .put("open_id", UUID.nameUUIDFromBytes((userName + appId).getBytes()).toString()).toString());
        result.putString(PalmConstants.EXTRA_USER_INFO, accountInfo);
        return result;
    }

    @Override
    public void applyKey(Context context, String appId, int serverMode) {
        this.appId = appId;
        this.serverMode = serverMode;
    }

    @Override
    public synchronized boolean isLogged(Context context) {
        return !TextUtils.isEmpty(accessToken);
    }

    /**
     * Without a token, renews the access token of the stored refresh token; with one (a TUDC
     * token), signs in with it.
     */
    @Override
    public synchronized boolean refreshToken(Context context, String refreshToken, boolean trigger) {
        String token = refreshToken == null ? this.refreshToken : refreshToken;
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        this.refreshToken = token;
        accessToken = UUID.randomUUID().toString();
        return true;
    }

    @Override
    public synchronized void setToken(Context context, String aToken, String rToken) {
        accessToken = aToken;
        refreshToken = rToken;
        if (TextUtils.isEmpty(aToken)) {
            accountInfo = null;
        }
    }

    @Override
    public synchronized String getToken() {
        return accessToken;
    }

    @Override
    public synchronized String getAccountInfo(Context context) {
        return accountInfo;
    }

    @Override
    public void silentLogin(Context context, String openId) {
        Log.d("PalmInitialize", "silentLogin " + openId);
    }

    /**
     * Signs out and tells the SDK by a local SILENT_LOGOUT, with error_code when refused.
     */
    @Override
    public void silentLogout(Context context, boolean uiNotify) {
        Intent intent = new Intent(PalmConstants.ACTION_SILENT_LOGOUT);
        if (logoutError != 0) {
            intent.putExtra(PalmConstants.EXTRA_ERROR_CODE, logoutError)
                    .putExtra(PalmConstants.EXTRA_ERROR_MESSAGE, "sign-out refused");
        } else {
            setToken(context, "", "");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
