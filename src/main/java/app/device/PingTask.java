/*
 * Pings one host as a Callable for PingMonitor's pool and always returns a result naming that
 * host. The host counts as reachable only when the ping program exits 0 within its time limit.
 */
package app.device;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 单个ping任务
 * 1秒超时
 * 日志打印
 */
public final class PingTask implements Callable<PingResult> {
    public final String host;

    public PingTask(String host) {
        this.host = host;
    }

    @Override
    public final PingResult call() {
        String address = host;
        PingResult result = new PingResult();
        boolean reachable = false;
        try {
            // One packet with a 1 s reply wait. The process also gets 1 s, after which it is
            // destroyed and the host counts as unreachable.
            // -Dsonar.ping=<program> names another ping program (tests: stubs/bin/ping).
            String[] strArr = {System.getProperty("sonar.ping", "ping"), "-c", "1", "-W", String.valueOf(1), address};
            ProcessBuilder processBuilder = new ProcessBuilder(strArr);
            // Error output is merged into standard output, so a single pipe carries everything the
            // process prints.
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
            try {
                if (process.waitFor(1L, TimeUnit.SECONDS)) {
                    if (process.exitValue() == 0) {
                        reachable = true;
                    }
                } else {
                    process.destroyForcibly();
                }
            } finally {
                // Runs whether or not the process finished, ending it and closing its pipes so
                // that no ping leaves streams open.
                process.destroy();
                process.getOutputStream().close();
                process.getInputStream().close();
                process.getErrorStream().close();
            }
        } catch (IOException e) {
            // A failure to start the program, such as a missing binary, leaves the host reported
            // as unreachable.
            Log.e("PingUtil", "ping IOException for " + address + ": " + e.getMessage());
        } catch (InterruptedException e) {
            Log.e("PingUtil", "ping InterruptedException for " + address + ": " + e.getMessage());
            // Restores the interrupt flag so that a pool cancelling this task still sees the
            // interrupt.
            Thread.currentThread().interrupt();
        }
        result.host = address;
        result.reachable = reachable;
        return result;
    }
}
