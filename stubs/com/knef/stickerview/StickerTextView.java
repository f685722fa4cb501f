package com.knef.stickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/** Stand-in for the StickerView library's text sticker, written from this project's callers. */
public class StickerTextView extends StickerView {
    private final TextView mText;

    public StickerTextView(Context context) {
        this(context, new TextView(context));
    }

    private StickerTextView(Context context, TextView text) {
        super(context, text);
        mText = text;
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        mText.setTextColor(Color.WHITE);
        mText.setShadowLayer(0, 0, 0, Color.BLACK);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public String getText() {
        return mText.getText().toString();
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        mText.setTypeface(typeface);
    }

    public void setTextShadowRadius(float radius) {
        mText.setShadowLayer(radius, 0, 0, mText.getShadowColor());
    }

    public void setTextShadowColor(int color) {
        mText.setShadowLayer(mText.getShadowRadius(), 0, 0, color);
    }
}
