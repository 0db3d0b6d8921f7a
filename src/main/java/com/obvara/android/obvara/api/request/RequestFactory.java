/*
 * Produces a request bundle from a Request subclass: it creates an instance through the public
 * no-argument constructor, then calls createRequest with the given arguments. Failures are logged
 * and reported to Crashlytics instead of being thrown.
 */
package com.obvara.android.obvara.api.request;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

public class RequestFactory {

    /**
     * Returns null when reflection fails or createRequest throws JSONException, so callers must
     * check for null. Unchecked exceptions, such as ArrayIndexOutOfBoundsException from too few
     * args, are not caught and propagate.
     */
    public Bundle createAPI(Class<? extends Request> api, String... args) {
        try {
            // getConstructor needs a public no-arg constructor; the request classes here declare
            // none, so they get the default public one.
            Request requestInterface = api.getConstructor().newInstance();
            return requestInterface.createRequest(args);
        } catch (InstantiationException e) {
            Log.e("OBVARA ANDROID ", "Instantiation exception", e);
            Crashlytics.getInstance().core.logException(e);
        } catch (IllegalAccessException e) {
            Log.e("OBVARA ANDROID ", "Illegal access exception", e);
            Crashlytics.getInstance().core.logException(e);
        } catch (InvocationTargetException e) {
            Log.e("OBVARA ANDROID ", "Invocation target exception", e);
            Crashlytics.getInstance().core.logException(e);
        } catch (NoSuchMethodException e) {
            Log.e("OBVARA ANDROID ", "No such method exception", e);
            Crashlytics.getInstance().core.logException(e);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "There was an error creating request", e);
            Crashlytics.getInstance().core.logException(e);
        }
        return null;
    }
}
