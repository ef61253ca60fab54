/*
 * Shows one OTDR trace from a parsed SOR file as a line chart, an event table and summary labels,
 * inside a LinearLayout that inflates its own layout. Each constructor stores the context and runs
 * initView. initView binds the child views, styles the chart, installs an empty data set and a
 * header-only table, and registers the chart's A/B cursor callback that drives updateLine.
 * setOtdrData fills the curve, event marks, event types, table and first zoom from the first
 * trace, and clearChartData empties them again. tempList is shared by the list adapter and the
 * row-click handler, which selects one row and zooms the chart to it.
 */
package com.brarero.otdr.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.brarero.otdr.R;
import com.brarero.otdr.model.otdr.OTDREvents;
import com.brarero.otdr.module.otdr.OTDREventAdapter;
import com.dalrevex.sdk.util.OTDRUtil;
import com.dalrevex.sdk.util.SORFileUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OTDRDetailView extends LinearLayout {
    /**
     * Latest cursor values from the chart callback. updateLine reads index 0 as a distance and
     * index 1 as a loss, and both stay null until the callback first fires.
     */
    private Float[] ALine;
    private Float[] BLine;
    private Context context;
    @BindView(R.id.tv_end_distance)
    TextView tvEndDistance;
    @BindView(R.id.tv_end_tloss)
    TextView tvEndTloss;
    @BindView(R.id.tv_end_events)
    TextView tvEndEvents;
    @BindView(R.id.tv_title_distance)
    TextView tvTitleDistance;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.tv_title_loss)
    TextView tvTitleLoss;
    @BindView(R.id.tv_tloss)
    TextView tvTloss;
    @BindView(R.id.ll_result)
    LinearLayout llResult;
    @BindView(R.id.otdr_chart)
    MyLineChart mLineChart;
    @BindView(R.id.tv_ab_distance)
    TextView tvAbDistance;
    @BindView(R.id.tv_ab_loss)
    TextView tvAbLoss;
    @BindView(R.id.tv_ab_atten)
    TextView tvAbAtten;
    @BindView(R.id.tv_wavelength)
    TextView tvWavelength;
    @BindView(R.id.tv_range)
    TextView tvRange;
    @BindView(R.id.tv_pulseWidth)
    TextView tvPulseWidth;
    @BindView(R.id.lv_list)
    ListView lvList;
    private OTDREventAdapter adapter;
    /**
     * Rows shown in the list: index 0 is always the header row built by setTableData and events
     * follow, so a list position is the event index plus one. The list is cleared and refilled in
     * place, and the adapter is only told of changes through notifyDataSetChanged.
     */
    private List<OTDREvents> tempList = new ArrayList<>();

    /**
     * Every constructor sets context before initView, because initView inflates the layout and
     * reads string resources through it.
     */
    public OTDRDetailView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public OTDRDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public OTDRDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // With a null parent, the layout root's own layout_ attributes are not applied, so addView
        // gives it this LinearLayout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.module_otdr_chart, null);
        // Binding fills the annotated fields from the inflated view, so it must come before any
        // use of mLineChart, lvList or the labels below.
        ButterKnife.bind(this, view);
        addView(view);

        Description description = new Description();
        description.setText("");
        mLineChart.setDescription(description);
        mLineChart.setBackgroundColor(Color.parseColor("#0A142B"));
        mLineChart.getLegend().setEnabled(false);
        mLineChart.setDrawBorders(true);
        mLineChart.setBorderWidth(1f);
        mLineChart.setBorderColor(Color.parseColor("#999999"));

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setLabelCount(10);
        xAxis.enableGridDashedLine(10, 10, 0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#FBF83A"));

        YAxis rightYAxis = mLineChart.getAxisRight();
        rightYAxis.setEnabled(false);
        rightYAxis.setDrawLabels(false);
        rightYAxis.setDrawGridLines(false);
        rightYAxis.enableGridDashedLine(10, 10, 0);

        YAxis leftYAxis = mLineChart.getAxisLeft();
        leftYAxis.enableGridDashedLine(10, 10, 0);
        // The left axis is fixed to 0–40 and the right axis is off, so every trace is read against
        // this one scale. setOtdrData plots y as (65536 - sample) / 1000, so a sample of 40000
        // plots at 25.536.
        leftYAxis.setAxisMaximum(40f);
        leftYAxis.setTextColor(Color.parseColor("#FBF83A"));
        leftYAxis.setLabelCount(8);
        mLineChart.getAxisLeft().setAxisMinimum(0f);

        // This call needs the views to be bound first. A null list leaves only the header row, and
        // len 0 means later row clicks pass a zero span to the zoom helper.
        setTableData(null, 0);

        //创建数据集并给它一个图表名称
        LineDataSet set = new LineDataSet(new ArrayList<>(), "OTDR");
        //不绘制点
        set.setDrawCircles(false);
        //设置数据
        LineData data = new LineData(set);
        //给图表添加数据
        mLineChart.setData(data);
        mLineChart.invalidate();
        // The chart reports both cursors together. Storing them before updateLine lets the labels
        // be recomputed from the latest pair.
        mLineChart.setLineDataCallBack((aValues, bValues) -> {
            ALine = aValues;
            BLine = bValues;
            updateLine();
        });
    }

    /**
     * Returns true whenever the chart is GONE or INVISIBLE, which is the summary-only mode.
     */
    public boolean getSimpleModel() {
        return mLineChart.getVisibility() != VISIBLE;
    }

    /**
     * Type 0 removes the chart from layout and shows the result block. Any other value shows the
     * chart and hides the result block while keeping its space.
     */
    public void setSimpleModel(int type) {
        if (type == 0) {
            mLineChart.setVisibility(GONE);
            llResult.setVisibility(VISIBLE);
        } else {
            mLineChart.setVisibility(VISIBLE);
            llResult.setVisibility(INVISIBLE);
        }
    }

    public void setLineState(int flag) {
        mLineChart.setLineFlag(flag);
    }

    /**
     * Returns the ListView's View visibility constant (VISIBLE, INVISIBLE or GONE), not a boolean.
     */
    public int getEventListVisiable() {
        return lvList.getVisibility();
    }

    public void setEventListVisiable(int visible) {
        lvList.setVisibility(visible);
    }

    /**
     * Resets the chart data, the event marks and the table to the header row. The A/B labels and
     * the end summary labels keep their old text.
     */
    public void clearChartData() {
        LineDataSet set = new LineDataSet(new ArrayList<>(), "OTDR");
        //不绘制点
        set.setDrawCircles(false);
        //设置数据
        LineData data = new LineData(set);
        //给图表添加数据
        mLineChart.setData(data);
        mLineChart.setPoint(new ArrayList<>());
        mLineChart.invalidate();
        setTableData(new ArrayList<>(), 0);
    }

    private void updateLine() {
        if (ALine == null || BLine == null) {
            tvAbDistance.setText("");
            tvAbLoss.setText("");
            return;
        }
        float pa = ALine[0];
        float pb = BLine[0];
        // A gap larger than 1 in cursor units is shown in Km, otherwise in m after scaling by
        // 1000. For A = 0.2 and B = 1.5 it shows 1.3Km, and for A = 0.2 and B = 0.7 it shows
        // 500.0m. The sign follows B minus A.
        if (Math.abs(pa * 1000 - pb * 1000) > 1000) {
            tvAbDistance.setText((getFloat(BLine[0] - ALine[0])) + "Km");
        } else {
            tvAbDistance.setText(getFloat(BLine[0] * 1000 - ALine[0] * 1000) + "m");
        }
        tvAbLoss.setText(getFloat(BLine[1] - ALine[1]) + "dB");
        // No attenuation is computed for the A/B span, so a placeholder is always shown.
        tvAbAtten.setText("---");
    }

    public void setOtdrData(SORFileUtils.CSorFileBase sorData) {
        // A null file returns without touching the chart, table or labels.
        if (sorData == null) {
            return;
        }
        List<Float[]> points = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
        // Only the first trace (vAllData index 0) and the first entries of vDataSpacing and
        // vPulseWidth are used.
        int[] dataPoints = sorData.dataPoints.vAllData.get(0).vPoint;
        //画曲线的点
        float dsp = OTDRUtil.getDSP(299792458L, sorData.fixedParas.groupIndex / 10, 100000000 / (sorData.fixedParas.vDataSpacing[0] * 2));
        // Each sample becomes one point with x = index * dsp. Both the raw Float[] list and the
        // chart Entry list are filled, in the same order.
        for (int i = 0; i < dataPoints.length; i++) {
            int source = dataPoints[i];
            //距离 =ps(采样步长)*dsp
            //dsp = 光速/折射率/2
            Float[] point = {i * dsp, (65536 - source) / 1000f};
            points.add(point);
            entries.add(new Entry(point[0], point[1]));
        }
        // Holds one cumulative loss per key event and is read by the same index i as vEvent.
        float[] tloss = com.brarero.otdr.util.OTDRUtil.getTLoss(sorData);
        tvRange.setText(sorData.fixedParas.ARDistance + " " + sorData.fixedParas.distanceUnit);
        tvWavelength.setText(sorData.fixedParas.actualWavelength / 10 + " nm");
        // Values of 1000 or more are divided by 1000 and shown in us; smaller values are shown as
        // ns.
        if (sorData.fixedParas.vPulseWidth[0] >= 1000) {
            tvPulseWidth.setText(sorData.fixedParas.vPulseWidth[0] / 1000 + " us");
        } else {
            tvPulseWidth.setText(sorData.fixedParas.vPulseWidth[0] + " ns");
        }
        // The raw point list goes to the chart's own setData overload. The LineData built below is
        // what the library draws.
        mLineChart.setData(points);
        //创建数据集并给它一个图表名称
        LineDataSet set = new LineDataSet(entries, "");
        //不绘制点
        set.setDrawCircles(false);
        set.setColor(Color.parseColor("#00FF00"));
        set.setLineWidth(0.8f);
        set.setHighLightColor(0xffff0000);
        set.setDrawHighlightIndicators(false);
        //设置数据
        LineData data = new LineData(set);
        //给图表添加数据
        mLineChart.setData(data);
        mLineChart.setParams(sorData.fixedParas.groupIndex / 10, 100000000 / (sorData.fixedParas.vDataSpacing[0] * 2));
        List<OTDREvents> events = new ArrayList<>();
        List<Float[]> marks = new ArrayList<>();
        // ts and marks are filled in event order, so the chart can pair each mark with its type
        // letter by index.
        String[] ts = new String[sorData.keyEvent.keyEventNum];
        boolean isEnd = false;
        // Checks in advance whether any event code contains E, because F events are typed
        // differently depending on it.
        for (int j = 0; j < sorData.keyEvent.keyEventNum; j++) {
            if (sorData.keyEvent.vEvent.get(j).code.contains("E")) {
                isEnd = true;
                break;
            }
        }
        boolean hasEnd = false;
        int eventNum = 0;
        // Codes are tested in the order S, E, F, G, and an unmatched code gets an empty type.
        // Codes S, F, E, F become S, F, E, G with eventNum 2, because an F after the E is typed G.
        // Without any E, codes S, F, F become S, G, G with eventNum 0.
        for (int i = 0; i < sorData.keyEvent.keyEventNum; i++) {
            String num = String.valueOf(i + 1);
            String type = "";
            if (sorData.keyEvent.vEvent.get(i).code.contains("S")) {
                type = "S";
                // A start event resets the end summary labels. An E event later in the list
                // overwrites them.
                tvEndDistance.setText("0.0m");
                tvEndTloss.setText("0.0dB");
            } else if (sorData.keyEvent.vEvent.get(i).code.contains("E")) {
                type = "E";
                eventNum++;
                hasEnd = true;
            } else if (sorData.keyEvent.vEvent.get(i).code.contains("F")) {
                if (!isEnd) {//没有E,但有F，默认全部为G
                    type = "G";
                } else {
                    if (hasEnd) {
                        type = "G";
                    } else {
                        eventNum++;
                        type = "F";
                    }
                }
            } else if (sorData.keyEvent.vEvent.get(i).code.contains("G")) {
                type = "G";
            }
            float distance = 0;
            // The start event keeps distance 0. Other events take distance from the propagation
            // time and group index, rounded to two decimals by getFloat.
            if (!sorData.keyEvent.vEvent.get(i).code.contains("S")) {
                //distance=300*ttl/折射率
                distance = getFloat(sorData.keyEvent.vEvent.get(i).propagationTime * (2.99792458e8f) / (sorData.fixedParas.groupIndex / 10) / 1000000);
            }
            String ds = distance + "";
            String loss = sorData.keyEvent.vEvent.get(i).eventLoss / 1000f + "";
            String atten = sorData.keyEvent.vEvent.get(i).attenCoefficent / 1000f + "";
            // A reflectance of 0 is shown as "0.0". Any other value is divided by -1000, so 45000
            // is shown as -45.0.
            String reflectance = sorData.keyEvent.vEvent.get(i).reflectance == 0 ? "0.0" : sorData.keyEvent.vEvent.get(i).reflectance / -1000f + "";
            String tLoss = "";
            // The last event also clears the selected-row readouts, since the table is about to be
            // rebuilt and no row stays selected.
            if (i == sorData.keyEvent.keyEventNum - 1) {
                tLoss = getFloat(tloss[i]) + "";
                tvDistance.setText("");
                tvTloss.setText("");
            } else {
                tLoss = getFloat(tloss[i]) + "";
            }
            if (type.contains("E")) {
                tvEndTloss.setText(tLoss + "dB");
                tvEndDistance.setText(getFloat(distance) + "m");
            }
            OTDREvents event = new OTDREvents(num, type, ds, loss, atten, reflectance, tLoss);
            events.add(event);
            int index = 0;
            // The start event marks the first curve point. Other events are placed at a sample
            // index derived from propagation time over the data spacing, plus one.
            if (!sorData.keyEvent.vEvent.get(i).code.contains("S")) {
                // 事件在曲线上对应的点
                index = (int) (sorData.keyEvent.vEvent.get(i).propagationTime * 10000f / (sorData.fixedParas.vDataSpacing[0])) + 1;
            }
            Float[] mark = {entries.get(index).getX(), entries.get(index).getY()};
            marks.add(mark);
            ts[i] = type;
        }
        // Counts only E events and the F events typed F, not S or G.
        tvEndEvents.setText(eventNum + "");
        // len is the trace length in the same units as the x values: sample count times dsp.
        setTableData(events, sorData.dataPoints.vAllData.get(0).vPoint.length * OTDRUtil.getDSP(299792458L, sorData.fixedParas.groupIndex / 10, 100000000 / (sorData.fixedParas.vDataSpacing[0] * 2)));
        mLineChart.setEventArray(ts);
        mLineChart.setPoint(marks);
        // More than the header row means at least one event. The first view runs from 0 to a quarter
        // past the last event's distance.
        if (tempList.size() > 1) {
            com.brarero.otdr.util.OTDRUtil.chartInitZoom(mLineChart, Float.valueOf(tempList.get(tempList.size() - 1).distance), sorData.dataPoints.vAllData.get(0).vPoint.length * 1000 * OTDRUtil.getDSP(299792458L, sorData.fixedParas.groupIndex / 10, 100000000 / (sorData.fixedParas.vDataSpacing[0] * 2)));
        }
    }

    /**
     * Rebuilds tempList as the header row plus the given events. The adapter is created on the
     * first call and only notified after that.
     */
    private void setTableData(List<OTDREvents> list, float len) {
        OTDREvents title = new OTDREvents(context.getString(R.string.otdr_no), context.getString(R.string.otdr_type), context.getString(R.string.otdr_distance), context.getString(R.string.otdr_loss), context.getString(R.string.otdr_atten), context.getString(R.string.otdr_relflect), context.getString(R.string.otdr_tLoss));
        tempList.clear();
        tempList.add(title);
        if (list != null) {
            tempList.addAll(list);
        }
        if (adapter == null) {
            adapter = new OTDREventAdapter(context, tempList);
            lvList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The listener is set again on every call, so it captures the current len.
        lvList.setOnItemClickListener((parent, view, pos, id) -> {
            // Position 0 is the header row and is ignored.
            if (pos == 0) {
                return;
            }
            // Clicking an unselected row selects only that row. Clicking the selected row again
            // clears every selection.
            if (!tempList.get(pos).isSelected) {
                for (OTDREvents event : tempList) {
                    event.isSelected = false;
                }
                tempList.get(pos).isSelected = true;
                adapter.notifyDataSetChanged();
                tvTloss.setText(tempList.get(pos).tLoss + "dB");
                tvDistance.setText(tempList.get(pos).distance + "m");
                if (tempList.get(pos).type.contains("E")) {
                    // The distance title depends on the row type: E, G and F each have their own
                    // string, and other types fall back to the generic tip.
                    tvTitleDistance.setText(context.getString(R.string.otdr_end_distance));
                } else if (tempList.get(pos).type.contains("G")) {
                    tvTitleDistance.setText(context.getString(R.string.title_shadow_distance));
                } else if (tempList.get(pos).type.contains("F")) {
                    tvTitleDistance.setText(context.getString(R.string.title_event_distance));
                } else {
                    tvTitleDistance.setText(context.getString(R.string.otdr_tip_distance));
                }
                // pos counts the header row, so it is one more than the event's index in marks.
                mLineChart.setMarkPointSelected(pos);
                com.brarero.otdr.util.OTDRUtil.chartXZoom(mLineChart, Float.valueOf(tempList.get(pos).distance), len * 1000);
            } else {
                for (OTDREvents event : tempList) {
                    event.isSelected = false;
                }
                tempList.get(pos).isSelected = false;
                adapter.notifyDataSetChanged();
                tvTloss.setText("");
                tvDistance.setText("");
                tvTitleDistance.setText(context.getString(R.string.otdr_tip_distance));
                mLineChart.setMarkPointSelected(-1);
                // On deselect, the position passed is 500 * len, half of the len * 1000 value
                // passed as the last argument.
                com.brarero.otdr.util.OTDRUtil.chartXZoom(mLineChart, 500 * len, len * 1000);
            }
        });
    }

    /**
     * Rounds half up to two decimals. For example, 0.125f gives 0.13 and 1.234f gives 1.23.
     */
    private float getFloat(float f) {
        //只保留小数点后两位
        BigDecimal result = new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP);
        return result.floatValue();
    }

}
