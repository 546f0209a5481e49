/*
 * Shows a back-press dialog that offers sharing, finishing or continuing. onViewCreated loads an
 * image chosen by the device language and wires three controls. Tapping the image calls onShare,
 * the finish text calls onFinish, and the continue text only dismisses; each control closes the
 * dialog afterwards. The listener is optional and is set through setOnClickListener. An atomic
 * flag set in show and cleared in onDismiss lets callers ask getIsShowing before showing another
 * copy.
 */
package best.hh.musicplayerapp.ad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import best.hh.musicplayerapp.R;

import com.bumptech.glide.Glide;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class BackDialogSharing extends DialogFragment {
    /**
     * Receives the share and finish choices. Continue has no callback.
     */
    public interface OnClickListener {
        void onShare();
        void onFinish();
    }

    private ImageView sharingImageView;
    private TextView finishView;

    public static BackDialogSharing newInstance() {
        BackDialogSharing fragment = new BackDialogSharing();
        // The arguments are an empty Bundle, and the fragment reads none of them.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_back_sharing, container);
    }

    private final AtomicBoolean isShowing = new AtomicBoolean(false);

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Raised before super.show so a check made right after show already sees the dialog as
        // showing, even though the transaction commits later.
        isShowing.set(true);
        super.show(manager, tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the flag when the fragment resumes without a call to show, such as after
        // recreation.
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
    public void onStart() {
        super.onStart();

        if (getContext() == null) {
            return;
        }
        // Outside touches do not close the dialog. The window is dimmed to 60 percent and given a
        // transparent background, so only the layout's own shape is drawn.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.6f;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharingImageView = view.findViewById(R.id.sharingImageView);
        // The default locale language "ja" picks bg_sharing_ja. Every other language falls back to
        // bg_sharing_ko. The choice is made each time the view is created, so a locale change
        // takes effect only when the view is rebuilt.
        if ("ja".equals(Locale.getDefault().getLanguage())) {
            Glide.with(view.getContext())
                    .load(R.drawable.bg_sharing_ja)
                    .into(sharingImageView);
        } else {
            Glide.with(view.getContext())
                    .load(R.drawable.bg_sharing_ko)
                    .into(sharingImageView);
        }
        sharingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share runs before dismiss. With no listener, the tap only closes the dialog.
                if (onClickListener != null) {
                    onClickListener.onShare();
                }
                dismiss();
            }
        });

        finishView = view.findViewById(R.id.tv_finish);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) onClickListener.onFinish();
                dismiss();
            }
        });
        TextView continueView = view.findViewById(R.id.tv_continue);
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue notifies no one and simply closes the dialog.
                dismiss();
            }
        });
    }

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
