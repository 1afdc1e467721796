/*
 * Receives a tap on a list item with its view and adapter position.
 */
package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.myinterface;

import android.view.View;

public interface MyClickListener {
    void onHorizontalListItemClick(View view, int position);
}
