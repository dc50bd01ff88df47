// Stand-in for the full account SDK's sign-in screen: signIn signs a user in, back cancels, and
// either answers the request's callback.
package com.transsion.xuanniao.account.login.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.api.PalmInitialize;

public class LoginActivity extends Activity {
    public PalmAuthRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = getIntent().getParcelableExtra(PalmConstants.EXTRA_AUTH_REQUEST);
    }

    public void signIn(String userName) throws Exception {
        request.callback.onResult(PalmInitialize.account.signIn(userName));
        finish();
    }

    @Override
    public void onBackPressed() {
        try {
            request.callback.onCancel();
        } catch (RemoteException e) {
            // the caller is gone
        }
        finish();
    }
}
