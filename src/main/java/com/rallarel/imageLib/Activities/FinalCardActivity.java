/*
 * Shows a finished image whose Uri arrives in the "imagePath" intent extra, and offers two
 * actions: done returns RESULT_OK to the caller and closes the screen, and share sends the same
 * file to another app through a chooser. onCreate fills imageUri and the share handler reads it,
 * so sharing depends on onCreate having set it. Each step runs inside a catch that prints the
 * stack trace only when MainActivity.debugMode is set, so failures are otherwise silent.
 */
package com.rallarel.imageLib.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.rallarel.imageLib.R;

import java.io.File;

public class FinalCardActivity extends android.support.v7.app.AppCompatActivity {

    private ImageView imageView;
    Uri imageUri=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            setContentView(R.layout.final_card);

            imageView = (ImageView) findViewById(R.id.imageViewFinalCard);
            // Clears whatever drawable the layout gave the view, so only the passed image is
            // shown, and the view stays empty when the extra is missing.
            imageView.setImageDrawable(null);
            // Stays null when the intent has no "imagePath" extra, and the share button then shares
            // nothing.
            imageUri = this.getIntent().getParcelableExtra("imagePath");
            imageView.setImageURI(imageUri);
            imageView.invalidate();
        }catch(Exception e){
            if (MainActivity.debugMode)
            e.printStackTrace();
        }
    }

    public void doneButtonClickListener(View view) {

        try{
            Intent intent = new Intent();
            // The result intent carries no extras, so the caller learns only RESULT_OK.
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.fadein,R.anim.zoomout_activity);
        } catch(Exception e){
            if (MainActivity.debugMode)
            e.printStackTrace();
        }
    }

    public void shareButtonClickListener(View view) {

        try{
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT,getString(R.string.app_name));
            // imagePath holds a bare file path: the FileProvider turns it into a content URI.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", new File(imageUri.getPath())));
            share.setType("image/*");
            // Lets the chosen app read the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share picture"));
        } catch(Exception e){
            if (MainActivity.debugMode)
            e.printStackTrace();
        }
    }

}
