/*
 * Offers one entry point that shows a single-step activation-key wizard and persists the collected
 * licences only when the user finishes it.
 */
package com.cyleno.license;

import java.awt.Dialog;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public final class LicenseManager {

    private LicenseManager() {
    }

    public static void installNewLicense() {
        ActivationKeyPanel panel = new ActivationKeyPanel(new ActivationData());
        WizardDescriptor wizard = new WizardDescriptor(new WizardDescriptor.Panel[]{panel.getPanel()});
        wizard.putProperty(WizardDescriptor.PROP_AUTO_WIZARD_STYLE, Boolean.TRUE);
        wizard.setTitle(NbBundle.getMessage(LicenseManager.class, "LBL_WizardTitle"));
        Dialog dialog = DialogDisplayer.getDefault().createDialog(wizard);
        dialog.setVisible(true);
        // Reading the value here relies on setVisible returning after the dialog closes; any
        // outcome but Finish skips saving.
        if (WizardDescriptor.FINISH_OPTION == wizard.getValue()) {
            panel.data.saveLicenses();
        }
    }
}
