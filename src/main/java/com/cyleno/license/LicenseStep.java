/*
 * Names the wizard's only step, which ActivationKeyPanel passes to its base class.
 */
package com.cyleno.license;

enum LicenseStep {

    ActivationKey
}
