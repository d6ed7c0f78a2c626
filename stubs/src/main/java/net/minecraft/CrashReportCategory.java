// Stand-in of Minecraft's CrashReportCategory: named details of a crash report.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public record CrashReportCategory(String name, Map<String, Object> details) {
    public CrashReportCategory(String name) { this(name, new LinkedHashMap<>()); }

    public CrashReportCategory setDetail(String key, Object value) {
        details.put(key, value);
        return this;
    }
}
