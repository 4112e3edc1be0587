// Stand-in for Android Simple Tooltip (io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip):
// a PopupWindow that shows a text next to an anchor view (below it, or above for Gravity.TOP), built
// with the Builder calls that vs/hos/ui/fragment/VsHomeFragment.java makes. A modal tooltip, or
// one with a non-transparent overlay, also covers the screen with an overlay window (dimmed unless
// transparent) that takes the touches when modal.
package io.github.douglasjunior.androidSimpleTooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Builder collects the options and build() copies them into the tooltip; show() posts the work to
 * the anchor and drops it if the anchor has no window by then. showNow() sizes the content within
 * the screen width, centres it on the anchor but keeps it on screen, opens any overlay before the
 * popup, and may start the bobbing animation. Every way of closing ends in dismiss(), which nulls
 * each field before dismissing its window, so the popup's dismiss listener calling back in finds
 * nothing left to close.
 */
public class SimpleTooltip {

    private final Context context;
    private final View anchorView;
    private final CharSequence text;
    private final int gravity;
    private final boolean dismissOnOutsideTouch;
    private final boolean dismissOnInsideTouch;
    private final boolean modal;
    private final boolean animated;
    private final boolean transparentOverlay;
    private final int contentLayoutId;
    private final int textViewId;
    private final boolean focusable;

    private PopupWindow popup;
    private PopupWindow overlay;
    private ObjectAnimator animator;

    private SimpleTooltip(Builder builder) {
        context = builder.context;
        anchorView = builder.anchorView;
        text = builder.text;
        gravity = builder.gravity;
        dismissOnOutsideTouch = builder.dismissOnOutsideTouch;
        dismissOnInsideTouch = builder.dismissOnInsideTouch;
        modal = builder.modal;
        animated = builder.animated;
        transparentOverlay = builder.transparentOverlay;
        contentLayoutId = builder.contentLayoutId;
        textViewId = builder.textViewId;
        focusable = builder.focusable;
    }

    // Shows the tooltip once the anchor has been laid out in its window.
    public void show() {
        anchorView.post(() -> {
            if (anchorView.getWindowToken() == null)
                return;
            showNow();
        });
    }

    private void showNow() {
        View content = createContent();

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        content.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int x = location[0] + anchorView.getWidth() / 2 - width / 2;
        x = Math.max(0, Math.min(x, screenWidth - width));
        // Only Gravity.TOP places the tooltip above the anchor, and any other value puts it below;
        // the library also places it beside the anchor for Gravity.START and Gravity.END.
        int y = gravity == Gravity.TOP ? location[1] - height : location[1] + anchorView.getHeight();

        if (modal || !transparentOverlay) {
            View cover = new View(context);
            cover.setBackgroundColor(transparentOverlay ? Color.TRANSPARENT : 0x99000000);
            overlay = new PopupWindow(cover, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            overlay.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            overlay.setTouchable(modal);
            cover.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP && dismissOnOutsideTouch)
                    dismiss();
                return true;
            });
            overlay.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }

        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(dismissOnOutsideTouch);
        popup.setOnDismissListener(this::dismiss);
        if (dismissOnInsideTouch)
            content.setOnClickListener(v -> dismiss());
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);

        if (animated) {
            float distance = 4 * context.getResources().getDisplayMetrics().density;
            animator = ObjectAnimator.ofFloat(content, "translationY", 0f, gravity == Gravity.TOP ? -distance : distance);
            animator.setDuration(600);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    // The given layout with the text in its text view, or a plain dark bubble with the text.
    private View createContent() {
        // No arrow pointing at the anchor is drawn in this stub, unlike the library, which shows
        // one unless showArrow(false) is set.
        if (contentLayoutId != 0) {
            View view = LayoutInflater.from(context).inflate(contentLayoutId, null);
            ((TextView) view.findViewById(textViewId)).setText(text);
            return view;
        }
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        int padding = (int) (8 * density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE0333333);
        background.setCornerRadius(6 * density);
        textView.setBackground(background);
        return textView;
    }

    private void dismiss() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (overlay != null) {
            PopupWindow window = overlay;
            overlay = null;
            window.dismiss();
        }
        if (popup != null) {
            PopupWindow window = popup;
            popup = null;
            window.dismiss();
        }
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private boolean modal;
        private boolean animated;
        private boolean transparentOverlay = true;
        private int contentLayoutId;
        private int textViewId;
        private boolean focusable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public Builder contentView(int layoutId, int textViewId) {
            this.contentLayoutId = layoutId;
            this.textViewId = textViewId;
            return this;
        }

        public Builder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
