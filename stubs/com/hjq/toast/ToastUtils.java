// Stand-in for hjq toast (com.hjq.toast.ToastUtils): shows a real android Toast. A view set with setView
// is used as the toast's view (its TextView with id android:id/message gets the text); gravity and view
// stay in force for later calls, as with the library.
package com.hjq.toast;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private static Application sApp;
    private static View sView;
    private static int sGravity, sX, sY;
    private static boolean sGravitySet;

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApp = application;
    }

    public static void setView(View view) {
        sView = view;
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sX = xOffset;
        sY = yOffset;
        sGravitySet = true;
    }

    public static void show(CharSequence text) {
        Toast toast;
        if (sView != null) {
            toast = new Toast(sApp);
            TextView message = sView.findViewById(android.R.id.message);
            if (message != null) message.setText(text);
            toast.setView(sView);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(sApp, text, Toast.LENGTH_SHORT);
        }
        if (sGravitySet) toast.setGravity(sGravity, sX, sY);
        toast.show();
    }
}
