package cn.com.obretec.smartedu.aiclass.util;

import android.content.Context;
import android.print.PrintManager;

import cn.com.obretec.smartedu.aiclass.adapter.FilePrintAdapter;

import java.io.File;

/**
 * Hands a downloaded file to Android's print framework.
 */
public class PrintUtil {

    /**
     * context must be an Activity: the print framework shows its dialog over it.
     */
    public static void printText(Context context, String filePath) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        printManager.print(new File(filePath).getName(), new FilePrintAdapter(filePath), null);
    }
}
