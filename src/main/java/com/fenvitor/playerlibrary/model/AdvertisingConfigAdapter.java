/*
 * Gson factory that gives AdvertisingConfig and its subclasses a polymorphic adapter. Writing adds
 * the runtime class's simple name under "type", and reading resolves that name in the model
 * package. Both directions delegate the field mapping to the adapter Gson would use without this
 * factory.
 */
package com.fenvitor.playerlibrary.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads and writes ad configs by the simple class name in their "type" field. A missing or
 * unknown type reads as the declared class.
 */
public class AdvertisingConfigAdapter implements TypeAdapterFactory {

    private static final String TYPE = "type";

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> token) {
        final Class<? super T> declared = token.getRawType();
        // Returning null lets Gson try its other factories for every unrelated type.
        if (!AdvertisingConfig.class.isAssignableFrom(declared)) {
            return null;
        }
        final TypeAdapterFactory factory = this;
        final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // getDelegateAdapter skips this factory, which avoids recursion, and uses the
                // runtime class so that subclass fields are written.
                TypeAdapter<T> delegate = (TypeAdapter<T>) gson.getDelegateAdapter(factory,
                        TypeToken.get(value.getClass()));
                JsonElement tree = delegate.toJsonTree(value);
                // Added after serialization, so it overwrites any field of the same name.
                tree.getAsJsonObject().addProperty(TYPE, value.getClass().getSimpleName());
                elements.write(out, tree);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement tree = elements.read(in);
                if (tree == null || tree.isJsonNull()) {
                    return null;
                }
                Class<?> type = declared;
                // A non-object element, such as an array, throws IllegalStateException here.
                JsonObject object = tree.getAsJsonObject();
                // Example: with declared type TriggeredAdConfig, "DFPVastConfig" reads as that
                // subclass, while "DFPBannerConfig" is not assignable and reads as plain
                // TriggeredAdConfig.
                if (object.has(TYPE) && object.get(TYPE).isJsonPrimitive()) {
                    try {
                        Class<?> named = Class.forName(AdvertisingConfig.class.getPackage().getName()
                                + "." + object.get(TYPE).getAsString());
                        if (declared.isAssignableFrom(named)) {
                            type = named;
                        }
                    } catch (ClassNotFoundException e) {
                        // unknown type: read as the declared class
                    }
                }
                return (T) gson.getDelegateAdapter(factory, TypeToken.get(type)).fromJsonTree(tree);
            }
        };
    }
}
