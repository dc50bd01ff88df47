/*
 * Runs callOpenApi against the local server and checks what reaches the listener: the server's
 * JSON echo of the request on success, and an error code on failure. Calls that reach the server
 * answer only after drain. Argument and network checks answer during the call itself.
 */
package palm.auth;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** Open API calls against the local server. */
public class OpenApiTest extends SdkTest {

    @Test
    public void callReachesServerWithTokenAndAppid() throws Exception {
        PalmIdImpl palmId = create(param());
        // With a body map the request is a POST carrying the map as JSON. With a null body it is a
        // GET.
        palmId.callOpenApi("/open/user", "tok", Map.of("a", 1), recorder);
        palmId.callOpenApi("/open/user", "tok", null, recorder);
        drain();
        // The recorded line is "success " followed by the server's JSON echo, so the prefix is cut
        // off before parsing.
        JSONObject post = new JSONObject(recorder.calls.get(0).substring("success ".length()));
        // client carries the appid set by param(), sent along with the caller's token.
        assertEquals("POST tok app-1 {\"a\":1}", post.getString("method") + " " + post.getString("token")
                + " " + post.getString("client") + " " + post.getString("body"));
        JSONObject get = new JSONObject(recorder.calls.get(1).substring("success ".length()));
        assertEquals("GET /open/user", get.getString("method") + " " + get.getString("path"));
    }

    @Test
    public void successIsNotAlsoReportedAsFailureWhenTheListenerThrows() throws Exception {
        PalmIdImpl palmId = create(param());
        // This listener throws after recording a success. The SDK must not then also call
        // onFailure for the same request, so exactly one recorded line is expected.
        Recorder throwing = new Recorder() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                throw new IllegalStateException("listener");
            }
        };
        palmId.callOpenApi("/open/user", "tok", null, throwing);
        drain();
        assertEquals(1, throwing.calls.size());
        assertEquals(true, throwing.calls.get(0).startsWith("success "));
    }

    @Test
    public void errorsReachOnFailure() throws Exception {
        PalmIdImpl palmId = create(param());
        palmId.callOpenApi("/missing", "tok", null, recorder);
        drain();
        // An empty path and a null token are both rejected with 40101 before any request is made.
        palmId.callOpenApi("", "tok", null, recorder);
        palmId.callOpenApi("/open/user", null, null, recorder);
        setOnline(false);
        palmId.callOpenApi("/open/user", "tok", null, recorder);
        assertEquals(List.of("failure 404 no such api: /missing", "failure 40101 invalid arguments",
                "failure 40101 invalid arguments", "failure 40103 network unavailable"), recorder.calls);
    }

    @Test
    public void unreachableServerFailsWith40103() throws Exception {
        PalmIdImpl palmId = create(param());
        // With the server stopped the connection fails. This is reported as 40103, like being
        // offline, with a message that the test does not fix.
        server.stop();
        palmId.callOpenApi("/open/user", "tok", null, recorder);
        drain();
        assertEquals(1, recorder.calls.size());
        assertEquals(true, recorder.calls.get(0).startsWith("failure 40103 "));
    }
}
