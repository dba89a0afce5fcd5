// Stand-in for the NetEase NIM SDK (not served): observers of uploads (progress keyed by the local path, and the finished transfer).
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.nos.model.NosTransferInfo;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;

public interface NosServiceObserve {
    void observeNosTransferProgress(Observer<NosTransferProgress> observer, boolean register);

    void observeNosTransferStatus(Observer<NosTransferInfo> observer, boolean register);
}
