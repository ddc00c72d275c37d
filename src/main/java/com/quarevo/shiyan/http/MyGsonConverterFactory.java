package com.quarevo.shiyan.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson converter for the Retrofit service: request bodies go out as JSON, replies are read with
 * Gson. A String field whose JSON value is an array or object receives that value's JSON text,
 * so HttpResult<String> can carry lists that the callers parse themselves.
 */
public class MyGsonConverterFactory extends Converter.Factory {

    private final GsonConverterFactory delegate;

    private MyGsonConverterFactory(Gson gson) {
        delegate = GsonConverterFactory.create(gson);
    }

    public static MyGsonConverterFactory create() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(String.class, new LenientStringAdapter())
                .create();
        return new MyGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        return delegate.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    /**
     * Reads any JSON value into a String: arrays and objects as their JSON text, booleans and
     * numbers as their literal text. Writes plain strings.
     */
    private static class LenientStringAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case NULL:
                    in.nextNull();
                    return null;
                case BEGIN_ARRAY:
                case BEGIN_OBJECT:
                    return JsonParser.parseReader(in).toString();
                case BOOLEAN:
                    return Boolean.toString(in.nextBoolean());
                default:
                    return in.nextString();
            }
        }
    }
}
