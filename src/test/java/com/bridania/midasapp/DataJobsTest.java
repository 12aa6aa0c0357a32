/*
 * Exercises the bridge's table and member-data calls on a started Main against the stub server. A
 * sync writes a table file that getJSON reads back. Syncs started together each keep their own
 * table. An error reply, or a table path that leads outside the JSON folder, leaves files as they
 * were. With no connection, a sync sends nothing. Table contents are compared as JSON text with
 * what dataRows gives.
 */
package com.bridania.midasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bridania.AppTestBase;
import com.bridania.constant.Constant;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Table sync, campaigns, vouchers, card check and renewal against the stub API server. */
public class DataJobsTest extends AppTestBase {

    @Before
    public void start() {
        startMain();
    }

    @Test
    public void syncWritesTheTableThatGetJsonReads() throws Exception {
        bridge.sync("loctable");
        waitForUrl("javascript:syncCallback()");
        assertEquals(dataRows("loctable").toString(), bridge.getJSON("loctable"));
    }

    @Test
    public void syncsStartedTogetherEachWriteTheirOwnTable() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Queued AsyncTasks are collected instead of run, so both syncs start before either one
        // finishes; reset restores the executor, and the held tasks then run on this thread in
        // order.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        bridge.sync("loctable");
        bridge.sync("producttable");
        ShadowPausedAsyncTask.reset();
        for (Runnable request : held) {
            request.run();
        }
        // Both tables must match at once, so neither request's result may land in the other's
        // file.
        waitFor(() -> dataRows("loctable").toString().equals(bridge.getJSON("loctable"))
                && dataRows("producttable").toString().equals(bridge.getJSON("producttable")));
    }

    @Test
    public void syncErrorReplyLeavesTheFileAsItWas() throws Exception {
        // A file already on disk must stay unchanged when the server answers the sync with an
        // error.
        Util.writeFile(Constant.JSONPATH + "oldtable.json", "[\"kept\"]");
        bridge.sync("oldtable");
        waitForDialog("Error Syncing");
        assertEquals("[\"kept\"]", bridge.getJSON("oldtable"));
    }

    @Test
    public void tableFilesOutsideTheJsonFolderAreRefused() throws Exception {
        // loctable.json links to a file outside the folder
        File outside = new File(Constant.JSONPATH + "../outside.json");
        Util.writeFile(outside.getPath(), "[\"outside\"]");
        // createSymbolicLink throws if loctable.json already exists, so the folder must not hold
        // that file yet.
        Files.createSymbolicLink(Paths.get(Constant.JSONPATH + "loctable.json"), outside.toPath());
        bridge.sync("loctable");
        waitForDialog("Syncing Failed:", "server response");
        // syncNoAlert reports false instead of showing a dialog. The outside file keeps its
        // content, and getJSON returns an empty array both for the linked name and for a name
        // containing ..
        assertFalse(bridge.syncNoAlert("loctable"));
        assertEquals("[\"outside\"]", file(outside.getPath()));
        assertEquals("[]", bridge.getJSON("loctable"));
        assertEquals("[]", bridge.getJSON("../outside"));
    }

    @Test
    public void syncReplyThatIsNoJsonIsAServerResponseError() throws Exception {
        // With the API URL set to serverUrl, the reply must be treated as a server response error;
        // the field is static, so the change outlives this call.
        FunctionAndParameter.API_URL = serverUrl;
        bridge.sync("loctable");
        waitForDialog("Syncing Failed:", "There's an error with the server response");
    }

    @Test
    public void syncWithoutConnectionSendsNothing() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bridge.sync("loctable");
        waitForDialog("Syncing Failed:", "connect to our server");
        assertEquals("[]", bridge.getJSON("loctable"));
    }

    @Test
    public void campaignsAndVouchersOfTheMember() throws Exception {
        loggedInMember();
        bridge.getMyCampaigns();
        // The callback gets the list inline as a quoted JSON array, so the test checks the URL
        // prefix and an item's name.
        waitFor(() -> lastUrl().startsWith("javascript:getMyCampaignsCallback('[") && lastUrl().contains("Welcome Stamp Card"));
        bridge.getMyVouchers();
        waitFor(() -> lastUrl().startsWith("javascript:getMyVouchersCallback('[") && lastUrl().contains("Free Upsize"));
    }

    @Test
    public void cardCheckForValidAndUnknownCards() throws Exception {
        bridge.verifyCard("CARD-1002");
        waitForUrl("javascript:verifyCardCallback()");
        bridge.verifyCard("CARD-9999");
        waitForDialog("Card Verification:");
    }

    @Test
    public void renewalExtendsTheMembership() throws Exception {
        String[] member = loggedInMember();
        // Renewal takes a JSON object holding the mobile number and a card code; the dialog text
        // returned by waitForDialog must contain until.
        bridge.renewAccount("{\"mobile\":\"" + member[1] + "\",\"qrCard\":\"CARD-1001\"}");
        waitForUrl("javascript:renewAccountCallback()");
        assertTrue(waitForDialog("Account Renewed").contains("until"));
    }
}
