/*
 * Wraps each console query or setting in a CatRequest with its own reply word, and turns the reply
 * text into calls on the listener passed in. Every request goes through send, which keeps it in
 * the pending list so normalClose can cancel whatever is still outstanding. Replies are parsed per
 * method: PON status through GetXPonInfoSignal, LOID info through Wire, and the set operations by
 * comparing the remaining text with "ok".
 */
package com.dalrevex.sdk;

import com.dalrevex.sdk.command.CatCommands;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ONU's console in CAT mode, through the instrument (Brarero.switchMode opens it). Replies: "cat pon
 * &lt;XPonInfo&gt;", "cat loid &lt;LoIdInfo&gt;" (Wire payloads), "cat set loid ok|fail", "cat set sn ok|fail",
 * "cat close ok". Listeners are called on the main looper; a timeout or error counts as failure.
 */
public class CatOperation {
    /**
     * Milliseconds each request waits before it is answered with null.
     */
    private static final long TIMEOUT = 3000;

    /**
     * Requests from this instance that may still be open; guarded by this object's lock.
     */
    private final List<CatRequest> pending = new ArrayList<>();

    public void getPONStatus(final GetStatusListener listener) {
        send(new CatRequest("cat pon") {
            @Override
            void reply(String text) {
                // Null means a timeout, a failed write or "cat error", and only these cases reach
                // onFaile.
                if (text == null) {
                    listener.onFaile();
                    return;
                }
                XPonInfo info = GetXPonInfoSignal.toXPonInfo(text);
                // getStatus comes before getData, and both use the same parsed info.
                listener.getStatus(info.getLoidStatus(), info.getReceiveDbm());
                listener.getData(info);
            }

            @Override
            void disconnected() {
                listener.bluetoothDisconnect();
            }
        }, new CatCommands(CatCommands.GET_PON));
    }

    public void setLoid(String loid, String password, final SetLoidListener listener) {
        send(new CatRequest("cat set loid") {
            @Override
            void reply(String text) {
                // The text after the reply word must be exactly "ok"; "fail", null or anything
                // else reports false.
                listener.setLoidResult("ok".equals(text));
            }

            @Override
            void disconnected() {
                listener.bluetoothDisconnect();
            }
        }, new CatCommands(CatCommands.SET_LOID, "loid", loid, "password", password));
    }

    public void setSN(String sn, String password, final SetSNListener listener) {
        send(new CatRequest("cat set sn") {
            @Override
            void reply(String text) {
                listener.setSNResult("ok".equals(text));
            }

            @Override
            void disconnected() {
                listener.bluetoothDisconnect();
            }
        }, new CatCommands(CatCommands.SET_SN, "sn", sn, "password", password));
    }

    /** getResult(null) when the read fails. */
    public void getLoidInfo(final GetLoidInfoListener listener) {
        send(new CatRequest("cat loid") {
            @Override
            void reply(String text) {
                listener.getResult(text == null ? null : Wire.decode(text, LoIdInfo.class));
            }

            @Override
            void disconnected() {
                listener.bluetoothDisconnect();
            }
        }, new CatCommands(CatCommands.GET_LOID));
    }

    /** Leaves CAT mode on the instrument. */
    public void closeCat() {
        // Both callbacks are empty, so neither the close reply nor its absence is reported.
        send(new CatRequest("cat close") {
            @Override
            void reply(String text) {
            }

            @Override
            void disconnected() {
            }
        }, new CatCommands(CatCommands.CLOSE));
    }

    /** Drops what this operation still waits for; its listeners hear nothing more. */
    public synchronized void normalClose() {
        for (CatRequest r : pending) {
            // A cancelled request leaves the shared pending list, so later reply lines go to other
            // requests or nowhere.
            r.cancel();
        }
        pending.clear();
    }

    private synchronized void send(CatRequest request, CatCommands command) {
        // Finished requests are pruned here, so the list holds only the latest open ones.
        for (Iterator<CatRequest> it = pending.iterator(); it.hasNext(); ) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        pending.add(request);
        // The request registers and starts its timeout on the main looper, so listener calls also
        // happen there.
        request.send(command, TIMEOUT);
    }

    public interface GetStatusListener {
        /** The LOID status and the received optical power. */
        void getStatus(String status, String power);

        void onFaile();

        void getData(XPonInfo xPonInfo);

        void bluetoothDisconnect();
    }

    public interface SetLoidListener {
        void setLoidResult(boolean success);

        void bluetoothDisconnect();
    }

    public interface SetSNListener {
        void setSNResult(boolean success);

        void bluetoothDisconnect();
    }

    public interface GetLoidInfoListener {
        void getResult(LoIdInfo loIdInfo);

        void bluetoothDisconnect();
    }
}
