/*
 * Sends a subject and a message to one company through CompanyMessages. The company arrives as
 * JSON in the "company" argument and is parsed in onCreate. setupViews finds the fields, and
 * setupData, which needs those views, wires the send button. The button is disabled while the
 * request runs, and the host activity is finished once the message is sent.
 */
package io.aida.plato.activities.marketplace;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.Business;
import io.aida.plato.model.CompanyMessage;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.CompanyMessages;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;

// A new enquiry (subject and message) to a company
public class NewCompanyMessageFragment extends StarterFragment {

    private Business company;
    private EditText subjectEdit;
    private EditText messageEdit;
    private Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a "company" JSON string; the parsed Business is kept for the
        // life of the fragment and passed with each send.
        company = new Business(JsonParser.parse(getArguments().getString("company")));
    }

    @Override
    public void setupViews() {
        subjectEdit = (EditText) getView().findViewById(R.id.subject);
        messageEdit = (EditText) getView().findViewById(R.id.message);
        sendButton = (Button) getView().findViewById(R.id.send);
    }

    @Override
    public void setupData() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input of only spaces counts as empty and fails the
                // check below.
                String subject = subjectEdit.getText().toString().trim();
                String message = messageEdit.getText().toString().trim();
                if (StringUtils.isEmpty(subject) || StringUtils.isEmpty(message)) {
                    Toasts.showToast(getActivity(), strings.getString("comment.message.validation"));
                    return;
                }
                User user = tracker.getCurrentUser();
                // Without a current user the click does nothing at all: no toast, no request.
                if (user == null) {
                    return;
                }
                // The button stays disabled until the callback runs, so a double tap cannot send
                // the same message twice.
                sendButton.setEnabled(false);
                new CompanyMessages(getActivity(), level).send(user, company, subject, message, new ResultCallback<CompanyMessage>() {
                    @Override
                    public void onResult(boolean success, CompanyMessage result) {
                        // The callback can arrive after the fragment is detached; it then returns
                        // before touching the button or the activity.
                        if (!isAttached()) {
                            return;
                        }
                        sendButton.setEnabled(true);
                        if (success) {
                            Toasts.showAltToast(getActivity(), strings.getString("comment.message.success"));
                            // On success the whole host screen closes; on failure the typed text
                            // is kept and the button is enabled again, so the user can retry.
                            getActivity().finish();
                        } else {
                            Toasts.showToast(getActivity(), strings.getString("comment.message.error"));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void bindContent() {
        hideProgress();
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        palette.applyBorderedSurfaces(Arrays.<TextView>asList(subjectEdit, messageEdit));
        palette.applySecondaryButtons(Arrays.asList(sendButton));
        subjectEdit.setHint(strings.getString("marketplace.company_message.labels.subject"));
        messageEdit.setHint(strings.getString("marketplace.company_message.labels.message"));
        sendButton.setText(strings.getString("marketplace.company.actions.send_message"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_company_message;
    }
}
