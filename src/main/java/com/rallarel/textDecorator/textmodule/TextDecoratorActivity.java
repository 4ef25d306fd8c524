/*
 * Reads one Bundle in onCreate and keeps it for the done button's listener, which overwrites only
 * the text key and sends the same bundle back before finishing.
 */
package com.rallarel.textDecorator.textmodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.rallarel.imageLib.R;
import com.rallarel.utils.PrefKeys;

/**
 * Edits the text of a text layer. It is started with the layer's values and answers RESULT_OK
 * with the same values and the edited text.
 */
public class TextDecoratorActivity extends AppCompatActivity {

    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_decorator);
        // Without extras an empty bundle is used, so the box starts empty and the result holds
        // only the text.
        final Bundle values = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        textInput = (EditText) findViewById(R.id.text_decorator_et);
        textInput.setText(values.getString(PrefKeys.keyText, ""));
        // Falls back to PrefKeys.pinkColor when no colour was passed.
        textInput.setTextColor(values.getInt(PrefKeys.keyTextColor, PrefKeys.pinkColor));
        findViewById(R.id.text_decorator_done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                values.putString(PrefKeys.keyText, textInput.getText().toString());
                setResult(RESULT_OK, new Intent().putExtras(values));
                finish();
            }
        });
    }
}
