/*
 * Drives ActivationKeyPanel through its wizard callbacks, checking that blank, malformed and
 * unsigned keys are refused and that nothing is then stored or saved to preferences.
 */
package com.cyleno.license;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.netbeans.junit.NbTestCase;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.NbPreferences;

public class LicenseManagerTest extends NbTestCase {

    public LicenseManagerTest(String name) {
        super(name);
    }

    /**
     * Builds a key in LicenseImpl's format: Base64 of the properties text, a dot, then Base64 of
     * the signature bytes.
     */
    static String key(String properties, byte[] signature) {
        Base64.Encoder encoder = Base64.getEncoder();
        return encoder.encodeToString(properties.getBytes(StandardCharsets.UTF_8)) + "." + encoder.encodeToString(signature);
    }

    @SuppressWarnings("unchecked")
    public void testActivationRefusesEmptyMalformedAndUnsignedKeys() throws Exception {
        ActivationData data = new ActivationData();
        ActivationKeyPanel panel = new ActivationKeyPanel(data);
        WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> step
                = (WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor>) panel.getPanel();
        WizardDescriptor wizard = new WizardDescriptor(new WizardDescriptor.Panel[]{step});
        step.readSettings(wizard);
        assertFalse("an empty key cannot finish", step.isValid());

        // not-a-key has no dot, so it is malformed; the second key parses, but its signature bytes
        // were never produced by signing, so it fails isValid.
        for (String key : new String[]{"not-a-key", key("type=Registration", new byte[64])}) {
            panel.keyField.setText(key);
            assertTrue(step.isValid());
            step.prepareValidation();
            try {
                step.validate();
                fail("accepted " + key);
            } catch (WizardValidationException ex) {
                assertNotNull(ex.getLocalizedMessage());
            }
            // Storing after a refused key must still leave data without a licence, as the asserts
            // below check.
            step.storeSettings(wizard);
        }
        assertNull(data.getActiveLicense());
        assertFalse(data.hasAnyLicense());
        data.saveLicenses();
        assertEquals(0, NbPreferences.forModule(LicenseManager.class).keys().length);
    }
}
