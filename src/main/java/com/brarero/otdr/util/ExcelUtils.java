/*
 * Writes spreadsheets with jxl in two steps. initExcel creates the file with the header in row 0
 * of the first sheet. writeObjListToExcel later reopens it, copies it into a writable workbook and
 * appends rows below the last used row. Errors are logged, not thrown, and only the append reports
 * success, through SaveCallBack.
 */
package com.brarero.otdr.util;

import android.content.Context;

import com.dalrevex.sdk.util.LogcatUtil;

import java.io.File;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Writes .xls files with jxl: a header row first, then the data rows below it. */
public class ExcelUtils {
    public interface SaveCallBack {
        void onResult(boolean success);
    }

    /** Creates the file with one sheet holding the header row. */
    public static void initExcel(String fileName, String sheetName, String[] colName) {
        WritableWorkbook book = null;
        try {
            File file = new File(fileName);
            // Missing parent folders are created. The mkdirs result is not checked, so a failure
            // shows up as an exception from createWorkbook.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            book = Workbook.createWorkbook(file);
            WritableSheet sheet = book.createSheet(sheetName, 0);
            // Header cells go across row 0, so colName {"A","B"} fills cells (0,0) and (1,0).
            for (int col = 0; col < colName.length; col++) sheet.addCell(new Label(col, 0, colName[col]));
            book.write();
        } catch (Exception e) {
            LogcatUtil.e("initExcel: " + e);
        } finally {
            close(book);
        }
    }

    /** Appends the rows under the header of the file made by initExcel and reports the outcome. */
    public static void writeObjListToExcel(ArrayList<ArrayList<String>> objList, String fileName, Context c,
                                           SaveCallBack callBack) {
        boolean ok = false;
        WritableWorkbook book = null;
        Workbook old = null;
        try {
            File file = new File(fileName);
            // Reads the existing file, then writes a copy over the same File. The file must
            // already exist, as after initExcel, or getWorkbook throws and ok stays false.
            old = Workbook.getWorkbook(file);
            book = Workbook.createWorkbook(file, old);
            WritableSheet sheet = book.getSheet(0);
            // getRows is the count of used rows, so after a one-row header new data starts at row
            // 1, and a second call continues below the first.
            int start = sheet.getRows();
            for (int row = 0; row < objList.size(); row++) {
                ArrayList<String> cells = objList.get(row);
                for (int col = 0; col < cells.size(); col++)
                    sheet.addCell(new Label(col, start + row, cells.get(col)));
            }
            book.write();
            ok = true;
        } catch (Exception e) {
            LogcatUtil.e("writeObjListToExcel: " + e);
        } finally {
            // The result is true only when both the write and the close succeeded.
            ok &= close(book);
            if (old != null) old.close();
        }
        // The callback runs on the calling thread once per call, after both workbooks are closed,
        // and also when objList is empty.
        if (callBack != null) callBack.onResult(ok);
    }

    private static boolean close(WritableWorkbook book) {
        // Null means the workbook was never created; returning false marks the save as failed.
        if (book == null) return false;
        try {
            book.close();
            return true;
        } catch (Exception e) {
            LogcatUtil.e("excel close: " + e);
            return false;
        }
    }
}
