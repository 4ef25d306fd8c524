/*
 * Checks that TextDecoratorActivity fills its EditText from the launch intent and, on done,
 * returns the edited text along with values it was launched with. The test starts it with a text,
 * an x position and a shadow colour, replaces the text, clicks done, and reads the result intent
 * set before finishing.
 */
package com.rallarel.textDecorator.textmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.rallarel.imageLib.R;
import com.rallarel.utils.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextDecoratorActivityTest {

    @Test
    public void returnsTheEditedTextWithTheOtherValues() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextDecoratorActivity.class)
                .putExtra(PrefKeys.keyText, "Hello")
                .putExtra(PrefKeys.keyTextPositionX, 12f)
                .putExtra(PrefKeys.keyTextShadowColor, 0xFF0000FF);
        TextDecoratorActivity activity = Robolectric.buildActivity(TextDecoratorActivity.class, intent).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.text_decorator_et);
        assertEquals("Hello", input.getText().toString());

        input.setText("Happy birthday");
        activity.findViewById(R.id.text_decorator_done_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Happy birthday", result.getStringExtra(PrefKeys.keyText));
        // The result uses different keys from the launch: keyTextPositionX goes in and keyTextPosX
        // comes back, and keyTextShadowColor goes in while keyShadowColor comes back, so each pair
        // has to stay matched between caller and activity.
        assertEquals(12f, result.getFloatExtra(PrefKeys.keyTextPosX, 0), 0f);
        assertEquals(0xFF0000FF, result.getIntExtra(PrefKeys.keyShadowColor, 0));
    }
}
