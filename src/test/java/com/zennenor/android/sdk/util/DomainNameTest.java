/*
 * Checks that DomainName.resolve keeps an IPv4 literal as dotted text and expands "::1" to its
 * full uncompressed form.
 */
package com.zennenor.android.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DomainNameTest {
    @Test
    public void resolvesIPv4AsDottedTextAndIPv6AsItsOwnAddress() {
        assertEquals("192.168.0.200", DomainName.resolve("192.168.0.200"));
        assertEquals("0:0:0:0:0:0:0:1", DomainName.resolve("::1"));
    }
}
