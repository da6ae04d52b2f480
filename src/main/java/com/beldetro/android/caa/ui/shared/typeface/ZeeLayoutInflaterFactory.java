package com.beldetro.android.caa.ui.shared.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.ui.shared.TypefaceUtil;

/**
 * Gives every inflated TextView (buttons and fields included) the app's font: the font whose id
 * (a TypefaceUtil.Font id) the view's given attribute holds, else the default font of
 * ZeeTypefaceConfig. Views come from the inflating activity (as a factory) or the wrapped factory
 * when they make them, else are created here; what none can make is left to the inflater.
 */
public class ZeeLayoutInflaterFactory implements LayoutInflater.Factory {

    private static final String[] CLASS_PREFIXES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};

    private final LayoutInflater.Factory mFactory;
    private final int mAttributeId;

    public ZeeLayoutInflaterFactory(LayoutInflater.Factory factory, int attributeId) {
        mFactory = factory;
        mAttributeId = attributeId;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;
        // The activity makes what only it can (a support library <fragment>).
        if (context instanceof LayoutInflater.Factory) {
            view = ((LayoutInflater.Factory) context).onCreateView(name, context, attrs);
        }
        if (view == null && mFactory != null) {
            view = mFactory.onCreateView(name, context, attrs);
        }
        if (view == null) {
            view = createView(name, context, attrs);
        }
        if (view instanceof TextView) {
            applyFont((TextView) view, context, attrs);
        }
        return view;
    }

    private static View createView(String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name) || "view".equals(name)) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (name.indexOf('.') != -1) {
            return tryCreate(inflater, context, name, null, attrs);
        }
        for (String prefix : CLASS_PREFIXES) {
            View view = tryCreate(inflater, context, name, prefix, attrs);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View tryCreate(LayoutInflater inflater, Context context, String name, String prefix, AttributeSet attrs) {
        try {
            return inflater.createView(context, name, prefix, attrs);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void applyFont(TextView textView, Context context, AttributeSet attrs) {
        String fontPath = null;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{mAttributeId});
        String fontId = a.getString(0);
        a.recycle();
        if (fontId != null) {
            fontPath = TypefaceUtil.getFontPath(fontId);
        }
        if (fontPath == null) {
            ZeeTypefaceConfig config = ZeeTypefaceConfig.get();
            if (config == null || config.getFont() == null) {
                return;
            }
            fontPath = config.getFontPath();
        }
        Typeface typeface = TypefaceUtil.load(context.getAssets(), fontPath);
        if (typeface != null) {
            // Bold or italic asked for by the view's style is kept.
            Typeface current = textView.getTypeface();
            textView.setTypeface(typeface, current == null ? Typeface.NORMAL : current.getStyle());
        }
    }
}
