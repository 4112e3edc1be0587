/*
 * Holds the roadside-inspection activity together with its comment and email fields, the three
 * send-option layouts and the send button. Each click on any view this listener is attached to
 * passes those widgets and the clicked view to the activity's onSendWayPicked. The widgets are
 * fixed at construction, so the activity can tell which option was chosen by comparing the clicked
 * view with the layouts it receives.
 */
package vs.hos.ui.activity;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public final class VsRoadSideInspectionActivityClickListener implements View.OnClickListener {
    public final VsRoadSideInspectionActivity activity;
    public final TextInputLayout tilFileComment;
    public final TextInputLayout tilEmail;
    public final LinearLayoutCompat llSendFMCSA;
    public final LinearLayoutCompat llSendEmail;
    public final LinearLayoutCompat llSendCanada;
    public final MaterialButton mbSend;

    public VsRoadSideInspectionActivityClickListener(VsRoadSideInspectionActivity activity, TextInputLayout tilFileComment, TextInputLayout tilEmail, LinearLayoutCompat llSendFMCSA, LinearLayoutCompat llSendEmail, LinearLayoutCompat llSendCanada, MaterialButton mbSend) {
        this.activity = activity;
        this.tilFileComment = tilFileComment;
        this.tilEmail = tilEmail;
        this.llSendFMCSA = llSendFMCSA;
        this.llSendEmail = llSendEmail;
        this.llSendCanada = llSendCanada;
        this.mbSend = mbSend;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view comes last, after the six fixed widgets, in the order onSendWayPicked
        // declares them.
        this.activity.onSendWayPicked(this.tilFileComment, this.tilEmail, this.llSendFMCSA, this.llSendEmail, this.llSendCanada, this.mbSend, view);
    }
}
