// Stand-in for Umeng push (com.umeng.message, not served): holds the alias callback type.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
