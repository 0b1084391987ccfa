/*
 * Checks the account file round trip of SGFileService. readFile returns an empty list before
 * anything is saved, and two saveToRom calls come back in save order as maps keyed by
 * SGConstant.ACCOUNT_KEY and PASSWORD_KEY. One name is non-ASCII, so the stored form must keep
 * such characters intact.
 */
package com.ixderia.sgsdk.sgtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elberex.pets.AppTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SGFileServiceTest {

    /**
     * Builds the expected map for one saved entry; map equality ignores insertion order, so only
     * the keys and values matter.
     */
    private static Map<String, String> account(String name, String pwd) {
        Map<String, String> m = new HashMap<String, String>();
        m.put(SGConstant.ACCOUNT_KEY, name);
        m.put(SGConstant.PASSWORD_KEY, pwd);
        return m;
    }

    @Test
    public void savedAccountLinesAreReadBackInOrderAsAccountPasswordMaps() {
        SGFileService files = new SGFileService(RuntimeEnvironment.getApplication());
        assertTrue(files.readFile(SGConstant.FILE_NAME).isEmpty());
        assertTrue(files.saveToRom("player01", "secret01", SGConstant.FILE_NAME));
        assertTrue(files.saveToRom("小狗02", "secret02", SGConstant.FILE_NAME));
        List<Map<String, String>> read = files.readFile(SGConstant.FILE_NAME);
        assertEquals(java.util.Arrays.asList(account("player01", "secret01"), account("小狗02", "secret02")), read);
    }
}
