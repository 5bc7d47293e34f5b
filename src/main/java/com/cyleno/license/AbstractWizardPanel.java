/*
 * Provides the base Swing panel for the steps of a NetBeans license wizard, with an inner adapter
 * that presents it to WizardDescriptor as an asynchronously validating panel. Document and item
 * events from input fields become change events, and the wizard answers them by calling isValid,
 * which asks isInputValid. The adapter keeps the WizardDescriptor it receives in readSettings.
 * Hint and error text are written into that descriptor and are dropped until readSettings has run.
 * Installer.mode changes how settings are stored and how expiration dates are formatted, and the
 * keys and messages come from string tables decoded when the class loads.
 */
package com.cyleno.license;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Because it implements DocumentListener and ItemListener, the panel can be attached to text
 * fields and selection controls, and every event from either one only calls fireChange.
 */
abstract class AbstractWizardPanel extends JPanel implements DocumentListener, ItemListener {

    /**
     * Kept for subclasses; the base class never reads it itself.
     */
    protected final ActivationData data;
    protected final LicenseStep step;
    /**
     * Created once per panel, so getPanel always hands the wizard the same adapter and the same
     * set of listeners.
     */
    private final WizardDescriptorPanel descriptorPanel = new WizardDescriptorPanel();
    /**
     * Three resource-bundle messages, looked up once at class load and put on the panel as a
     * single client property.
     */
    private static final String[] bundleMessages = new String[]{NbBundle.getMessage(AbstractWizardPanel.class, unscramble(scramble(""))), NbBundle.getMessage(AbstractWizardPanel.class, unscramble(scramble(""))), NbBundle.getMessage(AbstractWizardPanel.class, unscramble(scramble("")))};
    /**
     * Six decoded keys: entries 0 to 3 name client properties set in the constructor, and entries
     * 4 and 5 name the descriptor properties for the hint and the error.
     */
    private static String[] clientPropertyKeys = {unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};

    protected AbstractWizardPanel(ActivationData data, LicenseStep step) {
        this.data = data;
        this.step = step;
        // These client properties are set once, before the panel is shown, and nothing here
        // changes them afterwards.
        this.putClientProperty(clientPropertyKeys[3], bundleMessages);
        this.putClientProperty(clientPropertyKeys[2], Boolean.TRUE);
        this.putClientProperty(clientPropertyKeys[0], Boolean.TRUE);
        this.putClientProperty(clientPropertyKeys[1], Boolean.TRUE);
    }

    public final WizardDescriptor.Panel getPanel() {
        return descriptorPanel;
    }
    /**
     * The default accepts any input. The result drives isValid, and in mode 0 it also decides
     * whether storeSettings reaches the subclass hook.
     */
    protected boolean isInputValid() {
        return true;
    }
    /**
     * Runs from readSettings after the descriptor has been stored, so clearing the hint and error
     * reaches the wizard. An override that skips super keeps whatever messages were already in the
     * descriptor.
     */
    protected void loadSettings() {
        setHint(null);
        setError(null);
    }
    /**
     * Called by the adapter's storeSettings; in mode 0 it runs only after isInputValid has passed.
     */
    protected void storeSettings() {
    }
    /**
     * The wizard calls prepareValidation on the event thread before it runs validate away from
     * that thread, so UI state should be read here rather than in extraValidation.
     */
    protected void prepareExtraValidation() {
    }
    /**
     * Throwing WizardValidationException here keeps the wizard on this step.
     */
    protected void extraValidation() throws WizardValidationException {
    }
    /**
     * Passing null, as loadSettings does, clears the hint.
     */
    protected final void setHint(String hint) {
        putWizardProperty(clientPropertyKeys[4], hint);
    }
    protected final void setError(String error) {
        putWizardProperty(clientPropertyKeys[5], error);
    }
    /**
     * Notifies the listeners added through the adapter, normally the wizard, which then calls
     * isValid again.
     */
    protected final void fireChange() {
        descriptorPanel.changeSupport.fireChange();
    }

    /**
     * The descriptor stays null until the first readSettings, so earlier hints and errors are
     * silently lost.
     */
    private void putWizardProperty(String key, Object value) {
        if (null == descriptorPanel.descriptor) {
            // not yet called, do nothing
            return;
        }
        descriptorPanel.descriptor.putProperty(key, value);
    }

    /**
     * All three document callbacks, including changedUpdate for attribute-only changes, lead to
     * revalidation.
     */
    public void insertUpdate(DocumentEvent e) {
        fireChange();
    }

    public void removeUpdate(DocumentEvent e) {
        fireChange();
    }

    public void changedUpdate(DocumentEvent e) {
        fireChange();
    }

    /**
     * Both selection and deselection fire, so either transition is checked again.
     */
    public void itemStateChanged(ItemEvent e) {
        fireChange();
    }

    public final LicenseStep getWizardStep() {
        return step;
    }

    /**
     * Returns null when Installer.mode is non-zero or the license has no expiration date;
     * otherwise it returns a medium-style date in the default locale. The non-short-circuit |
     * evaluates both conditions every time.
     */
    protected String formatExpirationDate(LicenseImpl l) {
        DateFormat fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return Installer.mode != 0 | null == l.getExpirationDate() ? null
                : fmt.format(l.getExpirationDate());

    }

    /**
     * The caller must pass a non-null date, because this overload has no null or mode check.
     */
    protected String formatExpirationDate(Date d) {
        DateFormat fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return fmt.format(d);
    }

    /**
     * Forwards every wizard callback to the enclosing panel's hooks.
     */
    private final class WizardDescriptorPanel implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

        /**
         * Set by readSettings and, in mode 0, again by storeSettings once input is valid.
         */
        private WizardDescriptor descriptor;
        /**
         * Uses this adapter as the source of the change events it fires.
         */
        private final ChangeSupport changeSupport = new ChangeSupport(this);


        public Component getComponent() {
            return AbstractWizardPanel.this;
        }

        public HelpCtx getHelp() {
            return new HelpCtx(helpId);
        }

        /**
         * The descriptor is stored before loadSettings so that the setHint and setError calls
         * inside it are not dropped.
         */
        public void readSettings(WizardDescriptor settings) {
            this.descriptor = settings;
            loadSettings();
        }

        public void storeSettings(WizardDescriptor settings) {
            // In mode 0, invalid input returns early and skips the subclass hook. In any other
            // mode the hook always runs and the stored descriptor is left unchanged.
            if (Installer.mode == 0) {
                if (!AbstractWizardPanel.this.isInputValid()) {
                    return;
                }
                this.descriptor = settings;
            }
            AbstractWizardPanel.this.storeSettings();
        }

        public boolean isValid() {
            return AbstractWizardPanel.this.isInputValid();
        }

        public void addChangeListener(ChangeListener l) {
            changeSupport.addChangeListener(l);
        }

        public void removeChangeListener(ChangeListener l) {
            changeSupport.removeChangeListener(l);
        }

        @Override
        public void prepareValidation() {
            AbstractWizardPanel.this.prepareExtraValidation();
        }

        @Override
        public void validate() throws WizardValidationException {
            AbstractWizardPanel.this.extraValidation();
        }
        /**
         * Decoded once, when the inner class initialises.
         */
        private static String helpId = unscrambleHelpId("".toCharArray());
    }

    /**
     * Changes only strings of length 1, by XOR with 0x32. Passing the result through unscramble
     * then XORs index 0 with 0x33, a net change of 0x01.
     */
    private static char[] scramble(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x32;
        }
        return buf;
    }

    // Decodes a scrambled string by XOR with a five-byte key.
    private static String unscramble(final char[] ch) {
        // The key position is the index mod 5, so index 5 reuses the key for index 0. The caller's
        // array is overwritten in place.
        for (int i = 0, x = ch.length; i < x; i++) {
            final char c = ch[i];
            switch (i % 5) {
                case 0:
                    ch[i] = (char) (c ^ 0x33);
                    break;
                case 1:
                    ch[i] = (char) (c ^ 0x54);
                    break;
                case 2:
                    ch[i] = (char) (c ^ 0x21);
                    break;
                case 3:
                    ch[i] = (char) (c ^ 0x32);
                    break;
                default:
                    ch[i] = (char) (c ^ 0x32);
                    break;
            }
        }
        // Interning makes equal decoded strings share one instance.
        return new String(ch).intern();
    }

    // Decodes the scrambled help ID by XOR with its own five-byte key.
    private static String unscrambleHelpId(final char[] ch) {
        for (int i = 0, x = ch.length; i < x; i++) {
            final char c = ch[i];
            switch (i % 5) {
                case 0:
                    ch[i] = (char) (c ^ 0x72);
                    break;
                case 1:
                    ch[i] = (char) (c ^ 0x40);
                    break;
                case 2:
                    ch[i] = (char) (c ^ 0x45);
                    break;
                case 3:
                    ch[i] = (char) (c ^ 0x09);
                    break;
                default:
                    ch[i] = (char) (c ^ 0x74);
                    break;
            }
        }
        // As in unscramble, the array is decoded in place and the result is interned.
        return new String(ch).intern();
    }
}
