/*
 * Holds a concurrent string map per instance, and on class load submits an empty task to the
 * shared executor.
 */
package com.widget.noname.qingyao.status;

import com.widget.noname.qingyao.util.ThreadPoolUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Status {
    public Map<String, String> QQ_INFO = new ConcurrentHashMap<>();

    static {
        ThreadPoolUtil.getExecutorService().submit(() -> {});
    }
}
