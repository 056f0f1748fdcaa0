// Stand-in for the PrettyDialog library (not served here): a Dialog with an icon, a title, a message and a
// column of coloured buttons, set up by chained calls. Colours and icons are resource ids. The title and
// message views take the ids tv_title / tv_message when the app defines those names.
package libs.mjn.prettydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class PrettyDialog extends Dialog {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout buttons;

    public PrettyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(dp(24), dp(24), dp(24), dp(16));

        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        content.addView(iconView, new LinearLayout.LayoutParams(dp(56), dp(56)));

        titleView = new TextView(context);
        titleView.setId(appId(context, "tv_title"));
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, dp(12), 0, 0);
        titleView.setVisibility(View.GONE);
        content.addView(titleView);

        messageView = new TextView(context);
        messageView.setId(appId(context, "tv_message"));
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, dp(8), 0, 0);
        messageView.setVisibility(View.GONE);
        content.addView(messageView);

        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.setPadding(0, dp(12), 0, 0);
        content.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        setContentView(scroll);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        getWindow().setBackgroundDrawable(background);
        // a plain Dialog only wraps its content: a fixed width keeps the texts readable
        int width = Math.min(context.getResources().getDisplayMetrics().widthPixels * 9 / 10, dp(360));
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public PrettyDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public PrettyDialog setTitleColor(Integer colorRes) {
        if (colorRes != null) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
        return this;
    }

    public PrettyDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public PrettyDialog setMessageColor(Integer colorRes) {
        if (colorRes != null) {
            messageView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
        return this;
    }

    public PrettyDialog setIcon(Integer iconRes) {
        if (iconRes != null) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public PrettyDialog setIconTint(Integer colorRes) {
        if (colorRes != null) {
            iconView.setColorFilter(ContextCompat.getColor(getContext(), colorRes));
        } else {
            iconView.clearColorFilter();
        }
        return this;
    }

    /** The icon, its tint and what a tap on it runs (null: nothing). */
    public PrettyDialog setIcon(Integer iconRes, Integer tintColorRes, final PrettyDialogCallback callback) {
        setIcon(iconRes);
        setIconTint(tintColorRes);
        iconView.setOnClickListener(callback == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        });
        return this;
    }

    /** Adds a full-width button below the ones added before; the callback decides whether to dismiss. */
    public PrettyDialog addButton(String text, Integer textColorRes, Integer backgroundColorRes, final PrettyDialogCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setAllCaps(false);
        if (textColorRes != null) {
            button.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        }
        if (backgroundColorRes != null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(ContextCompat.getColor(getContext(), backgroundColorRes));
            background.setCornerRadius(dp(4));
            button.setBackground(background);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        buttons.addView(button, params);
        return this;
    }

    /** Animates the dialog in and out. */
    public PrettyDialog setAnimationEnabled(boolean enabled) {
        getWindow().setWindowAnimations(enabled ? android.R.style.Animation_Dialog : 0);
        return this;
    }

    private static int appId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
