// Stand-in for d-max's SpotsDialog, which no registry serves: a progress dialog with a theme that
// shows a spinner and the message set on it.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog extends AlertDialog {
    public SpotsDialog(Context context, int theme) {
        super(context, theme);
        // The library draws animated dots instead of a spinner.
        setView(new ProgressBar(context));
    }
}
