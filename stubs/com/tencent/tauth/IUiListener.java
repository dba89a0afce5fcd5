// Stand-in for the QQ open SDK (com.tencent.tauth, not served): the answer to a sign-in, share or API call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
