/*
 * Checks the mostly read-only reference data: the DMS liveness and login check, the account list
 * and its notify flag, roles, languages and the startup attribute items. Counts, names and ids are
 * those of the fixture data the tests run against. The isAlive test points the
 * glossary.dms.address system property at a port with nothing listening and puts the old value
 * back in finally, because system properties are shared by the whole JVM.
 */
package com.qualabex.glossary.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualabex.ServiceTestBase;
import com.qualabex.services.businessdata.spi.model.Account;
import com.qualabex.services.businessdata.spi.model.Role;
import com.qualabex.services.businessdata.spi.model.TermItem;
import com.qualabex.services.businessdata.spi.model.TermItemAttribute;
import com.qualabex.services.session.spi.model.IsAliveResult;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class ReferenceDataTest extends ServiceTestBase {
    /**
     * isAlive takes user and password Base64-encoded; getBytes uses the platform's default
     * charset, which only changes the result for non-ASCII text.
     */
    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    @Test
    void isAliveAnswersForTheRightCredentialsOnly() throws Exception {
        assertTrue(glossary.isAlive(encode(USER), encode(PASSWORD)).alive);

        // A wrong password still reaches the DMS, so the answer is a refused login and not an
        // unreachable server.
        IsAliveResult refused = glossary.isAlive(encode(USER), encode(PASSWORD + "x"));
        assertFalse(refused.alive);
        assertTrue(refused.message.contains("Login refused"), refused.message);

        String address = System.getProperty("glossary.dms.address");
        int closedPort;
        // Port 0 makes the OS choose a free port; the socket is closed when try ends, so later
        // connections to that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // With the address pointing at the closed port, isAlive is expected to answer not alive
        // with a "cannot be reached" message rather than throw.
        System.setProperty("glossary.dms.address", "http://localhost:" + closedPort);
        try {
            IsAliveResult unreachable = glossary.isAlive(encode(USER), encode(PASSWORD));
            assertFalse(unreachable.alive);
            assertTrue(unreachable.message.contains("cannot be reached"), unreachable.message);
        } finally {
            // Runs even when an assertion above fails, so tests that run after this one see the
            // original address.
            System.setProperty("glossary.dms.address", address);
        }
    }

    @Test
    void accountsAreListedWithTheirNotifyFlag() throws Exception {
        Account[] accounts = glossary.getAllAccountsList();
        // Four accounts in a fixed order: the first has notify set and the second does not.
        assertEquals(4, accounts.length);
        assertEquals("Ann Admin", accounts[0].name);
        assertTrue(accounts[0].notify);
        assertFalse(accounts[1].notify);
        assertNotNull(accounts[0].createDate);
    }

    @Test
    void updateNotifyFlagIsReadBackThroughTheAccountList() throws Exception {
        // The second account starts with notify false, as the previous test asserts, so reading
        // true back shows the update took effect.
        Account bob = glossary.getAllAccountsList()[1];
        bob.notify = true;
        assertEquals(0, glossary.updateNotifyFlag(bob).code);
        assertTrue(glossary.getAllAccountsList()[1].notify);

        Account nobody = new Account();
        nobody.id = 99;
        // Id 99 matches no account, and the update answers code 5.
        assertEquals(5, glossary.updateNotifyFlag(nobody).code);
    }

    @Test
    void rolesAreListed() throws Exception {
        Role[] roles = glossary.getAllRolesList();
        assertEquals(Arrays.asList("Owner", "Steward", "Expert"),
                Arrays.stream(roles).map(r -> r.name).toList());
    }

    @Test
    void languagesCarryTheirCodeAsValue() throws Exception {
        // Each language carries its name and its code, the code in the value field.
        TermItemAttribute[] languages = glossary.getLanguages();
        assertEquals(3, languages.length);
        assertEquals("English", languages[0].name);
        assertEquals("en", languages[0].value);
    }

    @Test
    void childItemsTakeTheirParentsKey() throws Exception {
        // Items are found by id because the order of getStartupAttributeValues is not asserted;
        // item 11 is expected to have IMPORTANCE as its context type and two attributes, and item
        // 2 to have STATUS.
        TermItem[] items = glossary.getStartupAttributeValues();
        TermItem high = Arrays.stream(items).filter(i -> i.id == 11).findFirst().orElseThrow();
        assertEquals("IMPORTANCE", high.contextType);
        assertEquals(2, high.getAttributes().size());
        TermItem status = Arrays.stream(items).filter(i -> i.id == 2).findFirst().orElseThrow();
        assertEquals("STATUS", status.contextType);
    }
}
