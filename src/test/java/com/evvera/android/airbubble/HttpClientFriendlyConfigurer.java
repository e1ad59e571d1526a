package com.evvera.android.airbubble;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plugin: android-all carries an old partial org.apache.http, so the sandbox leaves
 * that package to the class path, where httpclient 4.5.14 comes before android-all.
 */
public class HttpClientFriendlyConfigurer extends AndroidConfigurer {
    public HttpClientFriendlyConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
