/*
 * Screen that shows the password authentication layout; it adds nothing to the base activity
 * beyond setting that content view.
 */
package com.obvara.android.obvara.authentication.ui;

import android.os.Bundle;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.MitoActionBarActivity;

public class PasswordAuthenticationActivity  extends MitoActionBarActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.password_authentication_activity);
	}

}
