/*
 * Stand-in for ExoPlayer's DefaultDataSourceFactory (com.google.android.exoplayer:exoplayer, not served): a factory of data
 * sources with the given user agent.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
