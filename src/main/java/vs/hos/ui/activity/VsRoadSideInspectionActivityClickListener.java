package vs.hos.ui.activity;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Click handler that passes the values given at construction, with the clicked view, to the
 * activity's start reviews dialog handler.
 */
public final class VsRoadSideInspectionActivityClickListener implements View.OnClickListener {
    public final VsRoadSideInspectionActivity f$0;
    public final TextInputLayout f$1;
    public final TextInputLayout f$2;
    public final LinearLayoutCompat f$3;
    public final LinearLayoutCompat f$4;
    public final LinearLayoutCompat f$5;
    public final MaterialButton f$6;

    public VsRoadSideInspectionActivityClickListener(VsRoadSideInspectionActivity vsRoadSideInspectionActivity, TextInputLayout textInputLayout, TextInputLayout textInputLayout2, LinearLayoutCompat linearLayoutCompat, LinearLayoutCompat linearLayoutCompat2, LinearLayoutCompat linearLayoutCompat3, MaterialButton materialButton) {
        this.f$0 = vsRoadSideInspectionActivity;
        this.f$1 = textInputLayout;
        this.f$2 = textInputLayout2;
        this.f$3 = linearLayoutCompat;
        this.f$4 = linearLayoutCompat2;
        this.f$5 = linearLayoutCompat3;
        this.f$6 = materialButton;
    }

    @Override
    public final void onClick(View view) {
        // Fields go out in constructor order, with the clicked view last.
        this.f$0._lambda$showAlertDialogStartReviews$9$VsRoadSideInspectionActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, view);
    }
}
