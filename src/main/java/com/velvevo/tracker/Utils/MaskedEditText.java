/*
 * EditText that rewrites its content against a mask after every change. In the mask, 9 takes a
 * digit, A a letter, * a letter or digit and ? any character. A backslash makes the next mask
 * character literal. The watcher first removes the characters it inserted earlier, which are
 * tracked by PlaceholderSpan and LiteralSpan markers, leaving only typed text. applyMask then
 * walks the mask, dropping typed characters that do not fit, inserting literals and placeholders,
 * and cutting any excess. An empty mask disables all of this.
 */
package com.velvevo.tracker.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velvevo.tracker.R;

public class MaskedEditText extends EditText {

    private String mask;
    private String placeholder;

    // Marks characters inserted as placeholders for missing input
    private class PlaceholderSpan {
    }

    // Marks literal characters inserted from the mask
    private class LiteralSpan {
    }

    public MaskedEditText(Context context) {
        this(context, "");
    }

    public MaskedEditText(Context context, String mask) {
        this(context, mask, ' ');
    }

    public MaskedEditText(Context context, String mask, char placeholder) {
        this(context, null, mask, placeholder);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, "");
    }

    public MaskedEditText(Context context, AttributeSet attrs, String mask) {
        this(context, attrs, mask, ' ');
    }

    /**
     * Values passed in take priority over XML: the mask attribute is used only when mask is empty,
     * and the placeholder attribute only when the placeholder argument is the default space.
     */
    public MaskedEditText(Context context, AttributeSet attrs, String mask, char placeholder) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        int attributeCount = attributes.getIndexCount();
        for (int i = 0; i < attributeCount; ++i) {
            int attribute = attributes.getIndex(i);
            switch (attribute) {
                case R.styleable.MaskedEditText_mask:
                    if ( mask.length() <= 0 ) {
                        mask = attributes.getString(attribute);
                    }
                    break;
                case R.styleable.MaskedEditText_placeholder:
                    if ( attributes.getString(attribute).length() > 0 && placeholder == ' ' ) {
                        placeholder = attributes.getString(attribute).charAt(0);
                    }
                    break;
            }

        }
        attributes.recycle();

        this.mask = mask;
        this.placeholder = String.valueOf(placeholder);

        this.addTextChangedListener(new MaskWatcher());

        if ( mask.length() > 0 ) {
            // Re-setting the current text makes the watcher format any initial content against the
            // mask.
            this.setText(this.getText());
        }
    }

    private class MaskWatcher implements TextWatcher {
        /**
         * The edits made inside afterTextChanged fire this watcher again, and busy makes those
         * nested calls return at once.
         */
        private boolean busy = false;

        @Override
        public void afterTextChanged(Editable s) {
            if ( busy || mask.length() == 0 ) {
                return;
            }

            busy = true;

            removeMarkerSpans(s);

            applyMask(s);

            busy = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }

    private void applyMask(Editable s) {
        InputFilter[] filters = s.getFilters();
        // Filters are removed while editing so that inserted literals and placeholders are not
        // rejected or altered, and they are restored at the end.
        s.setFilters(new InputFilter[]{});

        // Remember the selection so it survives the edits below
        Object selectionMarker = new Object();
        // A span moves with insertions and deletions, so after reformatting it still marks the
        // caret's logical position.
        s.setSpan(selectionMarker, Selection.getSelectionStart(s), Selection.getSelectionEnd(s), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int maskedLength = 0;
        boolean escaping = false;
        // i indexes the text and m the mask. Example: mask "(999)" with text "12" gives "("
        // inserted, 1 and 2 kept, a placeholder for the third 9, then ")", producing "(12 )" with
        // maskedLength 5.
        for ( int i = 0, m = 0; m < this.mask.length(); ++m ) {
            if ( !escaping && isMaskChar(this.mask.charAt(m))) {
                ++maskedLength;

                if ( i >= s.length() ) {
                    s.insert(i, this.placeholder);
                    s.setSpan(new PlaceholderSpan(), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if ( !matchesMaskChar(this.mask.charAt(m), s.charAt(i)) ) {
                    // Drop the mismatching character and retry the same mask position
                    s.delete(i, i+1);
                    // Undoing both counters makes the next pass test the following typed character
                    // against the same mask character, so "1a2" under "99" becomes "12".
                    --maskedLength;
                    --m;
                    continue;
                }

                ++i;
            } else if ( !escaping && this.mask.charAt(m) == '\\' ) {
                // Backslash makes the next mask character a literal
                escaping = true;
                // The backslash skips the escaping reset and adds nothing to maskedLength, so only
                // the escaped character is inserted, through the literal branch.
                continue;
            } else {
                s.insert(i, String.valueOf(this.mask.charAt(m)));
                s.setSpan(new LiteralSpan(), i, i+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ++i;
                ++maskedLength;
            }

            escaping = false;
        }

        // Typed characters left over once the mask is exhausted are cut off.
        while (s.length() > maskedLength) {
            s.delete(s.length()-1, s.length());
        }

        Selection.setSelection(s, s.getSpanStart(selectionMarker), s.getSpanEnd(selectionMarker));
        s.removeSpan(selectionMarker);

        s.setFilters(filters);
    }

    private boolean isMaskChar(char c) {
        switch(c) {
            case '9':
            case 'A':
            case '*':
            case '?':
                return true;
        }

        return false;
    }

    private boolean matchesMaskChar(char mask, char c) {
        boolean matches = false;

        matches = matches || mask == '9' && Character.isDigit(c);
        matches = matches || mask == 'A' && Character.isLetter(c);
        matches = matches || mask == '*' && (Character.isDigit(c) || Character.isLetter(c));

        matches = matches || mask == '?';

        return matches;
    }

    /**
     * All spans are collected before deleting, and each span's position is read at the moment of
     * deletion, so earlier deletions shifting the text do not matter.
     */
    private void removeMarkerSpans(Editable s) {
        PlaceholderSpan[] placeholderSpans = s.getSpans(0, s.length(), PlaceholderSpan.class);
        LiteralSpan[] literalSpans = s.getSpans(0, s.length(), LiteralSpan.class);

        for ( int p = 0; p < placeholderSpans.length; ++p ) {
            s.delete(s.getSpanStart(placeholderSpans[p]), s.getSpanEnd(placeholderSpans[p]));
        }

        for ( int l = 0; l < literalSpans.length; ++l ) {
            s.delete(s.getSpanStart(literalSpans[l]), s.getSpanEnd(literalSpans[l]));
        }
    }

    /**
     * With stripLiterals false, the live editable, including inserted characters, is returned.
     * With true, a span-keeping copy has both literals and placeholders removed, leaving only
     * typed characters.
     */
    public Editable getRawText(boolean stripLiterals) {
        Editable rawText;
        if ( !stripLiterals ) {
            rawText = this.getText();
        }
        else {
            rawText = new SpannableStringBuilder(this.getText());
            removeMarkerSpans(rawText);
        }
        return rawText;
    }

    public String getMask() {
        return this.mask;
    }

    public char getPlaceholder() {
        return this.placeholder.charAt(0);
    }

    /**
     * Re-setting the text runs the watcher again so existing content is reformatted against the
     * new mask.
     */
    public void setMask(String mask) {
        this.mask = mask;

        this.setText(this.getText());
    }

    /**
     * Re-setting the text makes existing placeholders be regenerated with the new character.
     */
    public void setPlaceholder(char placeholder) {
        this.placeholder = String.valueOf(placeholder);

        this.setText(this.getText());
    }
}
