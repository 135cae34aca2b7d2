/*
 * Runs a synchronous request whose work is done by the native method processInC, which doProcess
 * calls on the worker thread that BaseSynRequest starts. The public methods ending in JNI wrap the
 * base send, receive, success, progress, fail and interact steps. They pass commands as flat byte
 * arrays whose first two bytes hold the command ID. Once finish() sets isFinish, each of those six
 * step wrappers and both callback overrides return early.
 */
package com.mimelor.ble.request;

import android.support.annotation.Nullable;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.request.base.BaseRequest;
import com.mimelor.ble.request.base.BaseResult;
import com.mimelor.ble.request.base.BaseSynRequest;

import java.util.ArrayList;

public class CRequest extends BaseSynRequest<String> {
    static {
        // Loads the vprotocol-lib native library when the class is initialized, before processInC
        // can be called.
        System.loadLibrary("vprotocol-lib");
    }

    protected String param;
    /**
     * Set only by finish() and never cleared, so one instance runs a single time.
     */
    private boolean isFinish;

    public CRequest(String param) {
        this.param = param;
    }

    @Override
    protected void doProcess() throws InterruptedException {
        processInC(param);
    }

    @Override
    protected void callCallbackSuccess(String t) {
        if (isFinish) {
            return;
        }
        super.callCallbackSuccess(t);
    }

    @Override
    protected void callCallbackFail(BaseRequest request, int code, String msg, @Nullable BaseResult result) {
        if (isFinish) {
            return;
        }
        super.callCallbackFail(request, code, msg, result);
    }

    @Override
    public void onSentFail(int errorCode) {
        finish();
        super.onSentFail(errorCode);
    }

    /**
     * Releases a waiting operation and removes this request from the dispatcher. The isFinish
     * guard matters because onRequestFinish throws when called for a request that is no longer
     * current.
     */
    public void finish() {
        if (isFinish) {
            return;
        }
        isFinish = true;
        // 在 C 中 Finish 时释放线程 锁
        if (currentOperation != null) {
            currentOperation.threadNotify();
            currentOperation = null;
        }
        getDispatcher().onRequestFinish(this);
    }

    public boolean isFinishJNI() {
        return isFinish;
    }

    public void synSendJNI(byte[] data) throws InterruptedException {
        if (isFinish) {
            return;
        }
        // 前两个字节为命令 ID，其余为负载
        byte[] commandIdBytes = ByteUtil.subBytes(data, 0, 2);
        // For a 5-byte array this gives a 2-byte ID and a 3-byte payload.
        byte[] payloadBytes = ByteUtil.subBytes(data, 2, data.length - 2);

        super.synSend(new BLECommand(ByteUtil.intFrom2Bytes(commandIdBytes), payloadBytes));
    }

    public byte[] synReceiveJNI(long timeout) throws InterruptedException {
        if (isFinish) {
            return null;
        }
        BLECommand command = super.synReceive(timeout);
        if (command == null) {
            // An empty array means synReceive returned no command, while null means the request
            // has already finished.
            return new byte[0];
        }
        ArrayList<Byte> result = new ArrayList<>();
        // Rebuilds the layout synSendJNI reads: two ID bytes followed by the payload.
        result.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(command.getCommandID())));
        result.addAll(ByteUtil.BytesToArrayList(command.getPayloadBytes()));
        return ByteUtil.arrayListToBytes(result);
    }

    public void synSuccessJNI(String s) {
        if (isFinish) {
            return;
        }
        super.synSuccess(s);
    }

    public void synProgressJNI(String s) {
        if (isFinish) {
            return;
        }
        super.synProgress(s);
    }

    public void synFailJNI(int errorCode) {
        if (isFinish) {
            return;
        }
        super.synFail(errorCode, this);
    }

    public String synInteractJNI(String input) throws InterruptedException {
        if (isFinish) {
            return null;
        }
        return super.synInteract(input);

    }

    public native void processInC(String filePath);
}
