/*
 * Turns a RequestOptions into a NoHttp request and routes its lifecycle to an AbstractResponse.
 * load first finds the answer type from the response's generic superclass, then adds the stored
 * session to the URL, fills either a body or query parameters, and applies cache and timeout. It
 * then may show a loading dialog before queuing the request. DIALOGS is static state shared by
 * every request on the same Activity, so whichever request finishes first with isCloseDialog true
 * closes the dialog for all of them.
 */
package com.quaveren.ata.http.request;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.AbstractResponseUpload;
import com.quaveren.ata.http.IDialog;
import com.quaveren.ata.http.ResponseEnum;
import com.quaveren.ata.widget.NormalLoadingDialog;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sends a request through NoHttp and hands the answer to its AbstractResponse.
 * <ul>
 * <li>GET: mapParams go into the query string. POST: the body is the request's params text
 * (a JSON object), sent as application/json.</li>
 * <li>The signed-in session ("userInfo" preferences: token, uin) is added to the query string of
 * every request.</li>
 * <li>The answer becomes T, the type argument of the AbstractResponse: the text itself for String,
 * else Gson's reading of it (a JSON error fails the request).</li>
 * <li>Callbacks, on the main thread: onResponseState(start); then onResponseState(success),
 * onSuccess(T), onSuccess(what, response) or onResponseState(failure), onFailed(),
 * onFailed(what, response); then onResponseState(end).</li>
 * </ul>
 */
public class RequestManager {

    /**
     * Gson is thread-safe, so one instance can serve every response parse.
     */
    private static final Gson GSON = new Gson();

    /**
     * One loading dialog per screen, shared by its requests.
     */
    private static final Map<Context, WeakReference<IDialog>> DIALOGS = new WeakHashMap<>();

    /**
     * requestMethod and mapParams must be non-null, since both are dereferenced while the request
     * is built.
     */
    public static <T> void load(final RequestOptions baseRequest, final AbstractResponse<T> response) {
        // Resolved first because TypeRequest needs it to choose between returning the raw text and
        // running Gson.
        final Type type = getResponseType(response);
        // Preferences are read here, at send time, so a token saved after the builder was created
        // is still used.
        Request<T> request = new TypeRequest<>(withSession(baseRequest), baseRequest.requestMethod, type);
        // Methods that allow a body, such as POST, send JSON text; all others send mapParams as
        // query parameters.
        if (baseRequest.requestMethod.allowRequestBody()) {
            String body = baseRequest.params;
            // params stays null when no builder fixed it, as with PostRequestRx, so the map's
            // current contents become the body. Example: mapParams {"a":1} with params null sends
            // the body {"a":1}.
            if (body == null) {
                body = baseRequest.mapParams.toString();
            }
            request.setDefineRequestBodyForJson(body);
        } else {
            // optString renders every value as text. Example: {"page":2} adds page=2 to the query.
            Iterator<String> keys = baseRequest.mapParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                request.add(key, baseRequest.mapParams.optString(key));
            }
        }
        // A null cache mode and a non-positive timeout leave NoHttp's defaults in place.
        if (baseRequest.cacheMode != null) {
            request.setCacheMode(baseRequest.cacheMode);
        }
        if (baseRequest.readTimeout > 0) {
            request.setReadTimeout(baseRequest.readTimeout);
        }

        // getDialog returns null unless the context is a live Activity, so loading alone does not
        // guarantee a dialog.
        final IDialog dialog = baseRequest.loading ? getDialog(baseRequest.context) : null;
        // The dialog is shared per Activity, so a second request reuses the one already showing
        // instead of stacking another.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        // baseRequest.what is echoed into every callback. The listener holds the dialog and the
        // response until the request finishes.
        NoHttp.getRequestQueueInstance().add(baseRequest.what, request, new OnResponseListener<T>() {
            @Override
            public void onStart(int what) {
                // An upload response gets its own start hook before the generic start state.
                if (response instanceof AbstractResponseUpload) {
                    ((AbstractResponseUpload<T>) response).onStart(what);
                }
                response.onResponseState(ResponseEnum.start);
            }

            @Override
            public void onSucceed(int what, Response<T> result) {
                // Success order: the state first, then the parsed value, then the raw Response
                // with its what.
                response.onResponseState(ResponseEnum.success);
                response.onSuccess(result.get());
                response.onSuccess(what, result);
            }

            @Override
            public void onFailed(int what, Response<T> result) {
                // For an upload response, the exception is reported before the two generic
                // onFailed calls.
                response.onResponseState(ResponseEnum.failure);
                if (response instanceof AbstractResponseUpload) {
                    ((AbstractResponseUpload<T>) response).onError(what, result.getException());
                }
                response.onFailed();
                response.onFailed(what, result);
            }

            @Override
            public void onFinish(int what) {
                // Dismisses the shared dialog even if another request on the same screen is still
                // running.
                if (dialog != null && baseRequest.isCloseDialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response instanceof AbstractResponseUpload) {
                    ((AbstractResponseUpload<T>) response).onFinish(what);
                }
                // end comes last on both the success and failure paths, after any dialog
                // dismissal.
                response.onResponseState(ResponseEnum.end);
            }
        });
    }

    /**
     * The request's URL with the session's token and uin added, when one is stored.
     */
    private static String withSession(RequestOptions request) {
        String url = request.url;
        // With no context there are no preferences to read, so the URL goes out unchanged.
        if (request.context == null) {
            return url;
        }
        SharedPreferences sp = request.context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        String uin = sp.getString("uin", "");
        // An empty token counts as signed out, so uin is never sent alone.
        if (TextUtils.isEmpty(token)) {
            return url;
        }
        try {
            // Joins with & when the URL already has a query. URLEncoder form-encodes the values,
            // so a space becomes + and / becomes %2F. Example: /list?x=1 with token t and uin 5
            // becomes /list?x=1&token=t&uin=5.
            return url + (url.contains("?") ? "&" : "?")
                    + "token=" + URLEncoder.encode(token, "UTF-8")
                    + "&uin=" + URLEncoder.encode(uin, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * T of the response's class (e.g. UserInfoBean for new AbstractResponse&lt;UserInfoBean&gt;(){}),
     * String when it can't be told.
     */
    private static Type getResponseType(AbstractResponse<?> response) {
        // Walks up from the concrete class, so a subclass of a typed response still finds the type
        // argument one or more levels higher.
        Class<?> cls = response.getClass();
        while (cls != null && cls != Object.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) superType;
                // Only a direct parameterization of AbstractResponse or AbstractResponseUpload
                // counts. Other generic superclasses are passed over on the way up.
                if (pt.getRawType() == AbstractResponse.class || pt.getRawType() == AbstractResponseUpload.class) {
                    Type arg = pt.getActualTypeArguments()[0];
                    // A type variable or wildcard can't be resolved here, so the search stops and
                    // String is used. Example: class R<X> extends AbstractResponse<X> yields
                    // String.
                    if (arg instanceof Class || arg instanceof ParameterizedType) {
                        return arg;
                    }
                    break;
                }
            }
            cls = cls.getSuperclass();
        }
        // A raw subclass, with no type argument at all, also ends here as String.
        return String.class;
    }

    private static IDialog getDialog(Context context) {
        // Application or Service contexts and finishing Activities get no dialog, since a dialog
        // needs a live Activity window.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        // Weak keys and weak values let both the Activity and its dialog be collected once nothing
        // else holds them.
        WeakReference<IDialog> ref = DIALOGS.get(context);
        IDialog dialog = ref == null ? null : ref.get();
        if (dialog == null) {
            // Created when none exists or the earlier one was collected, then registered so later
            // requests on this Activity share it.
            dialog = new LoadingDialog();
            dialog.init(context);
            DIALOGS.put(context, new WeakReference<>(dialog));
        }
        return dialog;
    }

    /**
     * The answer text, or Gson's reading of it into the response type.
     */
    private static class TypeRequest<T> extends Request<T> {
        private final Type type;

        TypeRequest(String url, RequestMethod method, Type type) {
            super(url, method);
            this.type = type;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
            // Decodes the body the same way NoHttp's StringRequest does.
            String text = StringRequest.parseResponseString(responseHeaders, responseBody);
            // Object is treated like String, so a response typed Object receives the raw text
            // rather than Gson's generic maps.
            if (type == String.class || type == Object.class) {
                return (T) text;
            }
            // Gson returns null for empty text, and onSuccess then receives null. Malformed JSON
            // throws out of parseResponse.
            return GSON.fromJson(text, type);
        }
    }

    /**
     * The app's loading dialog (NormalLoadingDialog) behind IDialog.
     */
    private static class LoadingDialog implements IDialog {
        private Context context;
        private NormalLoadingDialog dialog;
        /**
         * Remembered so that a value set before init is applied when the dialog is created.
         */
        private boolean cancelable = true;
        private String message;

        @Override
        public void init(Context mContext) {
            context = mContext;
            dialog = new NormalLoadingDialog(mContext);
            dialog.setCancelable(cancelable);
        }

        @Override
        public void setCancelable(boolean flag) {
            cancelable = flag;
            if (dialog != null) {
                dialog.setCancelable(flag);
            }
        }

        @Override
        public void setMessage(String message) {
            // Stored so that show applies a message set earlier. While the dialog is already
            // showing, the text is updated at once.
            this.message = message;
            if (dialog != null && dialog.isShowing()) {
                dialog.setContent(message);
            }
        }

        @Override
        public void show() {
            // Skips showing on an Activity that began finishing after getDialog checked it;
            // Android refuses windows for such an Activity.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            // Needs init to have run first, because init creates the dialog. getDialog always
            // calls init before returning a new instance.
            dialog.show();
            if (message != null) {
                dialog.setContent(message);
            }
        }

        @Override
        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        @Override
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
