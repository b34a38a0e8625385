/*
 * The POS applications detectPosType can report, with UNKNOWN when none matches.
 */
package com.lanmedor.sdk.hybrid.api;

public enum PosType {
    FANAVA,
    IKC,
    PEC,
    NAVACO, SEP, SEPEHR,
    PEC_MEHRANA,
    SEP_IKCC,
    UNKNOWN
}
