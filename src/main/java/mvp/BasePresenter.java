/*
 * Presenters extend this with their view type. attachView or attachIfView sets the view that the
 * result callbacks read, and detachView clears it, so later answers meet the subclasses' null
 * checks and go nowhere. post and upload both merge the caller's fields with the common ones in
 * withCommonFields, build their body and hand it to send. send queues the call on one shared
 * OkHttp client and parses the JSON answer. deliver then runs the callback on the main looper, so
 * callbacks may touch views directly.
 */
package mvp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import core.AppConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import prefs.PrefUtils;

/**
 * Base of the presenters: holds the attached view and posts the backend calls. Every call is a
 * POST of form fields (uploads: multipart with the part "file") to AppConfig.baseUrl + path, with
 * deviceId, pkgName and, when logged in, userId. The answer {"code", "msg", "data"} comes back on
 * the main thread; an unreachable server gives code -1 with a message.
 */
public class BasePresenter<V> {

    /**
     * A single client for every presenter, so its connection pool and dispatcher threads are
     * shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Results are moved here because OkHttp runs its callbacks on its own worker threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Read by the subclass callbacks when the answer arrives; it is null after detachView, so they
     * check it first.
     */
    protected V view;

    public interface ResultCallback {
        /**
         * @param data "data" as JSON text (a string value as it is), null when absent
         * @param body the whole answer
         */
        void onResult(int code, String msg, String data, String body);
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /** Attaches the object when it is of this presenter's view type. */
    @SuppressWarnings("unchecked")
    public void attachIfView(Object candidate) {
        // Reads V from the direct subclass declaration: VipPresenter extends
        // BasePresenter<VipView> gives VipView, while a subclass of a subclass sees a plain Class
        // here and attaches nothing.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            // A type argument that is itself parameterized or is a type variable is not a Class,
            // so it never matches.
            if (arg instanceof Class && ((Class<?>) arg).isInstance(candidate)) {
                attachView((V) candidate);
            }
        }
    }

    public void post(Context context, String path, Map<String, String> fields, ResultCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        // The merged map already holds the common fields, so every request carries deviceId and
        // pkgName.
        for (Map.Entry<String, String> e : withCommonFields(context, fields).entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        send(path, form.build(), callback);
    }

    public void upload(Context context, String path, Map<String, String> fields, File file, ResultCallback callback) {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : withCommonFields(context, fields).entrySet()) {
            multipart.addFormDataPart(e.getKey(), e.getValue());
        }
        // The part takes the file's own name on disk, not any fileName field, and OkHttp reads the
        // file only when the request is written.
        multipart.addFormDataPart("file", file.getName(),
                RequestBody.create(file, MediaType.parse("application/octet-stream")));
        send(path, multipart.build(), callback);
    }

    private Map<String, String> withCommonFields(Context context, Map<String, String> fields) {
        // A fresh map, so the caller's map is never changed; entries with null values are dropped
        // instead of being sent.
        Map<String, String> all = new HashMap<>();
        if (fields != null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (e.getValue() != null) all.put(e.getKey(), e.getValue());
            }
        }
        // The common fields are put after the caller's, so a caller field named deviceId or
        // pkgName is overwritten, and userId is overwritten only when a non-empty one is stored.
        String deviceId = PrefUtils.getAndroidId(context);
        // A missing Android id is sent as an empty string, so the field is always present.
        all.put("deviceId", deviceId == null ? "" : deviceId);
        all.put("pkgName", AppConfig.packageName);
        String userId = PrefUtils.getUserId(context);
        // When no user id is stored, userId is left out entirely rather than sent empty.
        if (!TextUtils.isEmpty(userId)) all.put("userId", userId);
        return all;
    }

    private void send(String path, RequestBody body, ResultCallback callback) {
        // The URL is plain concatenation, so baseUrl must end where path begins, for example a
        // base ending in a slash followed by user/login.
        Request request = new Request.Builder().url(AppConfig.baseUrl + path).post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as no network or a timeout become code -1 with the
                // exception text; data and body are null.
                deliver(callback, -1, "网络异常: " + e.getMessage(), null, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A missing body becomes empty text, which parses to JSON null;
                    // getAsJsonObject then throws, and the catch handles it.
                    String text = response.body() == null ? "" : response.body().string();
                    JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                    JsonElement data = json.get("data");
                    // A string value is unwrapped, so "data":"abc" gives abc. An object or array
                    // is written back as JSON, so {"id":1} stays {"id":1}. Numbers and booleans
                    // become their text.
                    String dataText = data == null || data.isJsonNull() ? null
                            : data.isJsonPrimitive() ? data.getAsString() : data.toString();
                    // A missing or null msg becomes the empty string.
                    String msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "";
                    // A missing code makes json.get return null; the getAsInt call then throws, so
                    // the answer is reported from the catch.
                    deliver(callback, json.get("code").getAsInt(), msg, dataText, text);
                } catch (Exception e) {
                    // Unparsable text, a non-object answer or a missing code gives -1 with the
                    // HTTP status, for example 服务异常: 502. A non-2xx status with valid JSON is
                    // still delivered with its own code.
                    deliver(callback, -1, "服务异常: " + response.code(), null, null);
                } finally {
                    // Releases the connection whether or not parsing worked.
                    response.close();
                }
            }
        });
    }

    private void deliver(ResultCallback callback, int code, String msg, String data, String body) {
        // Every callback therefore runs on the main thread, whichever thread produced the result.
        MAIN.post(() -> callback.onResult(code, msg, data, body));
    }
}
