/*
 * Robolectric tests of the account helpers: checkAuthToken reads CloudAccountManager's static
 * state, posts 4000 or 4001 to the handler, and on success stores the account in the app's
 * preferences, where the static getters read it back.
 */
package com.huawei.android.findmyphone.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.cloudservice.CloudAccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HwAccountUtilsTest {
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Each message the code under test posts lands here as its what code, in order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> codes.add(msg.what));

    /**
     * Tests change the static sign-in state; resetting it after each one makes the next test start
     * signed in.
     */
    @After
    public void signIn() {
        CloudAccountManager.state = CloudAccountManager.State.SIGNED_IN;
    }

    private SharedPreferences prefs() {
        return PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE);
    }

    private void checkAuthToken() {
        new HwAccountUtils(PhoneFinderApplication.getInstance(), handler).checkAuthToken();
        // Runs the queued main-looper messages so the posted codes are in the list before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedInAccountIsStoredEncryptedReadBackAndInvalidated() {
        checkAuthToken();
        assertEquals(Arrays.asList(4000), codes);
        assertTrue(HwAccountUtils.getLoginState());
        assertEquals("20010001", HwAccountUtils.getUserID());
        assertEquals("user@example.com", HwAccountUtils.getAccountName());
        assertEquals("Local User", HwAccountUtils.getLoginUserName());
        assertEquals("token-local-0001", HwAccountUtils.getServiceToken());
        assertEquals("860000000000001", HwAccountUtils.getDeviceID());
        assertEquals("0", HwAccountUtils.getDeviceIDType());
        assertEquals("CN", HwAccountUtils.getCountryCode());
        assertEquals(1, prefs().getInt("siteId", 0));
        // The stored token differs from the plain one, showing it is kept encrypted under
        // "service_token_secure".
        assertNotEquals("token-local-0001", prefs().getString("service_token_secure", ""));

        WapAccountUtils.setWapLoginState(true);
        // Invalidating clears both login flags, including the WAP one set just before, and empties
        // the stored strings.
        HwAccountUtils.invalidateAuthToken();
        assertFalse(HwAccountUtils.getLoginState());
        assertFalse(WapAccountUtils.getWapLoginState());
        assertEquals("", HwAccountUtils.getUserID());
        assertEquals("", HwAccountUtils.getServiceToken());
        assertEquals("", HwAccountUtils.getAccountName());
    }

    @Test
    public void plainLoginUserNameIsReadAsStored() {
        // A value written without encryption under "loginUserName" is still returned unchanged.
        prefs().edit().putString("loginUserName", "legacy").commit();
        assertEquals("legacy", HwAccountUtils.getLoginUserName());
    }

    @Test
    public void signedOutOrErrorPosts4001AndStoresNothing() {
        CloudAccountManager.state = CloudAccountManager.State.SIGNED_OUT;
        checkAuthToken();
        CloudAccountManager.state = CloudAccountManager.State.ERROR;
        checkAuthToken();
        // A signed-out and an error state each give 4001, and no login state is stored.
        assertEquals(Arrays.asList(4001, 4001), codes);
        assertFalse(HwAccountUtils.getLoginState());
    }

    @Test
    public void onlyPagesOnTheCloudServersHostAreTheWapSite() {
        assertTrue(WapAccountUtils.isWapFindPhone("http://127.0.0.1:18080/find"));
        assertFalse(WapAccountUtils.isWapFindPhone("http://127.0.0.10/find"));
    }

    @Test
    public void accountQueryTaskReportsSignInState() {
        List<Boolean> results = new ArrayList<>();
        // A direct executor does the background work at once; idling the looper then delivers both
        // results, true then false.
        new AccountQueryTask(results::add).executeOnExecutor(Runnable::run);
        CloudAccountManager.state = CloudAccountManager.State.SIGNED_OUT;
        new AccountQueryTask(results::add).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, false), results);
    }
}
