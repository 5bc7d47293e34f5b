package com.cyleno.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ActivateLicenseKeyAction implements ActionListener {

    public void actionPerformed(ActionEvent e) {
        LicenseManager.installNewLicense();
    }
}
