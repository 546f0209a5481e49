/*
 * Shows a back-press dialog that asks the user to leave a review or to finish. Each of its two
 * text buttons reports to an optional listener and then dismisses the dialog. Visibility is kept
 * in an atomic flag that is set in show and onResume, cleared in onDismiss, and read through
 * getIsShowing.
 */
package best.hh.musicplayerapp.ad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import best.hh.musicplayerapp.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class BackFirstDialogFragment extends DialogFragment {
    /**
     * Callbacks for the review and close buttons, each run before dismiss.
     */
    public interface OnClickListener {
        void onClickReview();

        void onClickFinish();
    }

    private TextView reviewTextView;
    private TextView closeTextView;

    public static BackFirstDialogFragment newInstance() {
        return new BackFirstDialogFragment();
    }

    private final AtomicBoolean isShowing = new AtomicBoolean(false);

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Set ahead of super.show so getIsShowing reports true at once, before the fragment
        // transaction runs.
        isShowing.set(true);
        super.show(manager, tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the flag again when the fragment resumes without a call to show.
        isShowing.set(true);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing.set(false);
    }

    public boolean getIsShowing() {
        return isShowing.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_back_first, container);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without an attached context, the window styling is skipped.
        if (getContext() == null) {
            return;
        }

        // The dialog and window are null-checked here, so styling is skipped when either is
        // absent. Otherwise outside touches are ignored, the backdrop is dimmed to 60 percent and
        // the window background is made transparent.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.dimAmount = 0.6f;
                window.setAttributes(layoutParams);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reviewTextView = view.findViewById(R.id.reviewTextView);
        closeTextView = view.findViewById(R.id.closeTextView);

        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close maps to onClickFinish. The dialog dismisses whether or not a listener is
                // set.
                if (onClickListener != null) onClickListener.onClickFinish();
                dismiss();
            }
        });

        reviewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Review maps to onClickReview, and then the dialog closes as well.
                if (onClickListener != null) onClickListener.onClickReview();
                dismiss();
            }
        });
    }

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
