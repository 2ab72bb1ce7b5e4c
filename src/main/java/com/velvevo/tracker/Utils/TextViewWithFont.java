/*
 * TextView whose typeface is chosen by an XML font attribute, loading one of two font files from
 * assets.
 */
package com.velvevo.tracker.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velvevo.tracker.R;

public class TextViewWithFont extends TextView{
     private Typeface typeface;

     public TextViewWithFont(Context context, AttributeSet attrs) {
          super(context, attrs);
          TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
          int font = a.getInt(R.styleable.MyTextView_font, 0);
          a.recycle();
          // Value 1 or 2 selects an asset font; any other value, including the default 0, leaves
          // typeface null when it is applied below.
          if(font==1)
               typeface=Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
          else if(font==2)
               typeface=Typeface.createFromAsset(context.getAssets(), "linecons.ttf");
          this.setTypeface(typeface);
     }
}
