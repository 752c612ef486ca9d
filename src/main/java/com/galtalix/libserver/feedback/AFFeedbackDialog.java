/*
 * Collects a feedback message and an optional e-mail, hands them to the AFServerLib singleton and
 * reports the send result with a toast. The constructor builds the view and records a show event.
 * The send button checks the input, sends it, registers this dialog as the result listener and
 * dismisses at once, so onFeedbackSent runs after the dialog is gone. The close event is recorded
 * in onStop, which runs on every dismissal, including after a send.
 */
package com.galtalix.libserver.feedback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.GATracker;
import com.galtalix.libserver.R;

public class AFFeedbackDialog extends Dialog
        implements View.OnClickListener, AFServerLib.ReceiveFeedbackResultListener
{
    private EditText messageEditText;
    private EditText mailEditText;

    public AFFeedbackDialog(Context context)
    {
        super(context);

        // Window features must be requested before setContentView. The zero-colour drawable makes
        // the window background transparent, so only the layout's own shape shows.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.af_feedback_dialog);
        setCancelable(true);

        findViewById(R.id.af_feedback_dialog_btn_close).setOnClickListener(this);
        findViewById(R.id.af_feedback_dialog_btn_send).setOnClickListener(this);

        this.messageEditText = (EditText)(findViewById(R.id.af_feedback_dialog_edit_message));
        this.mailEditText = (EditText)(findViewById(R.id.af_feedback_dialog_edit_email));

        AFServerLib.getInstance().trackEvent(GATracker.ACTION_FEEDBACK_DIALOG_SHOW);
    }

    public void onClick(View view)
    {
        if (view.getId() == R.id.af_feedback_dialog_btn_close)
        {
            // Close and send both end through this method, so the keyboard is hidden before the
            // window goes away.
            hideSoftKeyboardAndDismiss((EditText) findViewById(R.id.af_feedback_dialog_edit_message));
        }
        else if (view.getId() == R.id.af_feedback_dialog_btn_send)
        {
            sendMessage();
        }
    }

    public void hideSoftKeyboardAndDismiss(EditText inputText)
    {
        // Posting runs the work on the view's message queue after pending events. Focus is
        // requested, the keyboard is hidden with this field's window token, and the dialog is
        // dismissed last.
        inputText.post(new Runnable()
        {
            public void run()
            {
                inputText.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
                AFFeedbackDialog.this.dismiss();
            }
        });
    }

    private void sendMessage()
    {
        String message = this.messageEditText.getText().toString();
        String mail = this.mailEditText.getText().toString();

        // An empty message is ignored and the dialog stays open. A blank e-mail picks the
        // one-argument sendFeedback.
        if (message.length() != 0) {
            if (AFServerLib.getInstance() != null) {

                if (mail.length() != 0) {
                    AFServerLib.getInstance().sendFeedback(message, mail);
                }
                else
                {
                    AFServerLib.getInstance().sendFeedback(message);
                }
                AFServerLib.getInstance().trackEvent(GATracker.ACTION_FEEDBACK_DIALOG_CLICK_SEND);
                // The listener is set after the send call, and the dialog dismisses right after,
                // so the result toast uses the dialog's context once it is closed.
                AFServerLib.getInstance().setFeedbackResultListener(this);

                hideSoftKeyboardAndDismiss((EditText) findViewById(R.id.af_feedback_dialog_edit_message));
            }
        }
    }

    /**
     * Only OK and NetworkError show a toast; any other code just clears both fields.
     */
    public void onFeedbackSent(AFServerLib.ResultCode resultCode)
    {
        switch (resultCode)
        {
            case OK:
                Toast.makeText(this.getContext(), R.string.af_feedback_dialog_toast_succs, Toast.LENGTH_LONG).show();
                break;

            case NetworkError:
                Toast.makeText(this.getContext(), R.string.af_feedback_dialog_toast_warning, Toast.LENGTH_LONG).show();
                break;
        }

        this.messageEditText.setText("");
        this.mailEditText.setText("");
    }

    protected void onStop()
    {
        super.onStop();

        AFServerLib.getInstance().trackEvent(GATracker.ACTION_FEEDBACK_DIALOG_CLOSE);
    }
}
