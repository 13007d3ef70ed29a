/*
 * Exercises support helpers under Robolectric, each test building its own objects: retry backoff,
 * HTTP status classification, a prioritized future task, a gzip roll-over appender, a
 * recording-limit calculator and a logging stopwatch. The appender and limiter tests write real
 * temporary files, and the stopwatch test drives ShadowLog and ShadowSystemClock.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import io.fabric.sdk.android.services.concurrency.Priority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    @Test
    public void retryStateDoublesFromTheBaseAndResets() {
        RetryState state = new RetryState(new ExponentialDelay(1000, 2), new RetryLimit(3));
        assertEquals(1000, state.nextDelayMillis());
        // Each nextAttempt result is kept, so three attempts give 1000 × 2³ = 8000 ms; reset
        // returns the delay to the 1000 ms base.
        state = state.nextAttempt().nextAttempt().nextAttempt();
        assertEquals(8000, state.nextDelayMillis());
        assertEquals(1000, state.reset().nextDelayMillis());
    }

    @Test
    public void retryableStatusRanges() {
        // The classifier answers 1 or 0 rather than a boolean: among these samples the 1xx, 3xx
        // and 5xx codes are retryable and the 2xx and 4xx ones are not.
        assertEquals(1, HttpStatusClassifier.isRetryableStatus(100));
        assertEquals(0, HttpStatusClassifier.isRetryableStatus(204));
        assertEquals(1, HttpStatusClassifier.isRetryableStatus(302));
        assertEquals(0, HttpStatusClassifier.isRetryableStatus(404));
        assertEquals(1, HttpStatusClassifier.isRetryableStatus(503));
    }

    @Test
    public void priorityTaskRunsItsCallableAndFollowsItsDependencies() throws Exception {
        PrioritizedCallable<String> callable = new PrioritizedCallable<String>() {
            @Override
            public String call() {
                return "done";
            }
        };
        PriorityFutureTask<String> task = new PriorityFutureTask<String>(callable);
        assertSame(callable, task.getDelegate());
        assertEquals(Priority.NORMAL, task.getPriority());

        TaskDelegate dependency = new TaskDelegate();
        // A dependency added through the task lands on the callable's own list, and it counts as
        // met only once it is finished.
        task.addDependency(dependency);
        assertEquals(1, callable.getDependencies().size());
        assertFalse(task.areDependenciesMet());
        dependency.setFinished(true);
        assertTrue(task.areDependenciesMet());

        TaskDelegate urgent = new TaskDelegate() {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        // Higher priority compares as smaller, so an ascending sort puts the HIGH task ahead of
        // this NORMAL one.
        assertTrue(task.compareTo(urgent) > 0);
        assertTrue(urgent.compareTo(task) < 0);

        task.run();
        assertEquals("done", task.get());
        task.setFinished(true);
        assertTrue(callable.isFinished());
    }

    @Test
    public void gzipAppenderRollsRecordsOverIntoAReadableFile() throws Exception {
        File directory = Files.createTempDirectory("logs").toFile();
        GzipRollOverAppender appender = new GzipRollOverAppender(RuntimeEnvironment.getApplication(), directory, ".log", ".gz");
        assertFalse(appender.rollFileOver());
        // writeText adds a newline while writeBytes writes its bytes as given, which is why the
        // decompressed text below reads first, newline, second, newline.
        appender.writeText("first");
        // The first argument acts as a byte size and the second as a record count: 6 bytes in one
        // record meet neither, two records reach the count of 2, and the 13 bytes written exceed a
        // size of 5.
        assertFalse(appender.shouldRollOver(1000, 2));
        appender.writeBytes("second\n".getBytes());
        assertTrue(appender.shouldRollOver(1000, 2));
        assertTrue(appender.shouldRollOver(5, 100));
        assertTrue(appender.rollFileOver());
        assertFalse(appender.shouldRollOver(1, 100));

        List<File> files = appender.getFiles();
        assertEquals(1, appender.getFileCount());
        assertTrue(files.get(0).getName().endsWith(".gz"));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new FileInputStream(files.get(0)))) {
            in.transferTo(read);
        }
        assertEquals("first\nsecond\n", read.toString());

        appender.deleteFiles(appender.getFiles(1));
        assertFalse(appender.hasPendingFiles());
        assertFalse(files.get(0).exists());
    }

    @Test
    public void recordLimiterTellsTheNearerLimit() throws Exception {
        File file = File.createTempFile("segment", ".amr");
        Files.write(file.toPath(), new byte[1000]);
        RecordLimiter limiter = new RecordLimiter();
        // 16384 bits per second is 2048 bytes per second; the limit leaves 20480 bytes past the
        // file's 1000, and 20480 / 2048 = 10 seconds.
        limiter.setBitRate(16384);
        limiter.setLimit(file, 1000 + 2048 * 10);
        assertEquals(10, limiter.getRemainingSeconds());
        assertEquals(1, limiter.getFormat());
        // Format 1 marks the file-size limit as the nearer one; after reset, free space in the
        // recording folder limits instead, reported as format 2, at usable bytes over 2048.
        limiter.reset();
        assertEquals(2, limiter.getFormat());
        assertEquals(new File(RecorderController.recordingDir).getUsableSpace() / 2048, limiter.getRemainingSeconds(), 100);
    }

    @Test
    public void stopWatchLogsOnceWhenVerbose() {
        ShadowLog.setLoggable("timing", Log.VERBOSE);
        StopWatch watch = new StopWatch("load", "timing");
        watch.start();
        // The shadow clock moves exactly 250 ms, so the logged figure is exact; the second stop
        // adds no entry.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        watch.stop();
        watch.stop();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("timing");
        assertEquals(1, logs.size());
        assertEquals("load: 250ms", logs.get(0).msg);

        // This watch is never started and its tag is never made loggable, so nothing is logged.
        new StopWatch("quiet", "other").stop();
        assertTrue(ShadowLog.getLogsForTag("other").isEmpty());
    }
}
