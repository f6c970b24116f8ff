/*
 * Builds dialogs on a fixed layout with a header, a content panel and a button panel, and routes
 * title, icon, content and buttons into those views. Each button's clicks go through one internal
 * listener, which maps the clicked view back to a DialogInterface button constant. It then
 * forwards the click to the listener stored by setButton. The typeface and the title's visibility
 * are applied in show, so both must be set before showing.
 */
package ir.lorritor.dastoor.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.util.UiUtils;

/**
 * Base class for Dialogs that supports custom fonts.
 */
public abstract class AlertDialog extends Dialog implements DialogInterface {

    /**
     * Applied only in show, to the whole window's views; null leaves the layout's fonts.
     */
    private Typeface mTypeface;

    public AlertDialog(Context context) {
        super(context);
        init();
    }

    public AlertDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        // Goes to the superclass because this class's setContentView overloads only fill the
        // content panel, which does not exist until this layout is set; every lookup below needs
        // it.
        super.setContentView(R.layout.alert_dialog);
        // All three buttons share one listener; which one was clicked is worked out from the view
        // id.
        getButton(BUTTON_POSITIVE).setOnClickListener(mInternalClickListener);
        getButton(BUTTON_NEUTRAL).setOnClickListener(mInternalClickListener);
        getButton(BUTTON_NEGATIVE).setOnClickListener(mInternalClickListener);
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    /**
     * Changes the typeface used by this Dialog and its children recursively.
     * <p>This method must be called before invoking {@link #show()}</p>
     */
    public void setTypeface(Typeface typeface) {
        this.mTypeface = typeface;
    }

    @Override
    public void setTitle(CharSequence sequence) {
        // The title view lives in the custom header, not the platform title bar; show hides the
        // header while this text is empty.
        getTitleView().setText(sequence);
    }

    @Override
    public void setTitle(int titleId) {
        getTitleView().setText(titleId);
    }

    private TextView getTitleView() {
        return (TextView) findViewById(R.id.title);
    }

    private ImageView getIconView() {
        return (ImageView) findViewById(R.id.icon);
    }

    private View getHeader() {
        return findViewById(R.id.top_panel);
    }

    public Button getButton(int whichButton) {
        switch (whichButton) {
            case BUTTON_NEGATIVE:
                return (Button) findViewById(R.id.negative_btn);
            case BUTTON_POSITIVE:
                return (Button) findViewById(R.id.positive_btn);
            case BUTTON_NEUTRAL:
                return (Button) findViewById(R.id.neutral_btn);
            default:
                return null;
        }
    }

    private DialogInterface.OnClickListener mNegativeListener, mNeutralListener, mPositiveListener;

    /**
     * Reverse of getButton: compares the id against each button's id and returns 0 when none
     * matches, which getButton maps to null.
     */
    private int getButtonById(int id) {
        if (id == getButton(BUTTON_POSITIVE).getId()) {
            return BUTTON_POSITIVE;
        } else if (id == getButton(BUTTON_NEUTRAL).getId()) {
            return BUTTON_NEUTRAL;
        } else if (id == getButton(BUTTON_NEGATIVE).getId()) {
            return BUTTON_NEGATIVE;
        }else
            return 0;
    }

    private DialogInterface.OnClickListener getClickListener(int id){
        switch (id){
            case BUTTON_NEGATIVE:
                return mNegativeListener;
            case BUTTON_POSITIVE:
                return mPositiveListener;
            case BUTTON_NEUTRAL:
                return mNeutralListener;
            default:
                return null;
        }
    }

    /**
     * Clicks from views that match no button are dropped, as are clicks on buttons whose listener
     * is still null; the listener receives this dialog and the button constant.
     */
    private View.OnClickListener mInternalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int whichButton = getButtonById(view.getId());
            Button button = getButton(whichButton);
            if (button == null)
                return;
            DialogInterface.OnClickListener onClickListener = getClickListener(whichButton);
            if (onClickListener != null)
                onClickListener.onClick(AlertDialog.this, whichButton);
        }
    };

    /**
     * Shows a button of this Dialog with specified text and OnClickListener.
     *
     * @param whichButton
     * One of {@link DialogInterface#BUTTON_POSITIVE} or
     * {@link DialogInterface#BUTTON_NEUTRAL} or {@link DialogInterface#BUTTON_NEGATIVE}
     * @param text
     * Text to show in the Button
     * @param onClickListener
     * Listener to invoke if the Button pressed
     * @return
     * The Button, or null if whichButton is not one of the above
     */
    public Button setButton(int whichButton, CharSequence text,
                            DialogInterface.OnClickListener onClickListener) {
        Button button = getButton(whichButton);
        if (button != null) {
            (findViewById(R.id.button_panel)).setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            // A null listener is stored as given, which leaves the button visible but makes its
            // clicks do nothing.
            switch (whichButton) {
                case BUTTON_NEGATIVE:
                    mNegativeListener = onClickListener;
                    break;
                case BUTTON_POSITIVE:
                    mPositiveListener = onClickListener;
                    break;
                case BUTTON_NEUTRAL:
                    mNeutralListener = onClickListener;
                default:
                    break;
            }

        }
        return button;
    }

    public void setIcon(Drawable drawable) {
        getIconView().setImageDrawable(drawable);
    }

    public void setIcon(int resId) {
        getIconView().setImageResource(resId);
    }

    /*
     * *******************************************************************
     * Methods for accessing content-panel and setting its content.
    * *****************************************************************
    */
    public ViewGroup getContentView() {
        return (ViewGroup) findViewById(R.id.content_panel);
    }

    @Override
    public final void setContentView(int layoutResId) {
        // Each overload clears the content panel first, so new content replaces earlier content
        // instead of stacking.
        final LinearLayout contentPanel = (LinearLayout) findViewById(R.id.content_panel);
        contentPanel.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(layoutResId, contentPanel, true);
    }

    @Override
    public final void setContentView(View view) {
        final LinearLayout contentPanel = (LinearLayout) findViewById(R.id.content_panel);
        contentPanel.removeAllViews();
        contentPanel.addView(view);
    }


    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        final LinearLayout contentPanel = (LinearLayout) findViewById(R.id.content_panel);
        contentPanel.removeAllViews();
        contentPanel.addView(view, params);
    }

    @Override
    public void show() {
        // Returning early keeps a second call from reapplying the typeface or calling onShow again
        // while the dialog is up.
        if (isShowing())
            return;
        // Hide the title if it has not been set.
        getHeader().setVisibility(getTitleView().getText().length() > 0 ? View.VISIBLE : View.GONE);
        // Applied recursively from the decor view, so views added before show get the typeface;
        // views added after it do not.
        if (mTypeface != null)
            UiUtils.setTypefaceRecursively(getWindow().getDecorView(), mTypeface);

        // Runs before super.show, so subclasses can still change views before the dialog appears.
        onShow();
        super.show();
    }

    /**
     * Triggered when this Dialog is about to be displayed.
     */
    public void onShow() {

    }

}
