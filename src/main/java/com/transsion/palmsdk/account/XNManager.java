/*
 * A process-wide facade that forwards account calls to one pluggable AccountProvider. Until
 * setAccountProvider is called, or after the provider is set to null, every method does nothing
 * and the queries return false or null. PalmAccProvider then passes those values on to its
 * clients.
 */
package com.transsion.palmsdk.account;

import android.content.Context;

public class XNManager {

    /**
     * The single replaceable delegate; the forwarding methods use whichever provider was set last.
     */
    private AccountProvider accountProvider;

    private XNManager() {
    }

    /**
     * The holder class is loaded only on first access, so the singleton is built lazily, and JVM
     * class initialization builds it exactly once.
     */
    public static XNManager getInstance() {
        return XNManagerHolder.instance;
    }

    public void setAccountProvider(AccountProvider accountProvider) {
        this.accountProvider = accountProvider;
    }

    public void applyKey(Context context, String appId, int serverMode) {
        if (accountProvider != null) {
            accountProvider.applyKey(context, appId, serverMode);
        }
    }

    public boolean isLogged(Context context) {
        if (accountProvider != null) {
            return accountProvider.isLogged(context);
        }
        return false;
    }

    /**
     * Returns false both when no provider is set and when the provider reports failure, so the
     * caller sees the two cases the same way.
     */
    public boolean refreshToken(Context context, String refreshToken,
            boolean trigger) {
        if (accountProvider != null) {
            return accountProvider.refreshToken(context, refreshToken, trigger);
        }
        return false;
    }

    public void setToken(Context context, String aToken, String rToken) {
        if (accountProvider != null) {
            accountProvider.setToken(context, aToken, rToken);
        }
    }

    public String getToken() {
        if (accountProvider != null) {
            return accountProvider.getToken();
        }
        return null;
    }

    public String getAccountInfo(Context context) {
        if (accountProvider != null) {
            return accountProvider.getAccountInfo(context);
        }
        return null;
    }

    public void silentLogin(Context context, String openId) {
        if (accountProvider != null) {
            accountProvider.silentLogin(context, openId);
        }
    }

    public void silentLogout(Context context, boolean uiNotify) {
        if (accountProvider != null) {
            accountProvider.silentLogout(context, uiNotify);
        }
    }

    public interface AccountProvider {

        void applyKey(Context context, String appId, int serverMode);

        boolean isLogged(Context context);

        boolean refreshToken(Context context, String refreshToken,
                boolean trigger);

        void setToken(Context context, String aToken, String rToken);

        String getToken();

        String getAccountInfo(Context context);

        void silentLogin(Context context, String openId);

        void silentLogout(Context context, boolean uiNotify);
    }

    public static class XNManagerHolder {

        /**
         * getInstance returns whatever this field holds at the time of the call.
         */
        public static XNManager instance = new XNManager();
    }
}
