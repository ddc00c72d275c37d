/*
 * Prints debug messages to standard output with a fixed prefix when isDebuggable is set, and
 * prints error messages to standard error.
 */
package com.quarevo.shiyan.util;

import java.util.LinkedList;

public class SoutUtils {

    private static final String TAG = "【LOG】 ";
    private static boolean isDebuggable = true;

    private static LinkedList<String> sImeiList = new LinkedList<String>();
    private static final String IMEI_Z17 = "864460031221576";
    private static final String IMEI_Z1 = "358094050288555";
    static {
        sImeiList.add(IMEI_Z17);
        sImeiList.add(IMEI_Z1);
    }
    private SoutUtils() {
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }
    /**
     * Any exception thrown while printing is swallowed, so logging never breaks the caller.
     */
    public static void out(String tag,String msg) {
        try{
            if (isDebuggable) {
                System.out.println(tag + msg);
            }
        }catch (Exception e){}
    }

    public static void out(String msg) {
        out(TAG, msg);
    }

    public static void outError(String msg){
        System.err.println(msg);
    }


    /**
     * A null message prints nothing. Any other message is printed via toString with the default
     * prefix.
     */
    public static void out(Object message){
        if (message == null){
            return;
        }
        out(message.toString());
    }


}
