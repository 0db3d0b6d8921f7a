/*
 * Collects one email address and an optional name from a form and hands them back to the calling
 * screen. The add button is enabled or disabled on every text change in either field, depending on
 * whether the email matches the platform email pattern. A click re-validates before returning the
 * values. The result uses the CONTACT_CREATED code, with the email normalized and the name falling
 * back to the email when left blank.
 */
package com.obvara.android.obvara.plugins.impl.mail.ui.newcontact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.widgets.autocomplete.AccountsAutoCompleteAdapter;

import java.util.Locale;

public class MailAddContactManually extends MitoActionBarActivity{

	public static final String NAME_FIELD = "name";
	public static final String EMAIL_FIELD = "email";
	private EditText nameEditText;
	private EditText emailEditText;
    private View loginButton;
	public static final int CREATE_CONTACT = 200;
	/**
	 * Passed to setResult in place of RESULT_OK; callers must compare against this value, which
	 * equals RESULT_FIRST_USER.
	 */
	public static final int CONTACT_CREATED = 1;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_add_contact_manually);
		emailEditText= (EditText) findViewById(R.id.emailEditText);
		AccountsAutoCompleteAdapter autoCompleteAdapter = new AccountsAutoCompleteAdapter(this);
		((AutoCompleteTextView)emailEditText).setAdapter(autoCompleteAdapter);
		nameEditText = (EditText) findViewById(R.id.nameEditText);
		loginButton = findViewById(R.id.addButton);
        setAddButtonBehaviour(loginButton);
	}

	@Override
	protected void onStart() {
		super.onStart();
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		emailEditText.requestFocus();
		// Asks for the keyboard on each start, so returning to the screen puts the cursor back in
		// the email field.
		imm.showSoftInput(emailEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MitoAnimationHelper.slideOut(this);
	}

	private void setAddButtonBehaviour(final View add) {
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // The same watcher serves both fields, but only the email content decides the
                // button state.
                add.setEnabled(validateFields());
            }
        };

        emailEditText.addTextChangedListener(textWatcher);
        nameEditText.addTextChangedListener(textWatcher);
        add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks again at click time and shows a toast instead of returning when the email
				// is invalid.
				if (validateFields()) {
					addContact();
				} else {
					Toast.makeText(MailAddContactManually.this, R.string.an_email_address_is_necessary, Toast.LENGTH_LONG).show();
				}
			}
		});
    }

    private boolean validateFields() {

        boolean ret = true;
        ret = ret && !TextUtils.isEmpty(emailEditText.getText());
        ret = ret && Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches();

        return ret;
    }

	private void addContact() {
			Intent intent = new Intent();
			intent.putExtra(EMAIL_FIELD, emailEditText.getText().toString().trim().toLowerCase(Locale.ROOT));
			if(nameEditText.getText().toString().trim().length() ==0){
				intent.putExtra(NAME_FIELD, emailEditText.getText().toString().trim());
			}else {
				intent.putExtra(NAME_FIELD,nameEditText.getText().toString().trim());
			}
			
			setResult(CONTACT_CREATED, intent);
			finish();
			// The fade transition is applied right after finishing so the exit animates.
			MitoAnimationHelper.fade(this);
	}

    @Override
    public String getScreenName() {
        return "mail_new_contact";
    }
}
