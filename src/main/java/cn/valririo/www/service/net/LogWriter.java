/*
 * Writes application log lines to daily files through one background thread. Callers enqueue
 * timestamped lines with log; after start, the thread takes them one at a time and appends each to
 * the file named for the current day under the log directory. Before each write, the oldest file
 * is deleted once seven or more exist.
 */
package cn.valririo.www.service.net;

import cn.valririo.www.config.PathConfig;
import cn.valririo.www.util.DateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;

public class LogWriter implements Startable, Runnable {

    private volatile boolean running = true;
    /**
     * Unbounded queue, so log never blocks; offer always succeeds on it.
     */
    private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

    private LogWriter() {

    }

    public static LogWriter getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The timestamp is taken when the line is queued, not when it is written.
     */
    public void log(String log) {
        String date = DateUtils.getDateTimeMillisString();
        String content = date + ":  " + log + "\r\n";
        queue.offer(content);
    }

    @Override
    public void start() {
        this.running = true;
        new Thread(this).start();
    }

    @Override
    public void stop() {
        this.running = false;
    }

    @Override
    public void run() {
        // stop is seen only after take returns, so the thread writes at most one more queued line
        // before ending.
        while (running) {
            String content = null;
            try {
                // An interrupt leaves content null, and the loop skips the write and waits again.
                content = queue.take();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            if (content != null) {
                writeLine(content);
            }
        }
    }

    /**
     * Opens and closes the day file for every line, so a new day's file begins with the first line
     * logged that day.
     */
    private void writeLine(String content) {
        //如果日志文件超过7个的话，删除最旧的
        File logFiles = new File(PathConfig.LOG_PATH);
        if (logFiles.exists() && logFiles.isDirectory()) {
            File[] files = logFiles.listFiles();
            // Sorts by ascending lastModified, so files[0] is the oldest.
            Arrays.sort(files, new Comparator<File>() {

                @Override
                public int compare(File f1, File f2) {
                    long diff = f1.lastModified() - f2.lastModified();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }
            });
            // Deletes one file per write: with seven files present, the oldest goes before today's
            // file is appended or created.
            if (files.length >= 7) files[0].delete();
        }
        String day = DateUtils.getDayString();
        File logFile = new File(PathConfig.LOG_PATH + "/" + day);
        RandomAccessFile randomLogFile = null;
        try {
            randomLogFile = new RandomAccessFile(logFile, "rw");
            // Seeking to the end appends to an existing day file instead of overwriting it.
            randomLogFile.seek(randomLogFile.length());
            randomLogFile.write(content.getBytes());
            randomLogFile.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (randomLogFile != null) {
                try {
                    randomLogFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The instance is created when Holder is first loaded, on the first getInstance call.
     */
    private static class Holder {
        private static final LogWriter INSTANCE = new LogWriter();
    }

}
