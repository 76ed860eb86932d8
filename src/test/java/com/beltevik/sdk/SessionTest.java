/*
 * Covers a session that has already passed login: logout, the idle report sent when real name is
 * forced, a token the server expires, language switching and deleteCache. A fresh rig and account
 * come from setUp. Only the language and cache tests run without logging in. The language test
 * waits for the server dictionary that init loads first.
 */
package com.beltevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltevik.sdk.enums.LanguageType;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.stub.server.AccountServer;
import com.beltevik.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The logged-in session: logout, the real-name idle report, a session the server ends, language, cache. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private SessionRig rig;
    private AccountServer.Account account;

    @Before
    public void setUp() throws Exception {
        rig = new SessionRig();
        account = rig.account();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void loginReportsIdleAndLogoutEndsTheSession() throws Exception {
        rig.server.commonConfig.put("force_realname", 1);
        account.verified = true;
        // Taken before login, so the wait below needs a new idle report sent by this login.
        int reports = rig.count("/nppa/idle");
        rig.login(account);
        rig.waitFor(() -> rig.events.contains("onSuccess") && rig.count("/nppa/idle") > reports);

        IlongSDK.getInstance().logout();
        // Checked with no wait, so onLogout must be delivered during the logout call itself.
        assertEquals(Arrays.asList("onSuccess", "onLogout DEFAULT"), rig.events);
        assertNull(IlongSDK.mToken);
        assertFalse(IlongSDK.getInstance().isLoginSuccess);
    }

    @Test
    public void aSessionTheServerEndedIsLoggedOutOnTheNextCall() throws Exception {
        // A minor's play-time sync is the call the SDK makes on its own during play.
        rig.server.commonConfig.put("force_realname", 1);
        account.verified = true;
        account.age = 16;
        account.minorMorningTime = 0;
        account.minorNightTime = 24;
        // A verified 16-year-old allowed at all hours, with a short sync interval, makes the SDK
        // call the server by itself during play.
        account.minorSyncTime = 5;
        rig.login(account);
        rig.waitFor(() -> rig.events.contains("onSuccess"));

        rig.server.expireTokens();
        // The longer timeout leaves room for the next sync to hit the expired token and trigger
        // the logout.
        rig.waitFor(() -> rig.events.size() == 2, 20_000);
        assertEquals(Arrays.asList("onSuccess", "onLogout DEFAULT"), rig.events);
        assertNull(IlongSDK.mToken);
    }

    @Test
    public void setLanguageReappliesTheServersDictionary() throws Exception {
        // setLanguage reapplies the server's dictionary, so it must have loaded first.
        rig.waitFor(() -> IlongSDK.sdkDict != null);
        IlongSDK.getInstance().setLanguage(LanguageType.English);
        assertEquals("Code sent", SdkTextProvider.getCodeSentText());
        IlongSDK.getInstance().setLanguage(LanguageType.Chinese);
        assertEquals("验证码已发送", SdkTextProvider.getCodeSentText());
    }

    @Test
    public void deleteCacheRemovesTheSdkFolderAndTheAppData() throws Exception {
        File sdk = new File(DeviceUtil.getBasePath(rig.activity), "record");
        sdk.getParentFile().mkdirs();
        assertTrue(sdk.createNewFile());
        File cached = new File(rig.activity.getCacheDir(), "page");
        assertTrue(cached.createNewFile());

        IlongSDK.getInstance().deleteCache();
        // The whole SDK folder must be gone, not just the file in it.
        assertFalse(sdk.getParentFile().exists());
        assertFalse(cached.exists());
    }
}
