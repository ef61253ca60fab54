package standin;

import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.DeleteWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetDeviceInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetLLidSignal;
import com.dalrevex.sdk.service.signal.cmd.GetLoIdInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetRemoteConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanStatusSignal;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetLoIdInfoSignal;

/**
 * Stand-in for the network module's ONU commands (codes 60-69, see the signal classes): answers each from
 * OnuState, the ONU shared with the CAT console, in the Wire form the signals parse.
 */
public class OnuCommands implements ModuleCommands {
    @Override
    public boolean handle(int code, String args, ModuleServer.Client out) {
        OnuState onu = OnuState.get();
        String reply;
        switch (code) {
            case GetDeviceInfoSignal.CODE:
                reply = Wire.encode(onu.deviceInfo());
                break;
            case GetXPonInfoSignal.CODE:
                reply = Wire.encode(onu.xPonInfo());
                break;
            case GetLoIdInfoSignal.CODE:
                reply = Wire.encode(onu.loIdInfo());
                break;
            case SetLoIdInfoSignal.CODE:
                reply = Wire.encode(onu.apply(Wire.decode(args, LoIdInfo.class)));
                break;
            case GetWanStatusSignal.CODE:
                reply = Wire.encodeList(onu.wanStatus());
                break;
            case GetRemoteConfigInfoSignal.CODE:
                reply = Wire.encode(onu.remoteConfig());
                break;
            case GetWanConfigInfoSignal.CODE:
                reply = Wire.encodeList(onu.wanConfigs());
                break;
            case AddWanConfigInfoSignal.CODE:
                reply = Wire.encode(onu.addWan(Wire.decode(args, WanConfigInfo.class)));
                break;
            case DeleteWanConfigInfoSignal.CODE:
                reply = Wire.encode(onu.deleteWan(Wire.decode(args, String.class)));
                break;
            case GetLLidSignal.CODE:
                reply = Wire.encodeList(onu.llids("EPON".equals(args.trim())));
                break;
            default:
                return false;
        }
        out.reply(code, reply);
        return true;
    }
}
