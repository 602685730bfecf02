// Stand-in for the MaterialDialogs library (obfuscated names as the app calls them): a real dialog,
// built on android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends AlertDialog {

    private final a builder;

    MaterialDialog(final a builder) {
        super(builder.context);
        this.builder = builder;
        if (builder.titleRes != 0) {
            setTitle(builder.titleRes);
        }
        if (builder.iconRes != 0) {
            setIcon(builder.iconRes);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        if (builder.customView != null) {
            View view = builder.customView;
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(builder.context);
                scrollView.addView(view);
                view = scrollView;
            }
            setView(view);
        }
        if (builder.backgroundColor != 0) {
            getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        }
        // AlertController calls the listener, then dismisses the dialog.
        OnClickListener click = (dialog, which) -> {
            if (builder.callback != null && which == BUTTON_POSITIVE) {
                builder.callback.b(this);
            } else if (builder.callback != null) {
                builder.callback.c(this);
            }
        };
        if (builder.positiveTextRes != 0) {
            setButton(BUTTON_POSITIVE, builder.context.getText(builder.positiveTextRes), click);
        }
        if (builder.negativeTextRes != 0) {
            setButton(BUTTON_NEGATIVE, builder.context.getText(builder.negativeTextRes), click);
        }
        setCancelable(builder.cancelable);
    }

    /** The views exist once the dialog is created: apply the colours and typefaces here. */
    @Override
    protected void onStart() {
        super.onStart();
        int titleId = getContext().getResources().getIdentifier("alertTitle", "id", "android");
        style(titleId != 0 ? (TextView) findViewById(titleId) : null, builder.titleColor, builder.titleFont);
        style((TextView) findViewById(android.R.id.message), builder.contentColor, builder.contentFont);
        style(getButton(BUTTON_POSITIVE), builder.positiveColor, builder.titleFont);
        style(getButton(BUTTON_NEGATIVE), builder.negativeColor, builder.titleFont);
    }

    private static void style(TextView view, int color, Typeface font) {
        if (view == null) {
            return;
        }
        if (color != 0) {
            view.setTextColor(color);
        }
        if (font != null) {
            view.setTypeface(font);
        }
    }

    /** The builder. */
    public static class a {
        final Context context;
        int titleRes, iconRes, positiveTextRes, negativeTextRes;
        int backgroundColor, titleColor, contentColor, positiveColor, negativeColor;
        String content;
        View customView;
        boolean wrapInScrollView;
        boolean cancelable = true;
        Typeface titleFont, contentFont;
        b callback;

        public a(Context context) {
            this.context = context;
        }

        public a a(int titleRes) { this.titleRes = titleRes; return this; }
        public a c(int iconRes) { this.iconRes = iconRes; return this; }
        public a b(String content) { this.content = content; return this; }
        public a a(View customView, boolean wrapInScrollView) {
            this.customView = customView;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public a i(int backgroundColor) { this.backgroundColor = backgroundColor; return this; }
        public a b(int titleColor) { this.titleColor = titleColor; return this; }
        public a d(int contentColor) { this.contentColor = contentColor; return this; }
        public a f(int positiveColor) { this.positiveColor = positiveColor; return this; }
        public a g(int negativeColor) { this.negativeColor = negativeColor; return this; }
        public a e(int positiveTextRes) { this.positiveTextRes = positiveTextRes; return this; }
        public a h(int negativeTextRes) { this.negativeTextRes = negativeTextRes; return this; }
        public a a(boolean cancelable) { this.cancelable = cancelable; return this; }
        public a a(Typeface titleFont, Typeface contentFont) {
            this.titleFont = titleFont;
            this.contentFont = contentFont;
            return this;
        }

        public a a(b callback) { this.callback = callback; return this; }

        public MaterialDialog b() {
            return new MaterialDialog(this);
        }
    }

    /** Button callback: b = positive, c = negative. */
    public static abstract class b {
        public void b(MaterialDialog dialog) { }

        public void c(MaterialDialog dialog) { }
    }
}
