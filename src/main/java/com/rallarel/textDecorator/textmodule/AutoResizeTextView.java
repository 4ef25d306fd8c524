package com.rallarel.textDecorator.textmodule;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that picks, by binary search, the largest whole-pixel text size between minTextSize and
 * maxTextSize at which the text fits the measured content area; setters that affect layout rerun
 * that search.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private final RectF textBounds = new RectF();
    private final SizeTester sizeTester;
    private float maxTextSize;
    private float minTextSize;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private TextPaint textPaint;
    /**
     * Has no field initializer, so a value stored by the line setters while the superclass
     * constructor runs survives. 0 means none was stored; -1 means no limit.
     */
    private int maxLines;
    private int availableWidth;
    private boolean sizeInitialized = false;
    private int curve;
    private Handler handler = new Handler();
    private Runnable resizeRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    @SuppressLint("RestrictedApi")
    public AutoResizeTextView(final Context context, final AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        // Built-in auto-size stays off: it would turn the fitted setTextSize below into a no-op.
        setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
        lineSpacingMultiplier = 1.0f;
        lineSpacingExtra = 0.0f;

        sizeInitialized = false;

        // Lower bound of 12sp in pixels, e.g. 24 px at a scaled density of 2.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        maxTextSize = getTextSize();
        textPaint = new TextPaint(getPaint());
        if (maxLines == 0) {
            // no value was assigned during construction
            maxLines = -1;
        }

        // prepare size tester:
        sizeTester = new SizeTester() {
            final RectF textRect = new RectF();

            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public int checkFit(final int suggestedSize, final RectF availableSpace) {
                // Changes only the measuring copy textPaint, never the paint used for drawing.
                // Returns only -1 (fits) or 1 (too big), never 0.
                textPaint.setTextSize(suggestedSize);
                TransformationMethod transformationMethod = getTransformationMethod();
                String text;
                if (transformationMethod != null) {
                    text = transformationMethod.getTransformation(getText(), AutoResizeTextView.this).toString();
                } else {
                    text = getText().toString();
                }
                boolean singleline = getMaxLines() == 1;
                if (singleline) {
                    textRect.bottom = textPaint.getFontSpacing();
                    textRect.right = textPaint.measureText(text);
                } else {
                    StaticLayout layout = new StaticLayout(text, textPaint, availableWidth,
                            Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                            lineSpacingExtra, true);

                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                        return 1;
                    }
                    textRect.bottom = layout.getHeight();

                    int count = layout.getLineCount();
                    CharSequence text1 = getText();
                    TextPaint paint = getPaint();
                    int width = getWidth();
                    int height = getHeight();

                    int maxWidth = -1;

                    // Rejects any size at which a line, other than the last, ends inside a word.
                    // For "hello world", a break after "hello " passes and one after "hel" fails,
                    // so long words push the size down until they fit whole on a line.
                    for (int i = 0; i < count; i++) {
                        int end = layout.getLineEnd(i);
                        try {
                            //after line-crossing,that word dose not fit in
                            //in that case,only break on ' ' and '-' and '\n'
                            if (end < text.length() && i < count - 1 && end > 0) {
                                char last = text.charAt(end - 1);
                                char afterLast = text.charAt(end);
                                if (isBreakChar(last, afterLast) == false)
                                    return 1;
                            }
                        } catch (Exception ex) {
                            return 1;
                        }

                        if (maxWidth < layout.getLineRight(i) - layout.getLineLeft(i)) {
                            maxWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
                        }
                    }
                    textRect.right = maxWidth;
                }
                textRect.offsetTo(0, 0);

                // textBounds keeps left and top at 0, hence the offset above. contains is false
                // for an empty space, so a non-positive heightLimit makes every size too big.
                if (availableSpace.contains(textRect)) {
                    // may be too small, don't worry we will find the best match
                    return -1;
                }
                // else, too big
                return 1;
            }

        };

        sizeInitialized = true;
    }

    @SuppressLint("RestrictedApi")
    public AutoResizeTextView(final Context context) {

        this(context, null, android.R.attr.textViewStyle);
        setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
    }

    @SuppressLint("RestrictedApi")
    public AutoResizeTextView(final Context context, final AttributeSet attrs) {

        this(context, attrs, android.R.attr.textViewStyle);
        setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
    }

    @Override
    public void setAllCaps(final boolean allCaps) {

        super.setAllCaps(allCaps);
        resizeText();
    }

    @Override
    public void setTypeface(final Typeface tf) {

        super.setTypeface(tf);
        resizeText();
    }

    @Override
    public void setTextSize(final float size) {

        // Only the upper bound changes. The value is used as pixels without unit conversion, and
        // the applied size comes from the search.
        maxTextSize = size;
        resizeText();
    }

    @Override
    public void setMaxLines(final int maxLines) {

        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        resizeText();
    }

    @Override
    public int getMaxLines() {

        return maxLines;
    }

    @Override
    public void setSingleLine() {

        super.setSingleLine();
        maxLines = 1;
        resizeText();
    }

    @Override
    public void setSingleLine(final boolean singleLine) {

        super.setSingleLine(singleLine);
        if (singleLine) {
            maxLines = 1;
        } else {
            maxLines = -1;
        }
        resizeText();
    }

    @Override
    public void setLines(final int lines) {

        super.setLines(lines);
        maxLines = lines;
        resizeText();
    }

    @Override
    public void setTextSize(
            final int unit,
            final float size) {

        final Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        resizeText();
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {

        // Stores the spacing for checkFit but does not rerun the search; it takes effect on the
        // next resize.
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    /**
     * Set the lower text size limit and resize the text
     */
    public void setMinTextSize(final float minTextSize) {

        this.minTextSize = minTextSize;
        resizeText();
    }

    /**
     * Resize the text size with default width and height
     */
    private void resizeText() {

        if (!sizeInitialized) {
            // quick workaround - it isn't save to parse attributes in parent constructor.
            return;
        }

        final int startSize = (int) minTextSize;
        final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom()
                - getCompoundPaddingTop();

        availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first measure the width is 0, so nothing is fitted; onSizeChanged starts the
        // search again once a real size exists.
        if (availableWidth <= 0)
            return;

        textPaint = new TextPaint(getPaint());
        textBounds.right = availableWidth;
        textBounds.bottom = heightLimit;
        setFittedTextSize(startSize);
    }

    /**
     * Bends the text along an arc that spans the given angle in degrees: positive arches up,
     * negative sags down, 0 draws the text straight.
     */
    public void setCurve(int curve) {
        this.curve = Math.max(-359, Math.min(359, curve));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (curve == 0) {
            super.onDraw(canvas);
            return;
        }
        String text = getText().toString();
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float radius = (float) (paint.measureText(text) / Math.toRadians(Math.abs(curve)));
        float centreX = getWidth() / 2f;
        // the arc's middle and its ends lie as far above and below the view's middle
        float offset = radius - radius * (1 - (float) Math.cos(Math.toRadians(curve / 2f))) / 2;
        float centreY = getHeight() / 2f + (curve > 0 ? offset : -offset);
        RectF circle = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        Path arc = new Path();
        if (curve > 0) {
            arc.addArc(circle, 270 - curve / 2f, curve);
        } else {
            arc.addArc(circle, 90 - curve / 2f, curve);
        }
        canvas.drawTextOnPath(text, arc, 0, -(paint.ascent() + paint.descent()) / 2, paint);
    }

    public void setTextShader(Shader shader) {
        // Sets the shader on the drawing paint only; the textPaint copies are for measuring.
        getPaint().setShader(shader);
        invalidate();
    }

    /**
     * Individual resizing
     *
     * @param startSize The smallest text size to try
     */
    private void setFittedTextSize(final int startSize) {

        // Calls super.setTextSize so the overrides, which would overwrite maxTextSize and start
        // another resize, are bypassed; the result is in pixels.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, efficientTextSizeSearch(startSize,
                (int) maxTextSize, sizeTester, textBounds));
    }

    /**
     * Start out searching for the best text size using a binary compared search
     *
     * @param start  The starting text size
     * @param end    The maximum text size
     * @param tester The tester used to check each search entry for correctness.
     * @param space  The space the text has to fit in
     * @return The calculated text size
     */
    private int efficientTextSizeSearch(int start, final int end, final SizeTester tester,
                                        final RectF space) {
        // The search runs from start to end - 1; e.g. minTextSize 24 and maxTextSize 48 search 24
        // to 47.
        final int result = binarySearchSize(start, end - 1, tester, space);
        return result;
    }

    /**
     * Basic binary compared size search
     */
    private int binarySearchSize(int start, int end, final SizeTester tester, final RectF space) {

        // Because checkFit never returns 0, the loop runs until start passes end. Example over 24
        // to 47, where sizes up to 39 fit: middles 35, 41, 38, 39, 40 give 39. An empty range
        // returns start untested.
        int lastBest = start;
        while (start <= end) {
            // Unsigned shift keeps the midpoint correct even if start + end overflows int.
            final int middle = (start + end) >>> 1;
            final int midValCmp = tester.checkFit(middle, space);
            if (midValCmp < 0) {
                lastBest = start;
                start = middle + 1;
            } else if (midValCmp > 0) {
                end = middle - 1;
                lastBest = end;
            } else {
                return middle;
            }
        }
        return lastBest;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before,
                                 final int after) {

        super.onTextChanged(text, start, before, after);
        resizeText();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            resizeText();
        }
    }

    /**
     * Test if the given break char could be a valid text break character.
     * <p/>
     * The other option is a text overflow.
     *
     * @param atBreak the character the Paint is currently at.
     * @param aheadOfBreak the character that has already overflown and therefore
     *                     is the reason this line-break was triggered.
     * @return true if the line can be cleanly broken in-between the two chars.
     */
    public boolean isBreakChar(char atBreak, char aheadOfBreak) {
        // Only the character before the break is checked; aheadOfBreak does not affect the result.
        if (atBreak == ' ' || atBreak == '-' || atBreak == '\n')
            return true;

        return false;
    }

    private interface SizeTester {
        /**
         * 
         * @param suggestedSize  Size of text to be tested
         * @param availableSpace available space in which text must fit
         * @return an integer < 0 if after applying {@code suggestedSize} to
         * text, it takes less space than {@code availableSpace}, > 0
         * otherwise
         */
        public int checkFit(final int suggestedSize, final RectF availableSpace);
    }
}
