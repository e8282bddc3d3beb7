/*
 * Empty final class with no fields or methods of its own.
 */
package com.tapsdk.tapad;

public final class TapAdSpacer {}
