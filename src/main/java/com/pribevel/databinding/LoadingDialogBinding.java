// As view binding generates it for res/layout/loading_dialog.xml.
package com.pribevel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.pribevel.fourpicturesquiz.R;
import com.pribevel.views.LoadingMessageView;

/**
 * Binds the loading layout, whose root is itself the LoadingMessageView.
 */
public final class LoadingDialogBinding implements ViewBinding {
    @NonNull
    private final LoadingMessageView rootView;

    @NonNull
    public final LoadingMessageView loadingMessage;

    private LoadingDialogBinding(@NonNull View rootView) {
        this.rootView = (LoadingMessageView) rootView;
        // Both fields hold the same view, because the layout's only bound view is its root.
        this.loadingMessage = (LoadingMessageView) rootView;
    }

    @Override
    @NonNull
    public LoadingMessageView getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The same inflate-then-add order as the other bindings: the result is always the new
        // root, never parent, and attachToParent with a null parent throws.
        View root = inflater.inflate(R.layout.loading_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LoadingDialogBinding(root);
    }
}
