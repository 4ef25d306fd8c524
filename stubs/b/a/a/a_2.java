// Stand-in for a shrunk third-party dialog builder (b.a.a.a_2) whose package is unknown and served
// nowhere. MainActivity builds it with two counts and keeps the dialog it returns without showing it;
// this builder returns a plain AlertDialog.
package b.a.a;

import android.app.AlertDialog;
import android.content.Context;

public class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public a_2 a(int count) {
        return this;
    }

    public a_2 b(int count) {
        return this;
    }

    public AlertDialog a() {
        return new AlertDialog.Builder(context).create();
    }
}
