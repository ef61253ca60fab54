/*
 * Collects the results of a run of pings, a list of reply times and a count of failures, and
 * formats them into a summary text. Callers reset with init, report each probe through addTimes or
 * addFailTime, then call getStatisic. That method counts sent as failures plus replies and gives a
 * whole-number loss percentage. When any replies exist, it also gives the minimum, the maximum and
 * a three-decimal average time.
 */
package com.brarero.otdr.module.lantest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PingStatistic {

    private List<Double> times = new ArrayList<>();
    private int failTime = 0;




    public int getFailTime() {
        return failTime;
    }

    //region process
    private DecimalFormat df1 = new DecimalFormat("##0.000");

    public void init(){
        times.clear();
        failTime = 0;
    }

    public void addFailTime() {
        failTime++;
    }

    public void addTimes(Double time) {
        this.times.add(time);
    }

    public String getStatisic() {
        int sum = this.failTime + this.times.size();

        String str = "";
        if (sum == 0) {
            str = "(0" + "% " + "丢失)";
        } else {
            // Loss is failures over sent, cut down by the int cast: 1 failure out of 3 sent gives
            // 33.33 and prints 33%.
            float lossPercent = (float) (this.failTime * 100) / sum;
            str = "(" +(int)lossPercent + "% " + "丢失)";
        }

        str = "Ping统计信息:\n数据包:已发送 = " + sum + ", 已经接收  = "
                + this.times.size() + ", 丢失 = " + this.failTime + " "
                + str + "\n";

        // With no replies there are no times to report, so only the counts are shown.
        if (this.times.isEmpty()) {
            return str;
        }

        // min starts high so the first time replaces it.
        double min = 100000;
        // Starting max at 0 relies on reply times never being negative.
        double max = 0;
        double totalTime = 0;
        for (double time : this.times) {
            if (time > max) {
                max = time;
            }
            if (time < min) {
                min = time;
            }
            totalTime += time;
        }

        // The average is formatted by df1 to three decimals, e.g. times 1.0, 2.0 and 4.0 give
        // 2.333, while min and max print unformatted.
        double average = totalTime / this.times.size();

        str += "最短 = " + min + "ms" + "，最长 = " + max + "ms" + "，平均 = " + df1.format(average) + "ms";

        return str;
    }
    //endregion
}
