/*
 * Vertical, centred LinearLayout that inflates an icon and a label into itself. It reads the label
 * from the layout's android:text and dims both children when disabled.
 */
package in.amazing.photo.editor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.amazing.photo.editor.R;

/**
 * Tool button of the editor bars: an icon above the label given as android:text in the layout.
 */
public class ToolView extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mLabel;

    public ToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Adds the layout's views as children of this view, which the two findViewById calls rely
        // on.
        inflate(context, R.layout.layout_tool_view, this);
        mIcon = (ImageView) findViewById(R.id.im_toolhumb);
        mLabel = (TextView) findViewById(R.id.tv_toolname);
        // Reads the standard android:text attribute from this view's layout attributes; the
        // TypedArray must be recycled afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mLabel.setText(a.getText(0));
        a.recycle();
    }

    public void setData(int drawableId) {
        mIcon.setImageResource(drawableId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled tool is drawn at half opacity.
        float alpha = enabled ? 1f : 0.5f;
        mIcon.setAlpha(alpha);
        mLabel.setAlpha(alpha);
    }

    @Override
    public boolean performClick() {
        // A disabled view returns false without running super.performClick, so its click listener
        // is not called.
        return isEnabled() && super.performClick();
    }
}
