package ir.lorritor.dastoor.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.util.UiUtils;

/**
 * A drawer row made of an icon, a counter and a title, built in code and placed with
 * RelativeLayout rules. The constructor reads the DrawerItemView styleable, with drawerItemStyle
 * as the default style, to set text, colors, sizes, the icon and visibilities. It then applies a
 * layout direction, defaulting to RTL, which decides which side the icon and counter sit on. All
 * three children duplicate the parent's state, so their color state lists follow the row's pressed
 * or selected state.
 */
public class DrawerItemView extends RelativeLayout {

    private TextView titleView;
    private ImageView iconView;
    private TextView countView;

    private int mLayoutDirection;
    private int iconPadding;

    public DrawerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.drawerItemStyle);
    }

    public DrawerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Children must exist before attributes are read, because setTitle and the color setters
        // write into them.
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
        createView();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawerItemView, defStyleAttr, 0);

        setTitle(a.getString(R.styleable.DrawerItemView_itemTitle));
        ColorStateList titleTextColors = a.getColorStateList(R.styleable.DrawerItemView_itemTitleTextColor);
        if (titleTextColors == null)
            titleTextColors = ColorStateList.valueOf(Color.BLACK);
        titleView.setTextColor(titleTextColors);
        // The title keeps the TextView's default size unless the attribute is present.
        if (a.hasValue(R.styleable.DrawerItemView_itemTitleTextSize))
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.DrawerItemView_itemTitleTextSize, 15));
        Drawable icon = a.getDrawable(R.styleable.DrawerItemView_itemIcon);
        if (icon != null) setIcon(icon);
        // Read before setLayoutDirection because applyLayoutDirection uses it as the margin
        // between icon and title.
        iconPadding = a.getDimensionPixelSize(R.styleable.DrawerItemView_iconPadding, 0);
        int iconVisibility = icon != null ? VISIBLE : GONE;
        // The iconVisibility attribute wins. Without it, the icon is shown only when an icon
        // drawable was given.
        iconView.setVisibility(a.getInt(R.styleable.DrawerItemView_iconVisibility, iconVisibility));

        Drawable counterBackground = a.getDrawable(R.styleable.DrawerItemView_counterBackground);
        if (counterBackground != null) countView.setBackgroundDrawable(counterBackground);
        setCount(a.getInt(R.styleable.DrawerItemView_count, 0));
        // The counter is shown by default only when a count attribute exists, even though the
        // count text is always set, for example to "0".
        int counterVisibility = a.hasValue(R.styleable.DrawerItemView_count) ? VISIBLE : GONE;
        countView.setVisibility(a.getInt(R.styleable.DrawerItemView_counterVisibility, counterVisibility));
        ColorStateList counterTextColors = a.getColorStateList(R.styleable.DrawerItemView_counterTextColor);
        if (counterTextColors == null)
            counterTextColors = titleTextColors != null ? titleTextColors : ColorStateList.valueOf(Color.BLACK);
        countView.setTextColor(counterTextColors);
        // 15 is the fallback size in pixels, since the unit is COMPLEX_UNIT_PX.
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.DrawerItemView_counterTextSize, 15));
        setLayoutDirection(a.getInt(R.styleable.DrawerItemView_itemLayoutDirection, LAYOUT_DIRECTION_RTL));
        UiUtils.setTypeface(titleView, UiUtils.FontType.DRAWER_ITEM);
        a.recycle();
    }

    private void createView() {
        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setAdjustViewBounds(true);
        // Fixed ids let the title's RIGHT_OF and LEFT_OF rules refer to the icon and the counter;
        // the title needs none.
        iconView.setId(1);
        iconView.setDuplicateParentStateEnabled(true);
        addView(iconView);

        countView = new TextView(getContext());
        countView.setGravity(Gravity.CENTER_VERTICAL);
        countView.setId(2);
        countView.setDuplicateParentStateEnabled(true);
        addView(countView);

        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setDuplicateParentStateEnabled(true);
        addView(titleView);
    }

    @Override
    public void setLayoutDirection(int layoutDirection) {
        mLayoutDirection = layoutDirection;
        applyLayoutDirection();
    }

    private void applyLayoutDirection() {
        RelativeLayout.LayoutParams layoutParams;
        // RTL puts the icon on the left with iconPadding on its right and the counter on the
        // right, and left-aligns the title between them. Any other value mirrors this: the icon
        // goes right, the counter goes left, and the title is right-aligned.
        if (mLayoutDirection == LAYOUT_DIRECTION_RTL) {

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, iconPadding, 0);
            iconView.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            layoutParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            countView.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RIGHT_OF, iconView.getId());
            layoutParams.addRule(LEFT_OF, countView.getId());
            layoutParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            titleView.setLayoutParams(layoutParams);
            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        } else {

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            layoutParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.setMargins(iconPadding, 0, 0, 0);
            iconView.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            countView.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RIGHT_OF, countView.getId());
            layoutParams.addRule(LEFT_OF, iconView.getId());
            layoutParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            titleView.setLayoutParams(layoutParams);
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        // New layout params need a fresh layout and redraw to take effect on a row that is already
        // showing.
        requestLayout();
        invalidate();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public TextView getCountView() {
        return countView;
    }

    /**
     * Shows the number as plain decimal text, for example 12 becomes "12".
     */
    public void setCount(int count) {
        countView.setText(String.valueOf(count));
    }
}
