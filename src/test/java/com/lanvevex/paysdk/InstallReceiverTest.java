package com.lanvevex.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syvolor.activity.invitation.InviteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The install referrer as the system hands it on: a broadcast to the manifest's receiver, then
 * InviteManager reads the invite pairs out of it.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void sendReferrer(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.setPackage(context.getPackageName());
        intent.putExtra("referrer", referrer);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void referrerBroadcastGivesTheInviteCode() {
        sendReferrer("invitecode%3DAB12%26from_panel%3D3");

        assertEquals("AB12", InviteManager.getInviteCode(context));
    }

    @Test
    public void laterReferrersAndBlankOnesDoNotReplaceTheFirst() {
        sendReferrer("");
        assertNull(InviteManager.getInviteCode(context));

        sendReferrer("invitecode=FIRST");
        sendReferrer("invitecode=SECOND");

        assertEquals("FIRST", InviteManager.getInviteCode(context));
    }
}
