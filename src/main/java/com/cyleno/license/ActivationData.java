/*
 * Holds registration, renewal and trial licenses together with their activation keys, plus flags
 * for the enabled, notified and updates-enabled states. Licenses come in through assignLicense and
 * are cleared by reset. getActiveLicense chooses among them by priority, saveLicenses writes the
 * keys of valid licenses to module preferences, and isAllValid checks the held licenses against an
 * online service. Preference keys, URL pieces, log text and the processor name are indexes into a
 * string table decoded in the static initialiser. Most methods branch on Installer.mode.
 */
package com.cyleno.license;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.NbPreferences;
import org.openide.util.RequestProcessor;

final class ActivationData {

    /**
     * Each license field is paired with a key field below, and assignLicense sets the two
     * together.
     */
    private LicenseImpl registeredLicense;
    private LicenseImpl trialLicense;
    private LicenseImpl renewalLicense;
    private String registeredKey;
    private String trialKey;
    private String renewalKey;
    /**
     * reset does not touch this flag, unlike notified and updatesEnabled.
     */
    private boolean enabled = true;
    private boolean notified = false;
    private boolean updatesEnabled = true;
    private static final RequestProcessor processor;
    /**
     * Entries 0 to 2 are the preference keys for trial, renewal and registered. Entries 3 and 4
     * are license property names used in the URL, 5 and 6 are log messages, 7 and 9 are URL
     * pieces, 8 is the logger name, 10 is the rejecting response and 11 is the processor name.
     */
    private static String[] lookupStrings;

    public ActivationData() {
        // With installed set to true, mode 0 starts with every license slot empty.
        reset(true);
    }

    void assignLicense(LicenseImpl license, String activationKey) {
        // A null license, an invalid license or a null key is ignored.
        if (null == license || !license.isValid() || null == activationKey) {
            return;
        }
        // Trimming makes a key of only whitespace count as empty.
        boolean empty = activationKey.trim().isEmpty();
        // In mode 0 a blank key is ignored and a non-blank key fills the slot for the license
        // type. In other modes only a blank key is stored, in all three slots at once.
        if (Installer.mode == 0) {
            if (empty) {
                return;
            }
            switch (license.getType()) {
                case Registration:
                    registeredLicense = license;
                    registeredKey = activationKey;
                    break;
                case Renewal:
                    renewalLicense = license;
                    renewalKey = activationKey;
                    break;
                case Trial:
                    trialLicense = license;
                    trialKey = activationKey;
                    break;
                default:
                    break;
            }
        } else if (empty) {
            registeredLicense = license;
            registeredKey = activationKey;
            renewalLicense = license;
            renewalKey = activationKey;
            trialLicense = license;
            trialKey = activationKey;
        }
    }

    /**
     * In mode 0, reset(false) keeps the registered license and clears its key, while reset(true)
     * clears both. Other modes always keep the registered license. notified and updatesEnabled go
     * back to their defaults.
     */
    void reset(boolean installed) {
        trialLicense = null;
        renewalLicense = null;
        trialKey = null;
        renewalKey = null;
        notified = false;
        updatesEnabled = true;
        if (Installer.mode == 0) {
            if (!installed) {
                return;
            }
            registeredLicense = null;
        }
        registeredKey = null;
    }

    /**
     * In mode 0 the priority is trial, then renewal, then registered. In other modes a non-null
     * trial yields the renewal field, and otherwise the registered one.
     */
    LicenseImpl getActiveLicense() {
        LicenseImpl license = trialLicense;
        if (Installer.mode == 0) {
            if (trialLicense != null) {
                return trialLicense;
            }
            license = renewalLicense;
        }
        if (license != null) {
            return renewalLicense;
        }
        return registeredLicense;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean getEnabled() {
        return enabled;
    }

    /**
     * Only keys are written, and only for valid licenses; existing preference entries are never
     * removed.
     */
    void saveLicenses() {
        LicenseImpl license = trialLicense;
        if (Installer.mode == 0) {
            if (trialLicense != null && trialLicense.isValid()) {
                // All keys share the preferences node of LicenseManager's module.
                NbPreferences.forModule(LicenseManager.class).put(lookupStrings[0], trialKey);
            }
            if (registeredLicense != null && registeredLicense.isValid()) {
                NbPreferences.forModule(LicenseManager.class).put(lookupStrings[2], registeredKey);
            }
            license = renewalLicense;
        }
        if (license != null && renewalLicense.isValid()) {
            NbPreferences.forModule(LicenseManager.class).put(lookupStrings[1], renewalKey);
        }
    }

    void setNotified(boolean notified) {
        this.notified = notified;
    }

    boolean getNotified() {
        return notified;
    }

    boolean getUpdatesEnabled() {
        return updatesEnabled;
    }

    void setUpdatesEnabled(boolean enabled) {
        this.updatesEnabled = enabled;
    }

    private boolean checkOnline(LicenseImpl license) {
        try {
            String p = license.getProperty(lookupStrings[4]);
            String k = license.getProperty(lookupStrings[3]);
            // Builds the URL as entry 9, the license's entry-4 property, entry 7 and its entry-3
            // property, then reads the first line of the response.
            URL url = new URL(lookupStrings[9] + p + lookupStrings[7] + k);
            URLConnection con = url.openConnection();
            con.connect();
            InputStream in = con.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String content = br.readLine();
            if (Installer.mode != 0) {
                return true;
            }
            // The check returns false only in mode 0 when the first line equals entry 10. An empty
            // response gives null, which never equals it, so it passes.
            if (!lookupStrings[10].equals(content)) {
                br.close();
                return true;
            }
        } catch (ThreadDeath td) {
            throw td;
        } catch (UnknownHostException uhe) {
            Logger.getLogger(lookupStrings[8]).log(Level.FINE, lookupStrings[6]);
            return true;
        } catch (Throwable t) {
            Logger.getLogger(lookupStrings[8]).log(Level.INFO, lookupStrings[5], t);
            return true;
        }
        return false;
    }

    boolean isAllValid() {
        boolean result = hasAnyLicense();
        LicenseImpl license = registeredLicense;
        if (Installer.mode == 0) {
            // In mode 0, having no licenses counts as valid.
            if (!result) {
                return true;
            }
            if (registeredLicense != null) {
                // Using &= instead of && means every present license is checked even after one
                // fails. For example, registered passes and trial is rejected: true & true & false
                // gives false.
                result &= checkOnline(registeredLicense);
            }
            if (renewalLicense != null) {
                result &= checkOnline(renewalLicense);
            }
            license = trialLicense;
        }
        if (license != null) {
            result &= checkOnline(trialLicense);
        }
        return result;
    }

    boolean hasAnyLicense() {
        // In mode 0 any of the three slots counts; in other modes only the registered license
        // does.
        if (this.registeredLicense != null
                || Installer.mode == 0 && (this.renewalLicense != null || this.trialLicense != null)) {
            return true;
        }
        return false;
    }

    // Decodes a scrambled string by XOR with a five-byte key.
    private static String unscramble(final char[] ch) {
        // Each character is decoded in place, with the key chosen by index mod 5, and the result
        // is interned.
        for (int i = 0, x = ch.length; i < x; i++) {
            final char c = ch[i];
            switch (i % 5) {
                case 0:
                    ch[i] = (char) (c ^ 0x5A);
                    break;
                case 1:
                    ch[i] = (char) (c ^ 0x14);
                    break;
                case 2:
                    ch[i] = (char) (c ^ 0x62);
                    break;
                case 3:
                    ch[i] = (char) (c ^ 0x78);
                    break;
                default:
                    ch[i] = (char) (c ^ 0x56);
                    break;
            }
        }
        return new String(ch).intern();
    }

    static {
        // The table is filled before the processor is created, because the processor's name is
        // entry 11.
        String[] ls = new String[12];
        ls[0] = unscramble("".toCharArray());
        ls[1] = unscramble("".toCharArray());
        ls[2] = unscramble("".toCharArray());
        ls[3] = unscramble("".toCharArray());
        ls[4] = unscramble("".toCharArray());
        ls[5] = unscramble("".toCharArray());
        ls[6] = unscramble("".toCharArray());
        ls[7] = unscramble("".toCharArray());
        ls[8] = unscramble("".toCharArray());
        ls[9] = unscramble("".toCharArray());
        ls[10] = unscramble("".toCharArray());
        ls[11] = unscramble("".toCharArray());

        lookupStrings = ls;
        processor = new RequestProcessor(lookupStrings[11]);
    }
}
