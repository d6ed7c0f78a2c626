// Stand-in of Minecraft's CrashReport: the title, the exception and the detail categories, written out as the game's report.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class CrashReport {
    private final String title;
    private final Throwable exception;
    private final List<CrashReportCategory> details = new ArrayList<>();

    public CrashReport(String title, Throwable exception) {
        this.title = title;
        this.exception = exception;
    }

    public static CrashReport forThrowable(Throwable cause, String description) {
        // Always builds a new report; the game's version returns the report carried by a
        // ReportedException cause instead.
        return new CrashReport(description, cause);
    }

    public CrashReportCategory addCategory(String name) {
        CrashReportCategory category = new CrashReportCategory(name);
        details.add(category);
        return category;
    }

    public String getTitle() { return title; }

    public Throwable getException() { return exception; }

    public String getFriendlyReport() {
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        // No witty comment line and no system details section are written, though the game's
        // report has both.
        StringBuilder sb = new StringBuilder("---- Minecraft Crash Report ----\n")
                .append("Time: ").append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))).append('\n')
                .append("Description: ").append(title).append("\n\n").append(trace)
                .append("\n\nA detailed walkthrough of the error, its code path and all known details is as follows:\n");
        for (CrashReportCategory category : details) {
            sb.append("---------------------------------------------------------------------------------------\n\n")
                    .append("-- ").append(category.name()).append(" --\nDetails:\n");
            category.details().forEach((key, value) -> sb.append('\t').append(key).append(": ").append(value).append('\n'));
        }
        return sb.toString();
    }

    /** Writes the report to {@code <gameDir>/crash-reports/crash-<time>-client.txt}. */
    public File saveToFile(File gameDir) throws IOException {
        File dir = new File(gameDir, "crash-reports");
        Files.createDirectories(dir.toPath());
        File file = new File(dir, "crash-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + "-client.txt");
        Files.writeString(file.toPath(), getFriendlyReport());
        return file;
    }
}
