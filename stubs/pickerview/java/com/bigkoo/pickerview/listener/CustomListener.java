// Stand-in for Android-PickerView 4.0.x (com.bigkoo.pickerview.listener.CustomListener), written from the app's callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
