/*
 * Sends IPalmAuthService and IPalmAuthCallback calls through their Proxy classes, so every
 * argument is written to a Parcel and read back. The account app stub acts as the service, and a
 * local Stub collects the callback results as strings.
 */
package palm.auth;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.transsion.palmsdk.PalmConstants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import palm.auth.ipc.IPalmAuthCallback;
import palm.auth.ipc.IPalmAuthService;

/** IPalmAuthService and IPalmAuthCallback calls crossing a Parcel through their proxies. */
public class IpcParcelTest extends SdkTest {

    @Test
    public void serviceAndCallbackCrossAParcel() throws Exception {
        List<String> results = new ArrayList<>();
        IPalmAuthCallback.Stub callback = new IPalmAuthCallback.Stub() {
            @Override
            public void onCancel() {
                results.add("cancel");
            }

            @Override
            public void onResult(Bundle result) {
                results.add(result.getString(PalmConstants.EXTRA_LINKED_ID) + " " + result.getInt("status"));
            }
        };
        // The proxy wraps the local stub, so the result Bundle is marshalled before onResult reads
        // it.
        IPalmAuthCallback callbackProxy = new IPalmAuthCallback.Stub.Proxy(callback);
        Bundle extras = new Bundle();
        extras.putParcelable(PalmConstants.EXTRA_AUTH_PARAM, param());
        accountApp.userName = "bob";
        IPalmAuthService service = new IPalmAuthService.PalmAuthServiceStub.PalmAuthServiceProxy(accountApp);
        service.authorize(extras, callbackProxy);
        accountApp.userName = null;
        service.refresh(null, callbackProxy);
        callbackProxy.onCancel();
        // authorize as bob gives the linked id bob.hashCode() with status 0. refresh with no user
        // gives no linked id and status -102. The direct onCancel gives cancel.
        assertEquals(List.of(String.valueOf("bob".hashCode()) + " 0", "null -102", "cancel"), results);
    }
}
