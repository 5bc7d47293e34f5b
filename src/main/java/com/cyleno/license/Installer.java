package com.cyleno.license;

final class Installer {

    // 0 in the running program; the classes of this module take their other branches only when it is not.
    static int mode;
}
