/*
 * Registers a Glide loader for String models that start with "http", placed ahead of the default
 * loaders. It turns each address into a GlideUrl request carrying the headers last set through
 * setHeaders. The header map is static and volatile, so a renewal made on any thread reaches later
 * loads; requests already built keep the headers they read.
 */
package com.views;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.util.Map;

/**
 * Glide module (named in the manifest) that sends the token headers with every image request
 * by address.
 */
public class MGlideModule implements GlideModule {
    /**
     * Null means that requests go out without extra headers.
     */
    public static volatile Map<String, String> headers;

    public static void setHeaders(Map<String, String> tokens) {
        headers = tokens;
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend puts this factory before Glide's own String loaders, so http addresses reach it
        // first. Other strings fall through to the default loaders, because handles refuses them.
        registry.prepend(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                // The GlideUrl-to-InputStream loader from the registry does the fetching; this
                // loader only supplies the address and the headers.
                return new HeaderUrlLoader(factory.build(GlideUrl.class, InputStream.class));
            }

            @Override
            public void teardown() {
            }
        });
    }

    /** Loads an address with the token headers. */
    public static class HeaderUrlLoader extends BaseGlideUrlLoader<String> {
        public HeaderUrlLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
            super(urlLoader);
        }

        @Override
        public boolean handles(@NonNull String model) {
            // Both http and https addresses start with "http"; file paths and resource strings are
            // left to the other loaders.
            return model.startsWith("http");
        }

        @Override
        protected String getUrl(String model, int width, int height, Options options) {
            return model;
        }

        @Override
        protected Headers getHeaders(String model, int width, int height, Options options) {
            LazyHeaders.Builder builder = new LazyHeaders.Builder();
            // The map is read once into a local, so a concurrent setHeaders cannot swap it in the
            // middle of the loop.
            Map<String, String> tokens = headers;
            if (tokens != null) {
                for (Map.Entry<String, String> header : tokens.entrySet()) {
                    // Each entry becomes a fixed header value; for example, {"X-User-Id":"10001"}
                    // makes the request carry X-User-Id: 10001.
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
            return builder.build();
        }
    }
}
