/*
 * Shows a back-press dialog with an optional native ad, a finish button that reports to a listener
 * and a cancel button that only closes the dialog. Callers pass the ad through setNativeAd and the
 * listener through setClickListener before the view is built, then call show. onViewCreated binds
 * both to the layout. A flag tracks visibility from the call to show until onDismiss, so callers
 * can check getIsShowing before showing a second copy.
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

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.concurrent.atomic.AtomicBoolean;

public class BackAdmobDialogFragment extends DialogFragment {
    /**
     * Callback for the finish button, run just before the dialog dismisses itself.
     */
    public interface OnClickListener {
        void onClickFinish();
    }

    private TextView finishView;

    public static BackAdmobDialogFragment newInstance() {
        return new BackAdmobDialogFragment();
    }

    /**
     * True from show() until onDismiss, read through getIsShowing.
     */
    private final AtomicBoolean isShowing = new AtomicBoolean(false);

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Set before super.show because the fragment transaction commits later, so a check made
        // right after show already sees true.
        isShowing.set(true);
        super.show(manager, tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the flag again when the fragment resumes without a call to show, such as after the
        // system restores it.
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
        return inflater.inflate(R.layout.dialog_fragment_back_admob, container);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getContext() == null) {
            return;
        }
        // Touches outside the dialog do not dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Dims the screen behind the dialog to 60 percent. The transparent background below lets
        // the layout's own shape show instead of the default window frame.
        layoutParams.dimAmount = 0.6f;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    private NativeMediumView adView;
    private UnifiedNativeAd nativeAd = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adView = view.findViewById(R.id.nativeView);
        finishView = view.findViewById(R.id.tv_finish);
        emptyTextView = view.findViewById(R.id.emptyTextView);
        tvCancel = view.findViewById(R.id.tv_cancel);

        // The ad is read only here, so setNativeAd must be called before the view is created. With
        // no ad, the empty-state text is shown instead.
        if (nativeAd != null) {
            adView.setNativeAd(nativeAd);
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional. The callback runs first, and the dialog dismisses
                // either way.
                if (clickListener != null) clickListener.onClickFinish();
                dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without notifying the listener.
                dismiss();
            }
        });
    }

    private OnClickListener clickListener;

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private TextView emptyTextView;
    private TextView tvCancel;

    public void setNativeAd(UnifiedNativeAd ad) {
        this.nativeAd = ad;
    }
}
