/*
 * Maps numeric ONU status codes to the display text used by the status screens. Each method is a
 * single switch over one family of codes, and any code not listed falls to a default label. No
 * method keeps state.
 */
package com.brarero.otdr.module.onutest;

public class OnuDict {
    // loid认证状态
    public static String getLoIdStatus(int val) {
        // Codes 0 to 4 have labels; any other value, including a negative one, returns the default
        // label.
        switch (val) {
            case 0:
                return "初始状态";
            case 1:
                return "认证成功";
            case 2:
                return "LOID不存在";
            case 3:
                return "LOID存在，但是 password错误";
            case 4:
                return "LOID冲突，即已有该 LOID的 ONU认证成功";
            default:
                return "未知";
        }
    }

    /**
     * Codes 0 to 5 each give a reason the report was not sent, 6 and 7 cover an interrupted or
     * unanswered report, and 8 means success; any other value gets the default.
     */
    public static String getINFOREPORT(int INFOREPORT) {
        String msg;
        switch (INFOREPORT) {
            case 0:
                msg = "未上报（家庭网关正在启动）";
                break;
            case 1:
                msg = "未上报（无ACS配置参数）";
                break;
            case 2:
                msg = "未上报（无管理通道DNS信息）";
                break;
            case 3:
                msg = "未上报（ACS域名解析失败）";
                break;
            case 4:
                msg = "未上报（无远程管理WAN连接）";
                break;
            case 5:
                msg = "未上报（远程管理WAN连接未生效）";
                break;
            case 6:
                msg = "上报过程中断";
                break;
            case 7:
                msg = "上报无回应";
                break;
            case 8:
                msg = "上报成功";
                break;
            default:
                msg = "未知";
                break;
        }
        return msg;
    }

    public static String getPonStatus(int ponStatus) {
        String msg;
        // Labelled codes start at 1; 0 and 8 both return the same default text as out-of-range
        // values.
        switch (ponStatus) {
            case 1:
                msg = "初始化状态";
                break;
            case 2:
                msg = "待命状态";
                break;
            case 3:
                msg = "序列码状态";
                break;
            case 4:
                msg = "测距状态";
                break;
            case 5:
                msg = "操作状态";
                break;
            case 6:
                msg = "POPUP-status";
                break;
            case 7:
                msg = "紧急停止状态";
                break;
            case 8:
                msg = "未知";
                break;
            default:
                msg = "未知";
                break;
        }
        return msg;
    }

    public static String getITMSCONNECTTYPE(int val) {
        // Only codes 0 to 2 are labelled: no request received, interrupted, or successful.
        switch (val) {
            case 0:
                return "未收到远程连接请求";
            case 1:
                return "ITMS发起的远程连接过程中断";
            case 2:
                return "ITMS发起的远程连接过程成功";
            default:
                return "未知";
        }
    }

    /**
     * Returns the same text as getAlarmInfo for every code: 0 NONE, 1 LOS, 2 LOF, 3 SF, 4 SD,
     * otherwise the default.
     */
    public static String getConnectType(int m) {
        switch (m) {
            case 0:
                return "NONE";
            case 1:
                return "LOS";
            case 2:
                return "LOF";
            case 3:
                return "SF";
            case 4:
                return "SD";
            default:
                return "未知";
        }
    }

    public static String getAlarmInfo(int m) {
        switch (m) {
            case 0:
                return "NONE";
            case 1:
                return "LOS";
            case 2:
                return "LOF";
            case 3:
                return "SF";
            case 4:
                return "SD";
            default:
                return "未知";
        }
    }

    public static String getSERVICECONFIGTYPE(int m) {
        // Code 0 is the in-progress state and 3 means no remote configuration was received, so
        // success and failure sit at 1 and 2.
        switch (m) {
            case 0:
                return "正在接受ITMS发起的远程业务配置";
            case 1:
                return "业务配置成功";
            case 2:
                return "业务配置失败";
            case 3:
                return "未收到远程业务配置";
            default:
                return "未知";
        }
    }
}
