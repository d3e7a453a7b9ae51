/*
 * Connects fastjson to Retrofit in both directions. Each request body is serialized to a JSON
 * string and sent as UTF-8 application/json. Each response body is read in full and parsed into
 * the declared return type. Both directions log the JSON text, and the factory returns a new inner
 * converter on every lookup.
 */
package tv.fun.appupgrade.core;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class EncryptJsonConverterFactory extends Converter.Factory {
    private static final MediaType JSON_MEDIA_TYPE;

    static {
        JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    }

    private EncryptJsonConverterFactory() {
    }

    public static EncryptJsonConverterFactory create() {
        return new EncryptJsonConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // This converter is returned for every type Retrofit asks about, so every body parameter
        // goes through fastjson.
        return new RequestBodyConverter<>();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The declared type is captured so that parseResponse can tell fastjson which type to
        // build.
        return new ResponseBodyConverter<>(type);
    }

    final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        RequestBodyConverter() {
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            return toRequestBody(value);
        }

        public RequestBody toRequestBody(T value) throws IOException {
            String jsonStr = JSON.toJSONString(value);
            Log.d("EncryptJsonConverter", "Request params:" + jsonStr);
            return RequestBody.create(JSON_MEDIA_TYPE, jsonStr);
        }
    }

    final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private Type responseType;

        ResponseBodyConverter(Type type) {
            responseType = type;
        }

        @Override
        public T convert(ResponseBody body) throws IOException {
            // This cast is unchecked: the runtime object is whatever fastjson built for
            // responseType.
            return (T) parseResponse(body);
        }

        public T parseResponse(ResponseBody value) throws IOException {
            try {
                // string() reads the whole body into memory. The finally block closes the body on
                // every path, including the empty-body return and parse exceptions.
                String jsonStr = value.string();
                Log.d("EncryptJsonConverter", "response json:" + jsonStr);
                // An empty body yields null instead of a parse error.
                if (TextUtils.isEmpty(jsonStr))
                    return null;
                // The empty Feature array adds no parser features beyond fastjson's defaults.
                return JSON.parseObject(jsonStr, responseType, new Feature[0]);
            } finally {
                value.close();
            }
        }
    }
}
