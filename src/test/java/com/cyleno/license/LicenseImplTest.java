/*
 * Checks that LicenseImpl rejects malformed keys with IllegalArgumentException and treats a
 * readable key with a bad signature as invalid.
 */
package com.cyleno.license;

import org.netbeans.junit.NbTestCase;

import static com.cyleno.license.LicenseManagerTest.key;

public class LicenseImplTest extends NbTestCase {

    public LicenseImplTest(String name) {
        super(name);
    }

    public void testMalformedKeysAreRefused() {
        byte[] signature = new byte[64];
        // Each key fails a different parse: invalid Base64, no type, unknown type, unparsable
        // expires.
        String[] malformed = {
            "not base64!." + "AAAA",
            key("", signature),
            key("type=Lifetime", signature),
            key("type=Trial\nexpires=next year", signature)
        };
        for (String key : malformed) {
            try {
                new LicenseImpl(key);
                fail("read " + key);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    public void testSignatureOfWrongLengthIsNotValid() {
        // The far expiry rules out the date, so the invalidity comes from the unverifiable
        // three-byte signature.
        LicenseImpl license = new LicenseImpl(key("type=Trial\nexpires=2999-12-31", new byte[3]));
        assertEquals(LicenseImpl.Type.Trial, license.getType());
        assertNotNull(license.getExpirationDate());
        assertFalse(license.isValid());
    }
}
