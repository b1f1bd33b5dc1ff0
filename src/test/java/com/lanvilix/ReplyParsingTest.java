/*
 * Checks SessionActivity's tag readers against a reply that the bank service library builds,
 * upper-cased as the app does.
 */
package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bankservice.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The reply-parsing rules every screen rests on, on a reply as the bank service sends it and the app upper-cases it. */
@RunWith(AppTestRunner.class)
public class ReplyParsingTest {
    /**
     * Reply.ok() supplies a result code of 0 besides the two tags put here.
     */
    private final String reply = Reply.ok().put("NAME", "Jane Wanjiru").put("EMAILID", "").toAsmx().toUpperCase();

    @Test
    public void readsTagsFromTheEscapedReply() {
        assertEquals("0", SessionActivity.getTagValue(reply, "RESULTCODE"));
        assertEquals("JANE WANJIRU", SessionActivity.getTagValue(reply, "NAME"));
        assertTrue(SessionActivity.containsTag(reply, "NAME"));
    }

    @Test
    public void anEmptyTagReadsAsEmptyAndIsNotContained() {
        assertEquals("", SessionActivity.getTagValue(reply, "EMAILID"));
        // containsTag is false for a tag that is present but empty, so it reports a value, not
        // mere presence.
        assertFalse(SessionActivity.containsTag(reply, "EMAILID"));
    }

    @Test
    public void aMissingTagReadsAsEmpty() {
        // A missing tag reads the same as an empty one, so getTagValue alone cannot tell the two
        // apart.
        assertEquals("", SessionActivity.getTagValue(reply, "MOBILENO"));
        assertFalse(SessionActivity.containsTag(reply, "MOBILENO"));
    }
}
