// As view binding generates it for res/layout/alert_dialog.xml.
package com.pribevel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.pribevel.fourpicturesquiz.R;

/**
 * Holds the alert layout's root and its four text views, each looked up once when the binding is
 * made.
 */
public final class AlertDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvMessage;

    @NonNull
    public final TextView tvPositive;

    @NonNull
    public final TextView tvNegative;

    private AlertDialogBinding(@NonNull View rootView) {
        // The layout's root has to be a LinearLayout, else this cast throws ClassCastException.
        this.rootView = (LinearLayout) rootView;
        this.tvTitle = rootView.findViewById(R.id.tvTitle);
        this.tvMessage = rootView.findViewById(R.id.tvMessage);
        this.tvPositive = rootView.findViewById(R.id.tvPositive);
        this.tvNegative = rootView.findViewById(R.id.tvNegative);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching and then adding the view by hand makes the result the
        // inflated root, where attaching would return the parent; parent still supplies layout
        // params and must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.alert_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new AlertDialogBinding(root);
    }
}
