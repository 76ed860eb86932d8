/*
 * Tests the upload triggers of the queue that GamerCenter fills, and the send state of the rows
 * that PostDateTable exposes through rows(). Uploads happen at 20 queued rows, at once for login,
 * register, purchase, flush and pause, and again after a refused upload. Rows move between WAIT,
 * FAIL and SUCCESSS.
 */
package com.weltazo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.PaymentType;
import com.weltazo.em.SendType;
import com.weltazo.em.TypeVirtualCurrency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** When the queue is uploaded, and what becomes of the rows. */
@RunWith(RobolectricTestRunner.class)
public class SendDataPoolTest extends AnalyticsTestBase {

    /**
     * Returns the send type of the first row whose JSON holds a button event, or null when there
     * is no such row.
     */
    private SendType buttonRow() {
        for (PostDateTable row : rows()) {
            if (row.getData().contains("\"event\":\"button\"")) {
                return row.getSendType();
            }
        }
        return null;
    }

    @Test
    public void uploadsOnceTwentyRowsAreQueued() {
        GamerCenter center = initAndSettle();
        // Nineteen clicks stay below the threshold, so the server must record no upload.
        for (int i = 0; i < 19; i++) {
            center.ButtonClick("b" + i);
        }
        settle(300);
        assertTrue(server.uploads().isEmpty());

        // The twentieth click reaches 20 queued rows and triggers the upload without a flush.
        center.ButtonClick("b19");
        await(() -> !server.uploads().isEmpty());
        assertEquals(20, server.events().size());
    }

    @Test
    public void uploadsAtOnceAfterLoginRegisterPurchaseFlushAndPause_thenMarksAndDeletes() {
        GamerCenter center = initAndSettle();
        center.Login("player1");
        await(() -> hasEvent("login"));
        center.Register("", "a@b.example", "", "");
        await(() -> hasEvent("register"));
        center.buyGift("gift1", TypeVirtualCurrency.CNY, 6, "o1", PaymentType.WECHAT);
        await(() -> hasEvent("buyGift"));
        center.ButtonClick("shop");
        center.sendDataImmediately();
        await(() -> hasEvent("button"));
        Gamer.onPause();
        await(() -> hasEvent("online") && allSent());

        center.onPermissionEnd();  // with a token: initData deletes the uploaded rows
        for (PostDateTable row : rows()) {
            // After initData, every row left in the table is waiting to be sent.
            assertEquals(SendType.WAIT, row.getSendType());
        }
    }

    @Test
    public void failedUploadMarksRowsFailAndRetriesThem() {
        GamerCenter center = initAndSettle();
        String token = GamerCenter.tokenModel.getToken();
        // With this token the upload is refused, so the button row turns FAIL and the server
        // records nothing.
        GamerCenter.tokenModel.setToken("expired");
        center.ButtonClick("shop");
        center.sendDataImmediately();
        await(() -> buttonRow() == SendType.FAIL);
        assertTrue(server.uploads().isEmpty());

        // Restoring the real token and flushing again retries the failed row, which then ends as
        // SUCCESSS.
        GamerCenter.tokenModel.setToken(token);
        center.sendDataImmediately();
        await(() -> hasEvent("button") && buttonRow() == SendType.SUCCESSS);
    }
}
