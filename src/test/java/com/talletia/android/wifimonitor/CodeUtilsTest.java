/*
 * Checks CodeUtils' SMS text handling and CacheManager's message bookkeeping with fixed inputs and
 * worked numbers. The CodeUtils tests compare encoded hex, encoding type and part arithmetic. The
 * CacheManager tests fill the shared singleton through rebuildMessageCache and updateMessageCache,
 * then read sessions and storage counts back.
 */
package com.talletia.android.wifimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talletia.android.wifimonitor.activity.message.CacheManager;
import com.talletia.android.wifimonitor.datamng.data.message.MessageInfo;
import com.talletia.android.wifimonitor.utils.CodeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The SMS text rules: UCS-2 hex, encoding type, parts and characters left; the session cache. */
public class CodeUtilsTest extends AppTest {

    /**
     * Builds n NUL characters and replaces each with s; for example ("a", 3) gives "aaa".
     */
    private static String repeat(String s, int n) {
        return new String(new char[n]).replace("\0", s);
    }

    @Test
    public void textRoundTripsThroughUcs2HexEmojiIncluded() {
        // Each UTF-16 unit becomes four uppercase hex digits: H is 0048 and i is 0069.
        assertEquals("00480069", CodeUtils.encode("Hi"));
        assertEquals("4F60597D", CodeUtils.encode("你好"));
        String emoji = "ok \uD83D\uDE00";
        // The emoji is one code point but two UTF-16 units, so it encodes as D83D DE00, and
        // decoding must rebuild the same pair.
        assertEquals("006F006B0020D83DDE00", CodeUtils.encode(emoji));
        assertEquals(emoji, CodeUtils.decode(CodeUtils.encode(emoji)));
        // The assertion expects the units 0009 and 0000 to be dropped on decode, leaving only A
        // and B.
        assertEquals("AB", CodeUtils.decode("0041000900420000"));
    }

    @Test
    public void encodingTypeAndExtensionCharacters() {
        // Square brackets are in the GSM 7-bit extension table and each costs an extra septet, so
        // two of them give an extension length of 2.
        assertEquals("GSM7_default", CodeUtils.getEncodeType("Hello [x]").getStrType());
        assertEquals(2, CodeUtils.getEncodeType("Hello [x]").getExtendLen());
        assertEquals("UNICODE", CodeUtils.getEncodeType("Hello 你").getStrType());
        // A character outside the GSM alphabet, here a surrogate pair, forces UNICODE.
        assertEquals("UNICODE", CodeUtils.getEncodeType("\uD83D\uDE00").getStrType());
    }

    @Test
    public void partsAndCharactersLeftCountEveryPartOfALongMessageAtItsSplitSize() {
        // One part holds 160 GSM or 70 Unicode characters, and split parts hold 153 or 67.
        // Examples: 200 "a" need 2 parts with 306 - 200 = 106 left, and 135 "你" need 3 parts,
        // since 2 × 67 = 134 is one short, with 201 - 135 = 66 left.
        assertEquals(1, CodeUtils.getSmsCount(repeat("a", 160)));
        assertEquals(0, CodeUtils.getSmsPuts(repeat("a", 160)));
        assertEquals(2, CodeUtils.getSmsCount(repeat("a", 200)));
        assertEquals(2 * 153 - 200, CodeUtils.getSmsPuts(repeat("a", 200)));
        assertEquals(1, CodeUtils.getSmsCount(repeat("你", 70)));
        assertEquals(0, CodeUtils.getSmsPuts(repeat("你", 70)));
        assertEquals(2, CodeUtils.getSmsCount(repeat("你", 71)));
        assertEquals(2 * 67 - 71, CodeUtils.getSmsPuts(repeat("你", 71)));
        assertEquals(3, CodeUtils.getSmsCount(repeat("你", 135)));
        assertEquals(3 * 67 - 135, CodeUtils.getSmsPuts(repeat("你", 135)));
    }

    /**
     * Every message gets the same content and date, so only number, tag and draft group decide its
     * session.
     */
    private static MessageInfo message(long id, String number, int tag, String group) {
        MessageInfo info = new MessageInfo();
        info.setId(id);
        info.setNumber(number);
        info.setTag(tag);
        info.setContent("0041");
        info.setDate("24,05,01,09,00,00");
        info.setDraft_group_id(group);
        return info;
    }

    @Test
    public void sessionsGroupByNumberAndDraftGroupAndSurviveGarbageCollection() {
        CacheManager cache = CacheManager.getInstance();
        cache.rebuildMessageCache(new ArrayList<>(Arrays.asList(message(1, "+8613900000001", 1, null),
                message(2, "5550101", 0, null), message(3, "5550101", 4, "1700"), message(4, "5550102", 4, "1700"))));
        // The +86 prefix is stripped from the first number. Draft group 1700 collects messages 3
        // and 4 although their numbers differ, so the session for 5550101 keeps only message 2.
        assertEquals(Arrays.asList("1700", "5550101", "13900000001"), new ArrayList<>(cache.sortMapByValue()));
        assertEquals(Arrays.asList(3L, 4L), cache.getMessageSessionID("1700"));

        // The weak probe is cleared only after a collection has run, so the loop forces one before
        // checking that the sessions are still held.
        WeakReference<Object> probe = new WeakReference<>(new Object());
        for (int i = 0; i < 20 && probe.get() != null; i++) {
            System.gc();
        }
        assertEquals(3, cache.getMessageSessions().size());
        assertTrue(cache.getMessageSessions().containsKey("13900000001"));
    }

    @Test
    public void fullWhenCountPlusNewExceedsCapacityOfTheDefaultStore() {
        CacheManager cache = CacheManager.getInstance();
        // NV holds 100 with 98 used, and the SIM holds 30 with all 30 used. With store 1, 98 + 2 =
        // 100 still fits but 98 + 3 = 101 does not. Store 0 is the full SIM, so one more message
        // is too many. Passing true uses mem store 1, where 98 + 1 = 99 fits.
        cache.setSmsNvTotal(100);
        cache.setSmsSimTotal(30);
        cache.setSmsCurNvTotal(98);
        cache.setSmsCurSimTotal(30);
        cache.setDefaultStore(1);
        assertFalse(cache.isSmsFull(false, 2));
        assertTrue(cache.isSmsFull(false, 3));
        cache.setDefaultStore(0);
        assertTrue(cache.isSmsFull(false, 1));
        cache.setMemStore(1);
        assertFalse(cache.isSmsFull(true, 1));

        List<MessageInfo> list = new ArrayList<>(Arrays.asList(message(5, "5550101", 0, null)));
        cache.setDefaultStore(1);
        cache.rebuildMessageCache(list);
        cache.updateMessageCache(new ArrayList<>(Arrays.asList(message(6, "5550101", 1, null))));
        // Adding message 6 under default store 1 raises the NV count from 98 to 99 and appends it
        // to the session after message 5.
        assertEquals(99, cache.getSmsCurNvTotal());
        assertEquals(Arrays.asList(5L, 6L), cache.getMessageSessionID("5550101"));
    }
}
