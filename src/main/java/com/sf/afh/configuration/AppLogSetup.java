/*
 * Sets up log4j once per process, and only while external storage is mounted. An anonymous
 * LogConfigurator subclass replaces configure so the root logger gets a daily rolling file
 * appender and a LogCat appender. The static flag is set only after configure returns, so an early
 * return or an exception leaves it false and a later call tries again.
 */
package com.sf.afh.configuration;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogCatAppender;
import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.LogLog;

public class AppLogSetup {

    private static boolean configured = false;

    public static void configureLogging() {
        if (configured || !Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return;
        }

        final LogConfigurator logConfigurator = new LogConfigurator() {

            /**
             * Configures the root logger with the file and LogCat appenders
             * that are enabled.
             */
            @Override
            public void configure() {
                Logger root = Logger.getRootLogger();
                // Resetting removes appenders added earlier, so a second configure does not leave
                // each line written twice.
                if (isResetConfiguration()) {
                    LogManager.getLoggerRepository().resetConfiguration();
                }

                LogLog.setInternalDebugging(isInternalDebugging());

                if (isUseFileAppender()) {
                    addFileAppender();
                }
                if (isUseLogCatAppender()) {
                    addLogCatAppender();
                }

                root.setLevel(getRootLevel());
            }

            /**
             * Add a LogCatAppender to the root of the log4j hierarchy
             */
            private void addLogCatAppender() {
                Logger root = Logger.getRootLogger();
                LogCatAppender appender = new LogCatAppender(new PatternLayout(getLogCatPattern()));
                root.addAppender(appender);
            }

            /**
             * Add a daily rolling file appender to the root of the log4j hierarchy
             */
            private void addFileAppender() {
                Logger root = Logger.getRootLogger();
                PatternLayout patternLayout = new PatternLayout(getFilePattern());
                DailyRollingFileAppender rollingFileAppender = null;
                try {
                    // The date pattern rolls the file once a day, renaming the old one to the base
                    // name plus an underscore, the date and ".txt".
                    rollingFileAppender = new DailyRollingFileAppender(patternLayout, getFileName(),
                            "'_'yyyy-MM-dd'.txt'");
                } catch (Exception e) {
                    // Any failure to open the log file becomes unchecked, so configureLogging
                    // throws and the flag stays false.
                    throw new RuntimeException("Exception configuring log system", e);
                }

                // Each event is written to disk right away, so lines logged just before a crash
                // are kept.
                rollingFileAppender.setImmediateFlush(true);
                root.addAppender(rollingFileAppender);
            }
        };

        // The log folder sits at the root of external storage, and afh.log is placed inside it.
        String logRootPath = Environment.getExternalStorageDirectory()
                + File.separator + "els-android";
        File logRootDirectory = new File(logRootPath);
        if (!logRootDirectory.exists()) {
            // The file appender opens its file inside this folder, so the folder has to exist
            // first.
            logRootDirectory.mkdirs();
        }

        logConfigurator.setFileName(logRootPath + File.separator + "afh.log");
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setFilePattern("%d - [%p::%l] - %m%n");
        logConfigurator.setLogCatPattern("[%l]%m%n");
        // 1024 * 1024 * 20 is 20,971,520 bytes.
        logConfigurator.setMaxFileSize(1024 * 1024 * 20);
        logConfigurator.configure();

        configured = true;
    }

}
