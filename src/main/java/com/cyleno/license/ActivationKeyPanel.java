/*
 * Wizard step for entering an activation key: it is complete once the field holds non-blank text,
 * validation parses the trimmed key into a LicenseImpl and refuses malformed or invalid ones, and
 * storing passes licence and key text to the shared ActivationData.
 */
package com.cyleno.license;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.openide.WizardValidationException;
import org.openide.util.NbBundle;

final class ActivationKeyPanel extends AbstractWizardPanel {

    final JTextField keyField = new JTextField(40);
    private String activationKey;
    private LicenseImpl license;

    ActivationKeyPanel(ActivationData data) {
        super(data, LicenseStep.ActivationKey);
        setName(NbBundle.getMessage(ActivationKeyPanel.class, "LBL_ActivationKeyStep"));
        JLabel label = new JLabel(NbBundle.getMessage(ActivationKeyPanel.class, "LBL_ActivationKey"));
        label.setLabelFor(keyField);
        add(label);
        add(keyField);
        // The panel itself is the document listener, so edits to the field reach it as they
        // happen.
        keyField.getDocument().addDocumentListener(this);
    }

    @Override
    protected boolean isInputValid() {
        return !keyField.getText().trim().isEmpty();
    }

    @Override
    protected void prepareExtraValidation() {
        // The trimmed copy is taken here, before validation; if this has not run, extraValidation
        // passes null to the LicenseImpl constructor and fails.
        activationKey = keyField.getText().trim();
    }

    @Override
    protected void extraValidation() throws WizardValidationException {
        // A bad format and a key that parses but fails isValid get separate messages, both
        // attached to the key field.
        try {
            license = new LicenseImpl(activationKey);
        } catch (IllegalArgumentException ex) {
            throw refusal("MSG_KeyMalformed");
        }
        if (!license.isValid()) {
            throw refusal("MSG_KeyNotValid");
        }
    }

    private WizardValidationException refusal(String key) {
        String message = NbBundle.getMessage(ActivationKeyPanel.class, key);
        return new WizardValidationException(keyField, message, message);
    }

    @Override
    protected void storeSettings() {
        data.assignLicense(license, activationKey);
    }
}
