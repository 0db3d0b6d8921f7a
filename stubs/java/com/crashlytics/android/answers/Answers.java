// Stand-in for Crashlytics' com.crashlytics.android.answers.Answers (unserved): the app only registers it.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/**
 * Event analytics kit; the app sends it no events.
 */
public class Answers extends Kit {
}
