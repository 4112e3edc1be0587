/*
 * Turns an inflated layout into a bitmap drawn off screen and wraps it as a Drawable, so an icon
 * with a count badge can be used wherever a drawable is expected.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import apollo.hos.R;

/**
 * Drawables built from views.
 */
public class ViewManager {

    /**
     * The icon with a badge showing count (no badge for 0), drawn from the counter layout
     * (ids icon and count).
     */
    public static Drawable buildCounterDrawable(int count, int drawableRes, Context context, int layoutRes) {
        // Inflated with no parent, so the root's layout params are dropped. UNSPECIFIED measure
        // specs below let the view take its natural size.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(drawableRes);
        TextView counter = view.findViewById(R.id.count);
        // A count of 0 uses GONE so the badge takes no space; any other value is shown as written,
        // for example 12 as "12" and -2 as "-2".
        if (count == 0) {
            counter.setVisibility(View.GONE);
        } else {
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(count));
        }

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // Math.max(1, ...) keeps createBitmap from failing when the measured size is zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
