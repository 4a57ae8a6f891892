/*
 * Sets a Spinner's selection and can keep the selected-item listener from seeing the change by
 * detaching it around the call and restoring it afterwards.
 */
package net.garrania.vpnfinder.data.spinner;

import android.widget.AdapterView;
import android.widget.Spinner;

public class SpinnerHelper {
    public static void setSpinnerSelection(boolean notifyListener, Spinner spinner, int index) {
        if (notifyListener) {
            spinner.setSelection(index);
        } else {
            // Change the selection without notifying the current listener
            AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
            spinner.setOnItemSelectedListener(null);
            // The second argument turns off the selection animation.
            spinner.setSelection(index, false);
            spinner.setOnItemSelectedListener(listener);
        }
    }
}
