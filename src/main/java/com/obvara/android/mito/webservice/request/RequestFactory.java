package com.obvara.android.mito.webservice.request;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

/**
 * Factory of requests. Create Bundles for all the requests in the webservice
 */
public class RequestFactory {

  /**
   * Creates a Bundle for a webservice request.
   * 
   * @param clazz
   *          The Request class
   * @param params
   *          The parameters with which the request will be called
   * @return The created Bundle, null if an error happened
   */
  public Bundle createAPI(Class<? extends Request> clazz, Bundle params) {
    // This stays null when any step below fails, so callers must check for null before sending.
    Bundle result = null;
    try {
      // Create the object via reflection
      final Constructor<? extends Request> ct = clazz.getConstructor();
      final Request request = ct.newInstance();
      // And create the request base on the passed parameters
      result = request.createRequest(params);
    } catch (final InstantiationException e) {
      Log.e("OBVARA ANDROID ", "Instantiation exception", e);
      Crashlytics.logException(e);
    } catch (final IllegalAccessException e) {
      Log.e("OBVARA ANDROID ", "Illegal access exception", e);
      Crashlytics.logException(e);
    } catch (final InvocationTargetException e) {
      Log.e("OBVARA ANDROID ", "Invocation target exception", e);
      Crashlytics.logException(e);
    } catch (final NoSuchMethodException e) {
      Log.e("OBVARA ANDROID ", "No such method exception", e);
      Crashlytics.logException(e);
    } catch (final JSONException e) {
      Log.e("OBVARA ANDROID ", "There was an error creating request", e);
      Crashlytics.logException(e);
    }
    return result;
  }

}
