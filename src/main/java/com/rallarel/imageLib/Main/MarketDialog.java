/*
 * Shows an alert with a white message and OK and CANCEL buttons. OK closes it and opens the app's
 * store listing through a market URI, showing a toast if no app can open it; CANCEL only closes
 * it. The dialog is kept in a field, so a later call first dismisses one still showing, and both
 * buttons clear that field after dismissing.
 */
package com.rallarel.imageLib.Main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarel.imageLib.Activities.MainActivity;

public class MarketDialog {

    private AlertDialog dialog;

    /**
     * Exceptions while building or showing the dialog are caught and printed only in debug mode.
     */
    public void showUpdateDialog(final Context context, String infoMesaage) {
        try {
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            TextView tv = new TextView(context);
            tv.setTextColor(Color.WHITE);
            tv.setText(infoMesaage);
            RelativeLayout rel = new RelativeLayout(context);
            rel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            rel.addView(tv);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // The listener's own dialog parameter shadows the field, so the field is
                        // reached through MarketDialog.this. It is nulled only when it was
                        // showing.
                        if(MarketDialog.this.dialog != null) {
                            if (MarketDialog.this.dialog.isShowing()) {
                                MarketDialog.this.dialog.dismiss();
                                MarketDialog.this.dialog = null;
                            }
                        }
                        // The URI is built from the running app's package name, so it points at
                        // this app's own listing.
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            // Try to launch market app.
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // Play Store was not found.
                            Toast.makeText(context, "Unable to find android market application. Please install it.",
                                    Toast.LENGTH_LONG).show();
                            if(MainActivity.debugMode){
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        if(MainActivity.debugMode){
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Same dismiss-and-clear steps as OK, without opening anything.
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if(MarketDialog.this.dialog != null) {
                            if (MarketDialog.this.dialog.isShowing()) {
                                MarketDialog.this.dialog.dismiss();
                                MarketDialog.this.dialog = null;
                            }
                        }
                    } catch (Exception e) {
                        if(MainActivity.debugMode){
                            e.printStackTrace();
                        }
                    }
                }
            });
            dialog =  builder.create();
            // The message view is set after create() and before show(), so it appears as the
            // dialog's content.
            dialog.setView(rel);
            dialog.show();
        }catch (Exception e){
            if(MainActivity.debugMode){
                e.printStackTrace();
            }
        }
    }

}
