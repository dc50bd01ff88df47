// Stand-in for the full account SDK's auth service of action intent.action.PALM_ACCOUNT_AUTH,
// which other processes of the app bind: it hands each request to the sign-in screen.
package com.transsion.xuanniao.account.api;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;

import palm.auth.ipc.IPalmAuthCallback;
import palm.auth.ipc.IPalmAuthService;

public class PalmAuthService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new IPalmAuthService.PalmAuthServiceStub() {
            @Override
            public void authorize(Bundle extras, IPalmAuthCallback callback) {
                extras.setClassLoader(PalmAuthParam.class.getClassLoader());
                PalmAuthParam param = extras.getParcelable(PalmConstants.EXTRA_AUTH_PARAM);
                PalmAuthManager.getInstance(PalmAuthService.this)
                        .handleAuthRequest(new PalmAuthRequest(param, true, callback));
            }

            @Override
            public void refresh(Bundle extras, IPalmAuthCallback callback) throws RemoteException {
                Bundle result = new Bundle();
                result.putInt(PalmConstants.EXTRA_STATUS, PalmConstants.STATUS_NOT_SSO);
                callback.onResult(result);
            }
        };
    }
}
