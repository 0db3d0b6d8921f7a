package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

/**
 * Takes only a song id, percent-encoded and appended to the end of the song endpoint string. No
 * token header is sent.
 */
public class GetGroovesharkRealURLRequest extends Request {
    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        String songId = params[0];

        String url = UriBuilder.getGetGroovesharkSongEndpoint() + Uri.encode(songId);
        Uri uri = Uri.parse(url);

        Bundle args = new Bundle();
        args.putParcelable("com.obvara.android.arg.uri", uri);
        args.putString("HTTP_VERB", HttpHelper.Verbs.GET.name());
        return args;
    }
}
