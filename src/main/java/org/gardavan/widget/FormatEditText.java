/*
 * EditText that rewrites its own text through a java.text.Format after every edit and can return
 * the value with the formatting stripped. FormatTextWatcher converts the text to English digits,
 * parses and re-formats it, converts digits back to Persian for right-to-left display, and writes
 * it back. mSelfChange makes it ignore the edit its own setText triggers. Without a format, both
 * parse and format throw inside the try blocks and the text is only digit-converted.
 */
package org.gardavan.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.Format;

import org.gardavan.util.TextUtils;

public class FormatEditText extends EditText
{
    FormatTextWatcher mFormatTextWatcher = new FormatTextWatcher();

    public FormatEditText(Context context) {
        this(context, null);
    }

    public FormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(mFormatTextWatcher);
    }

    public String getUnformattedText()
    {
        String text=TextUtils.reshapeToEnglish(super.getText().toString());
        if(mFormatTextWatcher!=null) {
            try {
                // If parsing fails or no format is set, the English-digit text is returned as
                // typed.
                return mFormatTextWatcher.mFormat.parseObject(text).toString();
            }catch(Exception e){}
        }
        return text;
    }

    public void setFormat(java.text.Format format)
    {
        mFormatTextWatcher.setFormat(format);
    }

    public class FormatTextWatcher implements TextWatcher
    {
        /**
         * True while the watcher's own setText runs, so the re-entrant afterTextChanged returns at
         * once.
         */
        private boolean mSelfChange;
        private String mPureText;

        private Format mFormat;

        private FormatTextWatcher(){}

        public void setFormat(Format format)
        {
            mFormat=format;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(mSelfChange)
                return;
            mSelfChange=true;

            // Length before reformatting, compared afterwards to see whether formatting changed
            // it.
            int origTextLength=FormatEditText.super.getText().length();
            int pos=Selection.getSelectionEnd(s);

            // Reformat the text: parse then format, falling back to formatting the raw string
            String text=TextUtils.reshapeToEnglish(s.toString());
            try{
                text=mFormat.format(mFormatTextWatcher.mFormat.parseObject(text));
            }catch (Exception e){
                try {
                    // If parsing fails, the string itself is passed to format; if that also
                    // throws, text keeps its digit-converted form.
                    text = mFormat.format(text);
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            text=TextUtils.reshapeToPersianDigit(text, TextUtils.BIDI_RTL);

            setText(text);
            // When formatting adds or removes characters, e.g. a grouping separator after the
            // fourth digit, the old caret position no longer matches, so the caret moves to the
            // end.
            if(origTextLength!=text.length())
                pos=text.length();
            // Position 0 leaves the caret where setText put it.
            if(pos>0)
                setSelection(pos);
            mSelfChange=false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }
}
