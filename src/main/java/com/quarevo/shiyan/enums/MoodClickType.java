/*
 * Lists six click kinds as enum constants, with ordinals in declaration order.
 */
package com.quarevo.shiyan.enums;

public enum MoodClickType {

    NOINTEREST, REPORT, LETTER, PK, THUMB, OFFICIAL
}
