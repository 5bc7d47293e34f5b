/*
 * Parses and checks signed activation keys: the constructor splits the key at its dot, decodes the
 * first half into Properties, and reads the type and optional expiry date from them. It then
 * verifies the second half as an Ed25519 signature of the decoded bytes. Format errors surface as
 * IllegalArgumentException, while a signature that fails to verify only makes isValid false.
 */
package com.cyleno.license;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

final class LicenseImpl {

    enum Type {
        Registration, Renewal, Trial
    }

    // The public half of the Ed25519 key pair that signs activation keys; the private half is not kept.
    private static final String PUBLIC_KEY = "MCowBQYDK2VwAyEAq2lxOI9ASorMeyQmqlP8cLeESOFTeIfXgvkcM5aOD9g=";

    private final Properties properties = new Properties();
    private final Type type;
    private final Date expirationDate;
    private final boolean signed;

    /**
     * Reads an activation key: the Base64 of the licence's properties (type, expires as yyyy-MM-dd, any others),
     * a dot, and the Base64 of their signature.
     *
     * @throws IllegalArgumentException when the key is malformed
     */
    LicenseImpl(String activationKey) {
        // split drops trailing empty strings, so a key ending in a dot yields one part and is
        // refused.
        String[] parts = activationKey.trim().split("\\.");
        if (parts.length != 2) {
            throw new IllegalArgumentException(activationKey);
        }
        // Decoding errors throw IllegalArgumentException directly, and so does valueOf below for a
        // missing or unknown type.
        byte[] content = Base64.getDecoder().decode(parts[0]);
        try {
            properties.load(new StringReader(new String(content, StandardCharsets.UTF_8)));
            type = Type.valueOf(properties.getProperty("type", ""));
            String expires = properties.getProperty("expires");
            // No expires property means no expiry; otherwise the licence ends at local midnight
            // starting that date, so expires=2999-12-31 ends at 2999-12-31 00:00.
            expirationDate = null == expires ? null
                    : Date.from(LocalDate.parse(expires).atStartOfDay(ZoneId.systemDefault()).toInstant());
        } catch (IOException | DateTimeParseException ex) {
            throw new IllegalArgumentException(ex);
        }
        signed = verify(content, Base64.getDecoder().decode(parts[1]));
    }

    private static boolean verify(byte[] content, byte[] signature) {
        try {
            Signature verifier = Signature.getInstance("Ed25519");
            verifier.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
            verifier.update(content);
            return verifier.verify(signature);
        } catch (GeneralSecurityException ex) {
            // Any key or verification error counts as not signed.
            return false;
        }
    }

    boolean isValid() {
        return signed && (null == expirationDate || new Date().before(expirationDate));
    }

    Type getType() {
        return type;
    }

    String getProperty(String name) {
        return properties.getProperty(name);
    }

    Date getExpirationDate() {
        return expirationDate;
    }
}
