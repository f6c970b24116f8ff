/*
 * Shows one user annotation as a row: the related law text, set to ellipsize at its end, above the
 * annotation text, with edit and delete buttons. All three constructors inflate the same layout
 * and wire both buttons through init, and setData then stores the Annotate that both button
 * handlers act on. Deleting asks for confirmation first. It then removes the annotation through
 * the Service singleton and posts an AnnotationUpdat on the default EventBus so that subscribers
 * can react.
 */
package ir.lorritor.dastoor.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.app.DialogUtils;
import ir.lorritor.dastoor.app.LawContentFragment;
import ir.lorritor.dastoor.lawservice.Annotate;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.util.UiUtils;

/**
 * این کلاس برای نمایش حاشیه‌نوشتن‌های کاربران است.
 */

public class AnnotateView extends LinearLayout {
    /**
     * Carries no data; an instance is posted on the default EventBus after a deletion so
     * subscribers know the annotations changed.
     */
    public static class AnnotationUpdat {
    }

    /**
     * Set only by setData and read by both button handlers, so setData must run before either
     * button is tapped.
     */
    private Annotate annotate;

    public AnnotateView(Context context) {
        super(context);
        init(context);
    }

    public AnnotateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnnotateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout with this view as parent, so the children become its own and
     * findViewById here and in setData finds them.
     */
    private void init(final Context context) {
        inflate(context, R.layout.annotation_view_layout, this);
        TextView lawContentView = ((TextView) findViewById(R.id.law_content_view));
        lawContentView.setEllipsize(TextUtils.TruncateAt.END);
        UiUtils.setDefaultTypeface(lawContentView);
        UiUtils.setDefaultTypeface(findViewById(R.id.annotate_view));

        findViewById(R.id.annotation_edit_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new LawContentFragment.AnnotateDialog(getContext(), annotate.getLawContent()).show();
            }
        });

        findViewById(R.id.annotation_delete_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.createConfirmCancelDialog(context,
                        context.getString(R.string.confirm_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button deletes before posting the event, so
                                // subscribers are notified only after the delete call returns; the
                                // negative button only closes the dialog.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        Service.getInstance().deleteAnnotation(annotate);
                                        EventBus.getDefault().post(new AnnotationUpdat());
                                        dialog.dismiss();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }
                ).show();
            }
        });
    }

    /**
     * The law text shown comes from the caller, not from the annotate, which supplies only the
     * annotation text here.
     */
    public void setData(CharSequence lawContent, Annotate annotate) {
        this.annotate = annotate;
        TextView lawContentView = (TextView) findViewById(R.id.law_content_view);
        lawContentView.setText(lawContent);

        TextView annotateView = (TextView) findViewById(R.id.annotate_view);
        annotateView.setText(annotate.getAnnotate());
    }
}
