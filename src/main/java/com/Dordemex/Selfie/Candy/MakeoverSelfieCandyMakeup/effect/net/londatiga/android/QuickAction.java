package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.net.londatiga.android;

/**
 * Popup menu of actions; PIPActivity only declares a field of this type.
 */
public class QuickAction {
}
