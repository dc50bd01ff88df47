package palm.auth;

import static org.junit.Assert.assertEquals;

import com.transsion.xuanniao.account.api.PalmInitialize;

import java.util.List;

import org.junit.Test;

/** J4: the rules that authorize applies before any sign-in runs. */
public class SignInRulesTest extends SdkTest {

    @Test
    public void offlineFailsWith40103() throws Exception {
        PalmIdImpl palmId = create(param());
        setOnline(false);
        palmId.authorize(app, recorder);
        assertEquals(List.of("failure 40103 network unavailable"), recorder.calls);
    }

    @Test
    public void signedInAnswersAtOnceFromStoredTokenAndProfile() throws Exception {
        PalmIdImpl palmId = create(param());
        PalmInitialize.account.signIn("amy");
        palmId.authorize(app, recorder);
        assertEquals(List.of("success " + PalmInitialize.account.accessToken), recorder.calls);
        assertEquals("amy", recorder.result.getNickName());
    }
}
