/*
 * Screen for entering an email address and an optional name for a new mail contact. Edits to
 * either field re-check the email against Android's email pattern and enable or disable the Add
 * button to match. A valid click sends both values back to the calling activity as extras and
 * finishes. A blank name is replaced by the email. Starting the screen focuses the email field and
 * asks for the soft keyboard.
 */
package com.obvara.android.mito.plugins.impl.mail.ui.newcontact;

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

import java.util.Locale;

import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.widgets.autocomplete.AccountsAutoCompleteAdapter;
import com.obvara.mito.R;

public class MailAddContactManually extends MitoActionBarActivity {

    public static final int CREATE_CONTACT = 200;
    /**
     * Result code passed to setResult; at 1 it equals Activity.RESULT_FIRST_USER rather than
     * RESULT_OK, so callers must compare against this constant.
     */
    public static final int CONTACT_CREATED = 1;
    /**
     * Extra keys under which addContact puts the lower-cased email and the display name.
     */
    public static final String EMAIL_FIELD = "email";
    public static final String NAME_FIELD = "name";
    private EditText emailEditText;
    private EditText nameEditText;
    private View loginButton;

    @Override
    public String getScreenName() {
        return "mail_new_contact";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_add_contact_manually);

        emailEditText = (EditText) findViewById(R.id.emailEditText);
        // The cast requires the layout's emailEditText view to be an AutoCompleteTextView,
        // otherwise onCreate throws ClassCastException.
        AutoCompleteTextView emailAutoComplete = (AutoCompleteTextView) emailEditText;
        AccountsAutoCompleteAdapter accountsAutoCompleteAdapter = new AccountsAutoCompleteAdapter(this);
        emailAutoComplete.setAdapter(accountsAutoCompleteAdapter);

        nameEditText = (EditText) findViewById(R.id.nameEditText);
        loginButton = findViewById(R.id.addButton);
        // Until the first edit the button keeps whatever enabled state the layout gives it,
        // because the watcher only runs after text changes.
        setAddButtonBehaviour(loginButton);
    }

    @Override
    protected void onStart() {
        super.onStart();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus goes to the field first because showSoftInput targets the view that currently has
        // focus.
        emailEditText.requestFocus();
        imm.showSoftInput(emailEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and the slide-out transition is applied after
        // that.
        MitoAnimationHelper.slideOut(this);
    }

    private void setAddButtonBehaviour(final View addButton) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                addButton.setEnabled(validateFields());
            }
        };
        // One watcher serves both fields, so a name edit also re-checks the email, though only the
        // email affects validity.
        emailEditText.addTextChangedListener(textWatcher);
        nameEditText.addTextChangedListener(textWatcher);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation repeats here since the button can be enabled before any edit has run
                // the watcher.
                if (validateFields()) {
                    addContact();
                }
                else {
                    Toast.makeText(MailAddContactManually.this, R.string.an_email_address_is_necessary, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private boolean validateFields() {
        boolean result = false;
        boolean emailValid = false;
        if (!TextUtils.isEmpty(emailEditText.getText())) {
            if (Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()) {
                emailValid = true;
            }
        }

        if (emailValid) {
            result = true;
        }
        return result;
    }

    private void addContact() {
        Intent data = new Intent();

        data.putExtra(EMAIL_FIELD, emailEditText.getText().toString().trim().toLowerCase(Locale.ROOT));
        if (nameEditText.getText().toString().trim().length() == 0)
        {
            // A blank or all-space name falls back to the trimmed email, which keeps its original
            // case.
            data.putExtra(NAME_FIELD, emailEditText.getText().toString().trim());
        }
        else
        {
            data.putExtra(NAME_FIELD, nameEditText.getText().toString().trim());
        }
        // The result is set before finish() so the caller receives it, and the fade runs after
        // finishing.
        setResult(CONTACT_CREATED, data);
        finish();
        MitoAnimationHelper.fade(this);
    }
}
