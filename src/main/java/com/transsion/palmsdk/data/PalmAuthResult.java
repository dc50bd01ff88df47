/*
 * Builds a sign-in result from one of two sources. One is a result Bundle whose token_info and
 * user_info extras hold JSON text; the other is a token and a profile JSON string. A field that is
 * missing or cannot be parsed stays null rather than throwing, so callers must expect null from
 * any getter.
 */
package com.transsion.palmsdk.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.palmsdk.PalmConstants;

import org.json.JSONObject;

/**
 * A sign-in result: the tokens from token_info and the profile from user_info.
 */
public class PalmAuthResult {
    public String accessToken;
    public String refreshToken;
    public String openid;
    public String nickName;
    public String userName;
    public String avatarUrl;

    public PalmAuthResult(Bundle bundle) {
        try {
            // A missing token_info gives null, and parsing it fails; the catch then leaves all
            // three token fields null while the profile is still read.
            JSONObject token = new JSONObject(bundle.getString(PalmConstants.EXTRA_TOKEN_INFO));
            // optString with a null fallback keeps an absent key null rather than making it an
            // empty string.
            accessToken = token.optString("access_token", null);
            refreshToken = token.optString("refresh_token", null);
            openid = token.optString("open_id", null);
        } catch (Exception e) {
            // token_info is empty when the result could not be built
        }
        setUserInfo(bundle.getString(PalmConstants.EXTRA_USER_INFO));
    }

    /**
     * Only the access token is known here, so refreshToken and openid stay null.
     */
    public PalmAuthResult(String token, String accountInfo) {
        accessToken = token;
        setUserInfo(accountInfo);
    }

    private void setUserInfo(String userInfo) {
        // Null or empty profile text leaves all three names null.
        if (TextUtils.isEmpty(userInfo)) {
            return;
        }
        try {
            JSONObject user = new JSONObject(userInfo);
            nickName = user.optString("nickName", null);
            userName = user.optString("userName", null);
            avatarUrl = user.optString("avatarUrl", null);
        } catch (Exception e) {
            // a profile that is not JSON leaves the names null
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
