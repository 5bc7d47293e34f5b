/*
 * Registers a Help menu action that, whenever the user chooses it, hands control to LicenseManager
 * to start installing a new license.
 */
package com.cyleno.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Help", id = "com.cyleno.license.ActivateLicenseKeyAction")
@ActionRegistration(displayName = "#CTL_ActivateLicenseKeyAction")
@ActionReference(path = "Menu/Help", position = 1400)
public final class ActivateLicenseKeyAction implements ActionListener {

    public void actionPerformed(ActionEvent e) {
        LicenseManager.installNewLicense();
    }
}
