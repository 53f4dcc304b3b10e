// Replacement for Android-PickerView 3.x's CustomListener, written from this app's callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    /** Receives the app's own picker layout once inflated, to wire its buttons. */
    void customLayout(View v);
}
