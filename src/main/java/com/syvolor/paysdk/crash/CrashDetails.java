package com.syvolor.paysdk.crash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One crash: a header of "Name: value" lines about the app, the device and the thread, a blank
 * line, then the stack trace. writeCrashReport stores it as stacktraceDir/<identifier>.stacktrace.
 */
public final class CrashDetails {
    private final String crashIdentifier;
    private final String throwableStackTrace;
    private String appPackage;
    private String appVersionCode;
    private String appVersionName;
    private Date appStartDate;
    private Date appCrashDate;
    private String osVersion;
    private String osBuild;
    private String deviceManufacturer;
    private String deviceModel;
    private String threadName;
    private String reporterKey;

    public CrashDetails(String crashIdentifier, Throwable throwable) {
        this.crashIdentifier = crashIdentifier;
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        this.throwableStackTrace = writer.toString();
    }

    public final String getCrashIdentifier() {
        return crashIdentifier;
    }

    public final void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public final void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public final void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public final void setAppStartDate(Date appStartDate) {
        this.appStartDate = appStartDate;
    }

    public final void setAppCrashDate(Date appCrashDate) {
        this.appCrashDate = appCrashDate;
    }

    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public final void setOsBuild(String osBuild) {
        this.osBuild = osBuild;
    }

    public final void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public final void setReporterKey(String reporterKey) {
        this.reporterKey = reporterKey;
    }

    public final String getCrashContent() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        StringBuilder sb = new StringBuilder();
        line(sb, "Package", appPackage);
        line(sb, "Version Code", appVersionCode);
        line(sb, "Version Name", appVersionName);
        line(sb, "Android", osVersion);
        line(sb, "Android Build", osBuild);
        line(sb, "Manufacturer", deviceManufacturer);
        line(sb, "Model", deviceModel);
        line(sb, "Thread", threadName);
        line(sb, "CrashReporter Key", reporterKey);
        line(sb, "Start Date", appStartDate == null ? null : format.format(appStartDate));
        line(sb, "Date", appCrashDate == null ? null : format.format(appCrashDate));
        sb.append("\n").append(throwableStackTrace);
        return sb.toString();
    }

    private static void line(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(name).append(": ").append(value).append("\n");
        }
    }

    public final void writeCrashReport() {
        Writer writer = null;
        try {
            File dir = new File(AppCrashInfo.stacktraceDir);
            dir.mkdirs();
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, crashIdentifier + ".stacktrace")), "UTF-8");
            writer.write(getCrashContent());
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
