// Stand-in for the account app's auth service (action intent.action.PALM_ID_AUTH): it signs other
// apps in with its own current account, or answers 49999 while signed out, and reports its status.
package palm.accountapp;

import android.os.Bundle;
import android.os.RemoteException;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmConstants;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import palm.auth.ipc.IPalmAuthCallback;
import palm.auth.ipc.IPalmAuthService;

public class AccountAppStub extends IPalmAuthService.PalmAuthServiceStub {
    // The account signed in to the account app, null while signed out.
    public String userName;

    public String loggedId() {
        return String.valueOf(userName.hashCode());
    }

    public String userInfo() throws JSONException {
        return new JSONObject().put("nickName", userName).put("userName", userName).toString();
    }

    @Override
    public void authorize(Bundle extras, IPalmAuthCallback callback) throws RemoteException {
        Bundle result = new Bundle();
        try {
            if (userName == null) {
                result.putInt(PalmConstants.EXTRA_ERROR_CODE, PalmConstants.ERROR_HOST_REQ);
                result.putString(PalmConstants.EXTRA_ERROR_MESSAGE, "account app signed out");
            } else {
                extras.setClassLoader(PalmAuthParam.class.getClassLoader());
                PalmAuthParam param = extras.getParcelable(PalmConstants.EXTRA_AUTH_PARAM);
                result.putString(PalmConstants.EXTRA_TOKEN_INFO, new JSONObject()
                        .put("access_token", UUID.randomUUID().toString())
                        .put("refresh_token", UUID.randomUUID().toString())
                        .put("open_id", UUID.nameUUIDFromBytes((userName + param.getAppid()).getBytes()).toString())
                        .toString());
                result.putString(PalmConstants.EXTRA_USER_INFO, userInfo());
                result.putString(PalmConstants.EXTRA_LINKED_ID, loggedId());
            }
        } catch (JSONException e) {
            throw new RemoteException(e.getMessage());
        }
        callback.onResult(result);
    }

    @Override
    public void refresh(Bundle extras, IPalmAuthCallback callback) throws RemoteException {
        Bundle result = new Bundle();
        try {
            if (userName == null) {
                result.putInt(PalmConstants.EXTRA_STATUS, PalmConstants.STATUS_NOT_LOGIN);
            } else {
                result.putString(PalmConstants.EXTRA_LOGGED_ID, loggedId());
                result.putString(PalmConstants.EXTRA_USER_INFO, userInfo());
            }
        } catch (JSONException e) {
            throw new RemoteException(e.getMessage());
        }
        callback.onResult(result);
    }
}
