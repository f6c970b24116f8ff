/*
 * Collects a feedback comment, with an optional title, mobile number and email, and posts it as
 * form fields to a comment web service through Ion. The send button's listener checks that the
 * comment text is non-empty before handing off to sendComment. sendComment builds the parameters
 * and shows a progress dialog, and its asynchronous callback either offers a retry or confirms
 * success and clears the comment. Mobile and email are loaded from the Configuration singleton in
 * onCreate and written back in onStop, so they carry over between visits while the title and text
 * do not.
 */
package ir.lorritor.dastoor.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.annotations.SerializedName;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.util.UiUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendCommentActivity extends DrawerActivity {

    private static final String CommentWebServiceURL = "https://comments.example/web_service/add_comments.php";
    private static final String CommentWebServiceUsername = "YOUR_USERNAME";
    private static final String CommentWebServicePassword = "YOUR_PASSWORD";

    /**
     * Assigned in onCreate; every other method reads these fields and so relies on onCreate having
     * run first.
     */
    private EditText mobile, email, commentTitle, commentText;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_comment:
                    // Only the comment body is required, and only by length, so whitespace-only
                    // text passes; an empty title is allowed.
                    if (commentText.getText().length() == 0) {
                        MessageDialog dialog = DialogUtils.createWarningDialog(SendCommentActivity.this,
                                getString(R.string.comment_text_cannot_be_empty));
                        dialog.show();
                    }
                    else {
                        sendComment();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.send_feedback);
        setContentView(R.layout.send_comment_activity);

        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.email);
        commentTitle = (EditText) findViewById(R.id.comment_title);
        commentText = (EditText) findViewById(R.id.comment_text);
        Button sendComment = (Button) findViewById(R.id.send_comment);

        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        // Applies the default typeface to every view beneath the main layout, including the inputs
        // found above.
        UiUtils.setTypefaceRecursively(mainLayout, UiUtils.getDefaultTypeface());

        sendComment.setOnClickListener(mOnClickListener);

        mobile.setText(Configuration.getInstance().getUserMobile());
        email.setText(Configuration.getInstance().getUserEmail());
    }

    @Override
    protected void onStop() {
        // Stores whatever the fields hold when the screen stops, so clearing a field also clears
        // the saved value.
        Configuration.getInstance().setUserMobile(mobile.getText().toString());
        Configuration.getInstance().setUserEmail(email.getText().toString());

        super.onStop();
    }

    /**
     * Clears only the comment fields, leaving mobile and email filled in for the next comment.
     */
    private void reset() {
        commentTitle.setText("");
        commentText.setText("");
    }

    private void sendComment() {
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(SendCommentActivity.this,
                getString(R.string.sending_comment_title), null);
        progressDialog.show();

        // Each key maps to a one-element list because Ion's setBodyParameters takes multi-valued
        // form fields.
        Map<String, List<String>> bodyParameters = new HashMap<String, List<String>>();
        bodyParameters.put("username", Collections.singletonList(CommentWebServiceUsername));
        bodyParameters.put("password", Collections.singletonList(CommentWebServicePassword));
        bodyParameters.put("android_version", Collections.singletonList(String.valueOf(Configuration.getInstance().getAndroidVersion())));
        bodyParameters.put("app_version", Collections.singletonList(String.valueOf(Configuration.getInstance().getAppVersion())));

        // Optional fields are left out of the body entirely when empty, rather than being sent as
        // empty strings.
        if (commentTitle.getText().length() > 0) {
            bodyParameters.put("title", Collections.singletonList(commentTitle.getText().toString()));
        }
        bodyParameters.put("content", Collections.singletonList(commentText.getText().toString()));

        if (mobile.getText().length() > 0) {
            bodyParameters.put("mobile", Collections.singletonList(mobile.getText().toString()));
        }

        if (email.getText().length() > 0) {
            bodyParameters.put("email", Collections.singletonList(email.getText().toString()));
        }

        Ion.with(this)
                .load("POST", CommentWebServiceURL)
                .setBodyParameters(bodyParameters)
                .as(SendCommentResult.class)
                .setCallback(new FutureCallback<SendCommentResult>() {
                    @Override
                    public void onCompleted(Exception e, SendCommentResult result) {
                        progressDialog.dismiss();
                        // A null result covers a network error or an unparsable reply, and a
                        // parsed reply whose status is false fails too; in both cases the server's
                        // message is not shown.
                        if (result == null || !result.isSuccessful()) {
                            MessageDialog dialog = DialogUtils.createConfirmCancelDialog(SendCommentActivity.this,
                                    getString(R.string.sending_comment_failed), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                // A retry re-reads the current field contents,
                                                // builds fresh parameters and shows a new progress
                                                // dialog.
                                                sendComment();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                            dialog.show();
                        }
                        else {
                            MessageDialog dialog = DialogUtils.createNotifyDialog(SendCommentActivity.this,
                                    getString(R.string.comment_sent_successfully));
                            dialog.show();
                            // Clears the title and text only after the server has reported
                            // success.
                            reset();
                        }
                    }
                });
    }

    /**
     * Gson target for the service's JSON reply; a reply without a "status" field leaves status
     * false and is treated as a failure.
     */
    class SendCommentResult {

        public final static String PROPERTY_RESULT_STATUS = "status";
        public final static String PROPERTY_MESSAGE = "message";

        @SerializedName(PROPERTY_RESULT_STATUS)
        private boolean status;
        @SerializedName(PROPERTY_MESSAGE)
        private String message;

        public boolean isSuccessful() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }
}
