/*
 * Captures an activity, a text view, two text-input layouts, an event and eleven checkboxes when
 * it is built, and on each click hands all of them, plus the clicked view, to a single handler
 * method on the activity. The listener keeps no state of its own beyond these final references, so
 * every click sees the same widgets and the same event that were passed in.
 */
package vs.hos.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import modelClasses.Event;

public final class VsChangeStatusActivityClickListener implements View.OnClickListener {
    public final VsChangeStatusActivity f$0;
    public final TextView f$1;
    public final CheckBox f$10;
    public final CheckBox f$11;
    public final CheckBox f$12;
    public final CheckBox f$13;
    public final TextInputLayout f$14;
    public final CheckBox f$15;
    public final TextInputLayout f$2;
    public final Event f$3;
    public final CheckBox f$4;
    public final CheckBox f$5;
    public final CheckBox f$6;
    public final CheckBox f$7;
    public final CheckBox f$8;
    public final CheckBox f$9;

    /**
     * Parameters are stored in the order the handler expects them, not in field-name order.
     * textInputLayout2 lands in f$14 and checkBox11 lands in f$15, after the ten checkboxes held
     * in f$4 to f$13.
     */
    public VsChangeStatusActivityClickListener(VsChangeStatusActivity vsChangeStatusActivity, TextView textView, TextInputLayout textInputLayout, Event event, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, CheckBox checkBox6, CheckBox checkBox7, CheckBox checkBox8, CheckBox checkBox9, CheckBox checkBox10, TextInputLayout textInputLayout2, CheckBox checkBox11) {
        this.f$0 = vsChangeStatusActivity;
        this.f$1 = textView;
        this.f$2 = textInputLayout;
        this.f$3 = event;
        this.f$4 = checkBox;
        this.f$5 = checkBox2;
        this.f$6 = checkBox3;
        this.f$7 = checkBox4;
        this.f$8 = checkBox5;
        this.f$9 = checkBox6;
        this.f$10 = checkBox7;
        this.f$11 = checkBox8;
        this.f$12 = checkBox9;
        this.f$13 = checkBox10;
        this.f$14 = textInputLayout2;
        this.f$15 = checkBox11;
    }

    @Override
    public final void onClick(View view) {
        // The argument order must match the handler's parameter list exactly. Swapping two
        // checkboxes would compile but bind the wrong widgets. The clicked view is always passed
        // last.
        this.f$0._lambda$ShowAnnotationForON$21$VsChangeStatusActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, this.f$15, view);
    }
}
