/*
 * Collects ping round-trip times and failures, then formats a summary of packets sent, received
 * and lost, with min, max and average time. Call init between runs to clear both.
 */
package com.brarero.otdr.module.onutest.lantest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PingStatistic {
    /**
     * Holds one entry per reply received, so its size is the received count.
     */
    private List<Double> times = new ArrayList<Double>();
    private int failTime = 0;
    private DecimalFormat df1;

    public PingStatistic(){
        df1 = new DecimalFormat("##0.000");
    }

    public int getFailTime(){
        return failTime;
    }

    public void init(){
        times.clear();
        failTime = 0;
    }

    public void addFailTime(){
        failTime++;
    }

    public void addTimes(Double time){
        times.add(time);
    }

    public String getStatisic(){
        String temp = "Ping统计信息:\n";
        //取得已经发送数据
        int totolSendData = failTime + times.size();
        String rate = "";
        if(totolSendData == 0){
            rate = "(0% 丢失)";
        }else{
            // Multiplying before the integer division keeps whole percents: 1 failure out of 3
            // sent gives 100/3 = 33.
            rate = "(" + failTime*100/totolSendData + "% 丢失)";
        }
        temp+= "数据包:已发送 = " + totolSendData + ", 已经接收  = " + times.size() + ", 丢失 = " + failTime +" " + rate +"\n";
        // Any real time replaces this start value; with no replies min, max and the average are 0.
        double min = times.isEmpty() ? 0 : 100000.00;
        double max = 0;
        double totolTime = 0;
        for(double time:times){
            if(time >max){
                max = time;
            }
            if(time < min){
                min = time;
            }
            totolTime += time;
        }
        // The average uses three decimals, so times 1.0 and 2.0 give 1.500, while min and max
        // print as plain doubles.
        temp += "最短 = " + min + "ms，最长 = " + max + "ms，平均 = " + df1.format(times.isEmpty() ? 0 : totolTime/times.size()) + "ms";
        return temp;
    }


}
