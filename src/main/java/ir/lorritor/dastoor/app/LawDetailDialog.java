/*
 * Builds a dialog listing a law's title, approval authority, approval date, category and topics,
 * with a positive button that dismisses it. The constructors set up the views, and setLaw must be
 * called afterwards to fill them; it returns the dialog so show can be chained.
 */
package ir.lorritor.dastoor.app;

import android.content.Context;
import android.content.DialogInterface;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.model.Law;
import ir.lorritor.dastoor.lawservice.model.Topic;
import ir.lorritor.dastoor.util.UiUtils;
import ir.lorritor.dastoor.widget.PropertyView;

import java.util.List;

import org.gardavan.util.TextUtils;

public class LawDetailDialog extends AlertDialog {
    private PropertyView mTitleView;
    private PropertyView mCategoryView;
    private PropertyView mTopicView;
    private PropertyView mApprovalAuthorityView;
    private PropertyView mApprovalDateView;

    public LawDetailDialog(Context context) {
        super(context);
        createContentView();
    }

    public LawDetailDialog(Context context, int style) {
        super(context, style);
        createContentView();
    }

    /**
     * Both constructors call this, so the PropertyView fields are bound before setLaw can run.
     */
    private void createContentView() {
        // Set the dialog title
        setTitle(R.string.about_law);

        // Set menu view layout
        setContentView(R.layout.law_detail);

        mTitleView = (PropertyView)findViewById(R.id.law_title_view);
        mApprovalAuthorityView = (PropertyView)findViewById(R.id.approval_authority_view);
        mApprovalDateView = (PropertyView)findViewById(R.id.approval_date_view);
        mCategoryView = (PropertyView)findViewById(R.id.category_view);
        mTopicView = (PropertyView)findViewById(R.id.topic_view);

        // Set fonts
        setTypeface(UiUtils.getDefaultTypeface());

        // Ok button
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().
                getString(R.string.ok), DialogUtils.dismissListener);
    }

    /**
     * The law, its approval authority and its category must be non-null, since each is
     * dereferenced. Title and date go through reshapeToPersianDigit with BIDI_RTL.
     */
    public LawDetailDialog setLaw(Law law) {
        mTitleView.setValue(TextUtils.reshapeToPersianDigit(law.getTitle(), TextUtils.BIDI_RTL));
        mApprovalAuthorityView.setValue(law.getApprovalAuthority().getName());
        mApprovalDateView.setValue(TextUtils.reshapeToPersianDigit(law.getApprovalDate(), TextUtils.BIDI_RTL));
        mCategoryView.setValue(law.getCategory().getTitle());
        // Each topic title is followed by an Arabic comma and a space, and the last such pair is
        // cut off. Example: topics A and B build "A، B، ", and deleting the last two characters
        // leaves "A، B". A null or empty list gives an empty string.
        StringBuilder topics = new StringBuilder();
        List<Topic> topicList = law.getTopic();
        if (topicList != null) {
            for (Topic topic : topicList) {
                topics.append(topic.getTitle());
                topics.append('\u060C');
                topics.append(' ');
            }
        }
        if (topics.length() > 0) {
            topics.delete(topics.length() - 2, topics.length());
        }
        mTopicView.setValue(topics.toString());
        return this;
    }
}
